/*
 * Part of the web service stand-in (see StubServer): the message WebSocket that the app's
 * MyWebSocketClient connects to, on 127.0.0.1:8887. A client connects as a user (path /<userKey>);
 * a message sent to a user goes to each of that user's connections as the JSON of a MessageEntity.
 */
package stubserver;

import java.net.InetSocketAddress;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONObject;

public class MessageServer extends WebSocketServer {

	MessageServer(int port) {
		super(new InetSocketAddress("127.0.0.1", port));
		setReuseAddr(true);
	}

	/** Sends a message to the user's connections and returns how many got it. */
	int send(String userKey, JSONObject message) {
		int sent = 0;
		for (WebSocket conn : getConnections()) {
			if (conn.isOpen() && conn.getResourceDescriptor().equals("/" + userKey)) {
				conn.send(message.toString());
				sent++;
			}
		}
		return sent;
	}

	/** A server message (type 0) to a user, from another user, with a link to open. */
	static JSONObject message(String content, String link, String fromUserId) throws Exception {
		return new JSONObject().put("msgContent", content).put("msgOther", link).put("msgType", "0")
				.put("msgFromTo", new JSONObject().put("fromUserId", fromUserId).toString());
	}

	@Override
	public void onOpen(WebSocket conn, ClientHandshake handshake) {
		System.out.println("message connection " + conn.getResourceDescriptor());
	}

	@Override
	public void onClose(WebSocket conn, int code, String reason, boolean remote) {
	}

	@Override
	public void onMessage(WebSocket conn, String message) {
	}

	@Override
	public void onError(WebSocket conn, Exception ex) {
		ex.printStackTrace();
	}

	@Override
	public void onStart() {
		System.out.println("message server on 127.0.0.1:" + getPort());
	}
}
