/*
 * A serializable bean for one live stream's details: result code and message, name, type, watch
 * and push addresses, image, description, a local image path and a booking time. It does no checks
 * of its own. LiveActivityTest shows it surviving a round trip through a fresh CameraPreferences.
 */
package com.nordarex.live.util;

import java.io.Serializable;

/**
 * 直播视频信息，由门户返回并存入CameraPreferences
 */
public class LiveVideo implements Serializable {
	/**
	 * The fixed version number lets stored copies be read back after compatible field changes,
	 * such as an added field; changing the number makes copies stored earlier unreadable.
	 */
	private static final long serialVersionUID = 1L;
	private int liveID;
	private int resultCode;
	private int liveType;
	private String resultMsg;
	private String liveName;
	private String releaseAddr;// 分享（观看）地址
	private String pushAddr;// 推流地址
	private String liveImage;
	private String describe;
	/**
	 * Kept apart from liveImage, so a screen can hold a file on the device and the portal's image
	 * value side by side.
	 */
	private String nativaImagePath;// 本地图片路径
	private String yuyueTime;// 预约时间

	public int getLiveID() {
		return liveID;
	}

	public void setLiveID(int liveID) {
		this.liveID = liveID;
	}

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public int getLiveType() {
		return liveType;
	}

	public void setLiveType(int liveType) {
		this.liveType = liveType;
	}

	public String getResultMsg() {
		return resultMsg;
	}

	public void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}

	public String getLiveName() {
		return liveName;
	}

	public void setLiveName(String liveName) {
		this.liveName = liveName;
	}

	public String getReleaseAddr() {
		return releaseAddr;
	}

	public void setReleaseAddr(String releaseAddr) {
		this.releaseAddr = releaseAddr;
	}

	public String getPushAddr() {
		return pushAddr;
	}

	public void setPushAddr(String pushAddr) {
		this.pushAddr = pushAddr;
	}

	public String getLiveImage() {
		return liveImage;
	}

	public void setLiveImage(String liveImage) {
		this.liveImage = liveImage;
	}

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public String getNativaImagePath() {
		return nativaImagePath;
	}

	public void setNativaImagePath(String nativaImagePath) {
		this.nativaImagePath = nativaImagePath;
	}

	public String getYuyueTime() {
		return yuyueTime;
	}

	public void setYuyueTime(String yuyueTime) {
		this.yuyueTime = yuyueTime;
	}
}
