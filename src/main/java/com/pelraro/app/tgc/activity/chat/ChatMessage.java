/*
 * Wraps one pushed message string so it can travel as a Serializable intent extra in the socket
 * client's broadcast.
 */
package com.pelraro.app.tgc.activity.chat;

import java.io.Serializable;

//推送的消息，msgContent为消息JSON
public class ChatMessage implements Serializable {
	private static final long serialVersionUID = 1L;

	private String msgContent;

	public ChatMessage(String msgContent) {
		this.msgContent = msgContent;
	}

	public String getMsgContent() {
		return msgContent;
	}
}
