/*
 * Holds the portal's login answer: a result code, its message and the token string, set and read
 * through getters and setters with no checks of their own.
 */
package com.nordarex.live.util;

/**
 * 登录门户返回的token
 */
public class Token {
	private int resultCode;
	private String resultMsg;
	private String token;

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

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
