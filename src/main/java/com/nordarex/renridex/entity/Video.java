/*
 * Bundles what a player screen needs for one playback: a main address, alternate addresses,
 * whether the file is on the device, whether to warn when not on WiFi, and a played time. It is
 * serializable, so it can travel in an Intent extra.
 */
package com.nordarex.renridex.entity;

import java.io.Serializable;

/**
 * 播放对象，以"video"传给MobilePlayActivity
 */
public class Video implements Serializable {
	private static final long serialVersionUID = 1L;
	private String playAddress;// 播放地址
	private boolean native_video;// 是否本地视频
	/**
	 * The array is stored and handed back as the same reference, so later changes by the caller
	 * show through.
	 */
	private String[] multiAddress;// 可选的播放地址
	private boolean sendNoWifi;// 非WiFi时是否提示
	private int playedTime;// 已播放时间

	public String getPlayAddress() {
		return playAddress;
	}

	public void setPlayAddress(String playAddress) {
		this.playAddress = playAddress;
	}

	public boolean isNative_video() {
		return native_video;
	}

	public void setNative_video(boolean native_video) {
		this.native_video = native_video;
	}

	public String[] getMultiAddress() {
		return multiAddress;
	}

	public void setMultiAddress(String[] multiAddress) {
		this.multiAddress = multiAddress;
	}

	public boolean isSendNoWifi() {
		return sendNoWifi;
	}

	public void setSendNoWifi(boolean sendNoWifi) {
		this.sendNoWifi = sendNoWifi;
	}

	public int getPlayedTime() {
		return playedTime;
	}

	public void setPlayedTime(int playedTime) {
		this.playedTime = playedTime;
	}
}
