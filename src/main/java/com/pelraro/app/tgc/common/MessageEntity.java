/*
 * Holds the four parts of a pushed message as strings; the class has only getters, so none of its
 * own code sets them.
 */
package com.pelraro.app.tgc.common;

//推送消息内容
public class MessageEntity {

	private String msgContent;
	private String msgOther;
	private String msgType;
	private String msgFromTo;

	public String getMsgContent() {
		return msgContent;
	}

	public String getMsgOther() {
		return msgOther;
	}

	public String getMsgType() {
		return msgType;
	}

	public String getMsgFromTo() {
		return msgFromTo;
	}
}
