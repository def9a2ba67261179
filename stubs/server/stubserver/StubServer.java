/*
 * Stand-in for the app's web service, which can't be had: a small server on 127.0.0.1:80 that
 * answers the SOAP methods the app calls (WebServiceHelper: int0 user, int1 signature, int2..
 * parameters; reply Base64 of {"result":..,"content":..}) from an in-memory store seeded from
 * stubs/data.json. GET /reset reloads that file; POST /push?user=<key> sends a message (MessageServer). Run: java stubserver.StubServer stubs/data.json
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class StubServer {
	static final String SERVICE_KEY = "SERVICE_KEY_PLACEHOLDER";
	static final String NAMESPACE = "http://webservice.app.example";

	final String dataFile;
	final MessageServer messages = new MessageServer(8887);
	JSONObject data;

	StubServer(String dataFile) throws Exception {
		this.dataFile = dataFile;
		reset();
	}

	synchronized void reset() throws Exception {
		data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
		for (JSONObject user : list("users")) {
			user.put("passHash", hash(user.getString("password")));
		}
	}

	public static void main(String[] args) throws Exception {
		StubServer stub = new StubServer(args.length > 0 ? args[0] : "stubs/data.json");
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
		http.createContext("/", stub::handle);
		http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		http.start();
		stub.messages.start();
		System.out.println("stub server on 127.0.0.1:80");
	}

	void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if ("POST".equals(ex.getRequestMethod()) && path.equals("/services/AppService")) {
				reply(ex, 200, "text/xml;charset=utf-8", soap(ex.getRequestBody().readAllBytes()).getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/push")) {
				// POST /push?user=<userKey> with a MessageEntity's JSON: sends it to that user
				JSONObject message = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				reply(ex, 200, "text/plain", String.valueOf(messages.send(ex.getRequestURI().getQuery().replace("user=", ""), message)).getBytes());
			} else if (path.equals("/reset")) {
				reset();
				reply(ex, 200, "text/plain", "ok".getBytes());
			} else {
				get(ex, ex.getRequestHeaders().getFirst("Host").replaceAll(":.*", ""), path);
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** A page or file of the other hosts: an uploaded file, a file under stubs/www/<host>, or a page of a data item. */
	void get(HttpExchange ex, String host, String path) throws Exception {
		java.nio.file.Path file = Paths.get(dataFile).resolveSibling("www").resolve(host + path).normalize();
		String type = path.endsWith(".html") ? "text/html;charset=utf-8" : path.endsWith(".png") ? "image/png" : "application/octet-stream";
		byte[] uploaded = uploads.get(host + path);
		if (uploaded != null) {
			reply(ex, 200, "image/jpeg", uploaded);
		} else if (Files.isRegularFile(file)) {
			reply(ex, 200, type, Files.readAllBytes(file));
		} else {
			JSONObject item = path.endsWith(".html") ? findKey(path.substring(path.lastIndexOf('/') + 1).replace(".html", "")) : null;
			if (item == null) {
				reply(ex, 404, "text/plain", "not found".getBytes());
			} else {
				String title = item.optString("NewsTitle", item.optString("title"));
				reply(ex, 200, type, ("<html><head><title>" + title + "</title></head><body><h3>" + title + "</h3><p>" + item.optString("NewsContent")
						+ "</p></body></html>").getBytes(StandardCharsets.UTF_8));
			}
		}
	}

	/** Files that the app uploaded, by host and path. */
	final java.util.Map<String, byte[]> uploads = new java.util.concurrent.ConcurrentHashMap<>();

	/** The item of any list in the data whose KeyId is this. */
	synchronized JSONObject findKey(String keyId) throws Exception {
		for (java.util.Iterator<String> names = data.keys(); names.hasNext();) {
			JSONArray array = data.optJSONArray(names.next());
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject item = array.optJSONObject(i);
				if (item != null && keyId.equals(item.optString("KeyId"))) return item;
			}
		}
		return null;
	}

	static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** Reads the SOAP request, checks its signature, calls the method and wraps its reply. */
	String soap(byte[] request) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Element body = firstChild(factory.newDocumentBuilder().parse(new ByteArrayInputStream(request)).getDocumentElement());
		Element call = firstChild(body);
		String method = call.getLocalName();
		List<String> values = new ArrayList<>();
		for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) values.add(n.getTextContent());
		}
		String[] params = values.subList(2, values.size()).toArray(new String[0]);
		JSONObject result = new JSONObject();
		if (!md5(String.join("", params) + SERVICE_KEY).equals(values.get(1))) {
			result.put("result", "fail").put("content", "签名验证失败");
		} else {
			try {
				Method m = Methods.class.getMethod(method, StubServer.class, String[].class);
				Object content;
				synchronized (this) {
					content = m.invoke(null, this, params);
				}
				result.put("result", "success").put("content", content);
			} catch (NoSuchMethodException e) {
				result.put("result", "fail").put("content", "未知接口：" + method);
			} catch (InvocationTargetException e) {
				if (!(e.getCause() instanceof Refused)) throw e;
				result.put("result", "fail").put("content", e.getCause().getMessage());
			}
		}
		System.out.println(method + " " + String.join(",", params) + " -> " + result);
		String encoded = Base64.getEncoder().encodeToString(result.toString().getBytes(StandardCharsets.UTF_8));
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ "<ns:" + method + "Response xmlns:ns=\"" + NAMESPACE + "\"><ns:return>" + encoded + "</ns:return></ns:"
				+ method + "Response></soap:Body></soap:Envelope>";
	}

	/** A reply with result "fail" and this message as content. */
	static class Refused extends RuntimeException {
		Refused(String message) {
			super(message);
		}
	}

	List<JSONObject> list(String name) throws Exception {
		List<JSONObject> items = new ArrayList<>();
		JSONArray array = data.optJSONArray(name);
		for (int i = 0; array != null && i < array.length(); i++) items.add(array.getJSONObject(i));
		return items;
	}

	JSONObject find(String list, String key, String value) throws Exception {
		for (JSONObject item : list(list)) {
			if (item.optString(key).equals(value)) return item;
		}
		return null;
	}

	List<JSONObject> filter(String list, String key, String value) throws Exception {
		List<JSONObject> items = new ArrayList<>();
		for (JSONObject item : list(list)) {
			if (item.optString(key).equals(value)) items.add(item);
		}
		return items;
	}

	static String now() {
		return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date());
	}

	/** The items of one page, pages numbered from 1. */
	static JSONArray page(List<JSONObject> items, String pageNo, String pageSize) {
		int size = Integer.parseInt(pageSize), from = (Integer.parseInt(pageNo) - 1) * size;
		JSONArray page = new JSONArray();
		for (int i = Math.max(from, 0); i < Math.min(from + size, items.size()); i++) page.put(items.get(i));
		return page;
	}

	static String md5(String s) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b & 0xff));
			return hex.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The password hash that the app sends: MD5 of the upper-case MD5, upper case. */
	static String hash(String password) {
		return md5(md5(password).toUpperCase()).toUpperCase();
	}

	static Element firstChild(Element parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) return (Element) n;
		}
		return null;
	}
}
