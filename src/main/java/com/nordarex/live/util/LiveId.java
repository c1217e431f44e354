/*
 * Holds the portal's answer to a live-creation request: a result code, its message and the numeric
 * live ID, each read and written through plain getters and setters.
 */
package com.nordarex.live.util;

/**
 * 创建直播时门户返回的直播ID
 */
public class LiveId {
	private int resultCode;
	private String resultMsg;
	private int liveID;

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public String getResultMsg() {
		return resultMsg;
	}

	public void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}

	public int getLiveID() {
		return liveID;
	}

	public void setLiveID(int liveID) {
		this.liveID = liveID;
	}
}
