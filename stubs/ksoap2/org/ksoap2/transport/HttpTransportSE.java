/*
 * Stand-in for ksoap2's HttpTransportSE: posts the envelope's SoapObject as a SOAP 1.1
 * request over HttpURLConnection and parses the reply's body element into envelope.bodyIn.
 */
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE {
	/**
	 * Never read in this stub, whereas ksoap2 with debug set keeps the request and response text
	 * in requestDump and responseDump.
	 */
	public boolean debug;
	private final String url;
	private final int timeout;

	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws HttpResponseException, IOException, XmlPullParserException {
		SoapObject request = (SoapObject) envelope.bodyOut;
		boolean dotNet = envelope instanceof SoapSerializationEnvelope && ((SoapSerializationEnvelope) envelope).dotNet;
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		xml.append("<v:Envelope xmlns:v=\"").append(SoapEnvelope.ENV)
				.append("\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\"><v:Body>");
		xml.append("<n0:").append(request.getName()).append(" xmlns:n0=\"").append(request.getNamespace()).append("\">");
		for (int i = 0; i < request.getPropertyCount(); i++) {
			String name = (dotNet ? "n0:" : "") + request.getPropertyName(i);
			Object value = request.getProperty(i);
			if (value == null) {
				xml.append('<').append(name).append(" i:nil=\"true\"/>");
			} else {
				xml.append('<').append(name).append('>').append(escape(value.toString())).append("</").append(name).append('>');
			}
		}
		xml.append("</n0:").append(request.getName()).append("></v:Body></v:Envelope>");

		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(timeout);
		connection.setReadTimeout(timeout);
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
		connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
		byte[] body = xml.toString().getBytes(StandardCharsets.UTF_8);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body);
		}
		int status = connection.getResponseCode();
		if (status != HttpURLConnection.HTTP_OK) {
			throw new HttpResponseException("HTTP request failed, HTTP status: " + status, status);
		}
		envelope.bodyIn = parse(connection.getInputStream());
	}

	private static SoapObject parse(InputStream in) throws IOException, XmlPullParserException {
		try (InputStream input = in) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			input.transferTo(bytes);
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Element root = factory.newDocumentBuilder()
					.parse(new java.io.ByteArrayInputStream(bytes.toByteArray())).getDocumentElement();
			Element body = firstChild(root);
			Element response = body == null ? null : firstChild(body);
			if (response == null) {
				throw new XmlPullParserException("no SOAP body in the reply");
			}
			if ("Fault".equals(response.getLocalName())) {
				throw new IOException("SOAP fault: " + response.getTextContent());
			}
			SoapObject result = new SoapObject(response.getNamespaceURI(), response.getLocalName());
			for (Node n = response.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					// Each child becomes a String holding all its text, so nested elements are
					// flattened, whereas ksoap2 gives SoapPrimitive values and nested SoapObjects.
					result.addProperty(n.getLocalName(), n.getTextContent());
				}
			}
			return result;
		} catch (javax.xml.parsers.ParserConfigurationException | org.xml.sax.SAXException e) {
			throw new XmlPullParserException(e.getMessage());
		}
	}

	private static Element firstChild(Element parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) return (Element) n;
		}
		return null;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
