/*
 * Holds only a sender id, which nothing in this class sets; isEmpty tests it through
 * CommonUtil.objectIsNull.
 */
package com.pelraro.app.tgc.activity.chat;

import com.pelraro.app.tgc.util.CommonUtil;

//消息的发送者，没有发送者即本地消息
public class MessageFromToUser {

	private String fromUserId;

	public String getFromUserId() {
		return fromUserId;
	}

	public boolean isEmpty() {
		return CommonUtil.objectIsNull(fromUserId);
	}
}
