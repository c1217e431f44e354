/*
 * Creates a live video booking on a portal in three HTTP steps and reports every outcome through a
 * SendMessage callback. initCreate must be called first to store the Context, the user and the MD5
 * hash of the password. creatLiveVideo then signs in by POST for a Token, asks by GET for a new
 * LiveId with that token, and fetches the full LiveVideo by that ID. A matching pull-parser method
 * reads each XML reply, and a nonzero resultCode stops the chain. The single instance keeps the
 * token between calls and saves a finished LiveVideo in CameraPreferences.
 */
package com.nordarex.showme.util;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.nordarex.live.util.CameraPreferences;
import com.nordarex.live.util.LiveId;
import com.nordarex.live.util.LiveVideo;
import com.nordarex.live.util.Token;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.xmlpull.v1.XmlPullParser;

public class CreateYuyueManager {
	private static CreateYuyueManager mInterface;
	private static  final String CHARSET = "UTF-8";
	private  Context mContext; 
	private String mUser;
	private String mPassword;
	private Token token;
	/**
	 * These three addresses are rewritten on every creatLiveVideo call: initurl resets them from
	 * the constants below, and the encoded user is then appended.
	 */
	private String TOKEN_URL = "http://portal.example:8090/LivePortalData?bizCode=IPUQXC&pReqQXC.userName=";
	private String GetLiveIdUrl = "http://portal.example:8090/LivePortalData?bizCode=IPVULC&userName=";
	private String GetLiveVideoInfoUrl = "http://portal.example:8090/LivePortalData?bizCode=IPVULL&userName=";
	private boolean creating = false;
	private static final String TOKEN = "http://portal.example:8090/LivePortalData?bizCode=IPUQXC&pReqQXC.userName=";
	private static final String LIVE_ID = "http://portal.example:8090/LivePortalData?bizCode=IPVULC&userName=";
	private static final String LIVEVIDEO_ID = "http://portal.example:8090/LivePortalData?bizCode=IPVULL&userName=";
	/**
	 * Codes passed to SendMessage.send by this class, next to whatever nonzero resultCode the
	 * server returns.
	 */
	public static final int CREATE_SUCCESS_CODE = 19;
	public static final int PARSE_ERROE_CODE = 20;
	public static final int CREATE_BUSY = 21;
    public static final int NO_LIVE_NAME = 22;
    public static final int NO_USER_PASSWORD = 23;
    public static final int TOKEN_SUCCESS_CODE = 24;
    public static final int TIME_OUT_CODE = 17;
	
	public static synchronized CreateYuyueManager getInstance(){
		if(mInterface == null){
			mInterface = new CreateYuyueManager();
		}
		return mInterface;
	} 
	
	/**
	 * Must run before creatLiveVideo, because it sets the user and the hashed password that the
	 * token request carries; clearing token forces a fresh sign-in for the new account.
	 */
	public void initCreate(Context context,String user, String password) {
		mContext = context;
		mUser = user;
		mPassword = getMD5String(password);
		token = null;
	}
	
	/**
	 * Restores the base addresses. Without this reset, a second creatLiveVideo call would append
	 * the user and password to an address that already holds them.
	 */
	private void initurl() {
		TOKEN_URL = TOKEN;
        GetLiveIdUrl = LIVE_ID;
        GetLiveVideoInfoUrl = LIVEVIDEO_ID;
	}
	/**
	 * 创建一条预约
	 * @param liveName
	 * @param sendMessage
	 * @return
	 */
	public synchronized LiveVideo creatLiveVideo(String liveName, SendMessage sendMessage) {
		//防止多次重复创建
		if (creating) {
			// A call that finds the flag set reports CREATE_BUSY and returns null without any
			// network request.
			sendMessage.send(CREATE_BUSY, "正在创建直播中...");
			return null;
		} else {
			creating = true;
		}
		String user = mUser;
		try {
			// UTF-8 URL-encoding turns a space into '+' and other characters into %XX bytes, so "a
			// b" becomes "a+b"; if encoding throws, the values not yet encoded stay as they were.
			liveName = URLEncoder.encode(liveName, CHARSET);
			user = URLEncoder.encode(String.valueOf(mUser), CHARSET);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		initurl();
		TOKEN_URL += user + "&pReqQXC.password=" + mPassword;
		GetLiveIdUrl += user + "&pReqVULC.liveName=";
		GetLiveVideoInfoUrl += user;
		LiveId liveId = null;
		LiveVideo liveVideo = null;
		// A token kept from an earlier successful call is reused, so only the first call after
		// initCreate, or after a failed ID request, signs in again.
		if (token == null)
			token = getHttpToken(TOKEN_URL, sendMessage);
		if (token != null)
			liveId = getHttpLiveId(GetLiveIdUrl + liveName + "&token="
					+ token.getToken() + "&&pReqVULC.liveStreamName=高清&pReqVULC.liveType=1", sendMessage);
		// a token the portal no longer takes is fetched again next time
		if (liveId == null)
			token = null;
		// The video request needs both the token and the new live ID; each step runs only if the
		// one before produced a result, and any failure has already been reported through
		// sendMessage.
		if (liveId != null)
			liveVideo = getHttpLiveVideo(GetLiveVideoInfoUrl + "&token="
					+ token.getToken() + "&pReqVULL.liveID="
					+ liveId.getLiveID(), sendMessage);
		// Only a complete result is stored in CameraPreferences and announced with
		// CREATE_SUCCESS_CODE.
		if(liveVideo != null){
			CameraPreferences.getInstance(mContext).saveLiveVideo(liveVideo);
			sendMessage.send(CREATE_SUCCESS_CODE, "创建成功");
		}
		creating = false;
		return liveVideo;
	}

	/**
	 * The PRespQXC start tag creates the Token, and the resultCode, resultMsg and token tags fill
	 * it. A parse exception is reported as PARSE_ERROE_CODE; a nonzero resultCode is forwarded as
	 * the code with the server's message, and null is returned.
	 */
	private Token getToken(InputStream in, SendMessage sendMessage) {
		Token token = null;
		try {
			XmlPullParser xpp = Xml.newPullParser();
			xpp.setInput(in, CHARSET);
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if (xpp.getName().equals("PRespQXC")) {
						token = new Token();
					} else if (xpp.getName().equals("resultCode")) {
						token.setResultCode(Integer.parseInt(xpp.nextText()));
					} else if (xpp.getName().equals("resultMsg")) {
						token.setResultMsg(xpp.nextText());
					} else if (xpp.getName().equals("token")) {
						token.setToken(xpp.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				default:
					break;
				}
				eventType = xpp.next();
			}
		} catch (Exception e) {
			sendMessage.send(PARSE_ERROE_CODE, "解析出现异常");
			e.printStackTrace();
			return null;
		}
		if(token.getResultCode() != 0){
			sendMessage.send(token.getResultCode(), token.getResultMsg());
			token = null;
		}
		return token;
	}

	/**
	 * Follows the same pattern as getToken for the PRespVULC reply and reads liveID as an int.
	 */
	private LiveId getLiveId(InputStream in, SendMessage sendMessage) {
		LiveId liveId = null;
		XmlPullParser xpp = Xml.newPullParser();
		try {
			xpp.setInput(in, CHARSET);
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if (xpp.getName().equals("PRespVULC")) {
						liveId = new LiveId();
					} else if (xpp.getName().equals("resultCode")) {
						liveId.setResultCode(Integer.parseInt(xpp.nextText()));
					} else if (xpp.getName().equals("resultMsg")) {
						liveId.setResultMsg(xpp.nextText());
					} else if (xpp.getName().equals("liveID")) {
						liveId.setLiveID(Integer.parseInt(xpp.nextText()));
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				default:
					break;
				}
				eventType = xpp.next();
			}
		} catch (Exception e) {
			sendMessage.send(PARSE_ERROE_CODE, "解析出现异常");
			e.printStackTrace();
			return null;
		}
		if(liveId.getResultCode() != 0){
			sendMessage.send(liveId.getResultCode(), liveId.getResultMsg());
			liveId = null;
		}
		return liveId;
	}

	/**
	 * Follows the same pattern for the PRespVULL reply and fills the LiveVideo fields that later
	 * steps use, such as liveID, pushAddr and releaseAddr.
	 */
	private LiveVideo getLiveVideo(InputStream in, SendMessage sendMessage) {
		LiveVideo liveVideo = null;
		XmlPullParser xpp = Xml.newPullParser();
		try {
			xpp.setInput(in, CHARSET);
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if (xpp.getName().equals("PRespVULL")) {
						liveVideo = new LiveVideo();
					} else if (xpp.getName().equals("resultCode")) {
						liveVideo
								.setResultCode(Integer.parseInt(xpp.nextText()));
					} else if (xpp.getName().equals("resultMsg")) {
						liveVideo.setResultMsg(xpp.nextText());
					} else if (xpp.getName().equals("liveID")) {
						liveVideo.setLiveID(Integer.parseInt(xpp.nextText()));
					} else if (xpp.getName().equals("liveName")) {
						liveVideo.setLiveName(xpp.nextText());
					} else if (xpp.getName().equals("pushAddr")) {
						liveVideo.setPushAddr(xpp.nextText());
					} else if (xpp.getName().equals("releaseAddr")) {
						liveVideo.setReleaseAddr(xpp.nextText());
					} else if (xpp.getName().equals("liveType")) {
						liveVideo.setLiveType(Integer.parseInt(xpp.nextText()));
					} else if (xpp.getName().equals("liveImage")) {
						liveVideo.setLiveImage(xpp.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				default:
					break;
				}
				eventType = xpp.next();
			}
		} catch (Exception e) {
			sendMessage.send(PARSE_ERROE_CODE, "解析出现异常");
			e.printStackTrace();
			return null;
		}
		if(liveVideo.getResultCode() != 0){
			sendMessage.send(liveVideo.getResultCode(), liveVideo.getResultMsg());
			liveVideo = null;
		}
		return liveVideo;
	}

	private Token getHttpToken(String urlpath, SendMessage sendMessage) {
		Token token = null;
		// 只记录不含查询参数的地址，避免凭据写入日志
		Log.v("LIVE", "获取Token的URl:\n" + urlpath.split("\\?")[0]);
		try {
			// the sign-in's parameters go in the POST body, not in the address
			URL url = new URL(urlpath.substring(0, urlpath.indexOf('?')));
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", CHARSET);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
			// Connecting and reading each wait at most 5000 ms; a timeout throws and lands in the
			// catch as TIME_OUT_CODE.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			conn.setDoOutput(true);
			OutputStream outStream = conn.getOutputStream();
			// Everything after the first '?' becomes the form body, so "a?x=1&y=2" posts "x=1&y=2"
			// to "a"; the form Content-Type set above tells the server to read it as fields.
			outStream.write(urlpath.substring(urlpath.indexOf('?') + 1).getBytes(CHARSET));
			outStream.close();
			// A status other than 200 is reported with the same network-error code as an
			// exception, and null is returned.
			if (conn.getResponseCode() == 200) {
				InputStream inStream = conn.getInputStream();
				token = getToken(inStream, sendMessage);
				inStream.close();
			} else {
				sendMessage.send(TIME_OUT_CODE, "网络异常,请检查网络环境是否正常");
			}
			conn.disconnect();

		} catch (Exception e) {
			sendMessage.send(TIME_OUT_CODE, "网络异常,请检查网络环境是否正常");
			token = null;
		}
		return token;
	}

	/**
	 * Sends the live name, token and stream parameters in the GET query; only the part before '?'
	 * is logged.
	 */
	private LiveId getHttpLiveId(String urlpath, SendMessage sendMessage) {
		LiveId liveId = null;
		Log.v("LIVE", "获取LiveId的URl:\n" + urlpath.split("\\?")[0]);
		try {
			URL url = new URL(urlpath);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Charset", CHARSET);
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			if (conn.getResponseCode() == 200) {
				InputStream inStream = conn.getInputStream();
				liveId = getLiveId(inStream, sendMessage);
				inStream.close();
			} else {
				sendMessage.send(TIME_OUT_CODE, "网络异常,请检查网络环境是否正常");
			}
			conn.disconnect();

		} catch (Exception e) {
			sendMessage.send(TIME_OUT_CODE, "网络异常,请检查网络环境是否正常");
			liveId = null;
		}
		return liveId;
	}

	/**
	 * Uses the same GET-and-parse steps as getHttpLiveId, with getLiveVideo reading the reply.
	 */
	private LiveVideo getHttpLiveVideo(String urlpath, SendMessage sendMessage) {
		LiveVideo liveVideo = null;
		Log.v("LIVE", "获取LiveVideo的URl:\n" + urlpath.split("\\?")[0]);
		try {
			URL url = new URL(urlpath);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty("Charset", CHARSET);
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			if (conn.getResponseCode() == 200) {
				InputStream inStream = conn.getInputStream();
				liveVideo = getLiveVideo(inStream, sendMessage);
				inStream.close();
			} else {
				sendMessage.send(TIME_OUT_CODE, "网络异常,请检查网络环境是否正常");
			}
			conn.disconnect();

		} catch (Exception e) {
			sendMessage.send(TIME_OUT_CODE, "网络异常,请检查网络环境是否正常");
			liveVideo = null;
		}
		return liveVideo;
	}

	/**
	 * Collects the whole stream in 1024-byte chunks until read returns -1, then closes both
	 * streams, including the caller's input stream.
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		outStream.close();
		inStream.close();
		return outStream.toByteArray();
	}

	/**
	 * Returns the MD5 digest as 32 lowercase hex characters and hashes the string's bytes in the
	 * platform default charset.
	 */
	public static String getMD5String(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(str.getBytes());
			byte b[] = md.digest();

			int i;

			StringBuffer buf = new StringBuffer("");
			for (int offset = 0; offset < b.length; offset++) {
				i = b[offset];
				// Java bytes are signed, so adding 256 maps -1 to 255 ("ff"); a value below 16
				// gets a leading zero, so 5 becomes "05" and every byte takes exactly two
				// characters.
				if (i < 0)
					i += 256;
				if (i < 16)
					buf.append("0");
				buf.append(Integer.toHexString(i));
			}

			str = buf.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return str;
	}
	
	/**
	 * Receives every outcome this class reports: its own codes, or the server's nonzero
	 * resultCode, each with a message to show.
	 */
	public interface SendMessage{
		
		void send(int code, String message);
	}
}
