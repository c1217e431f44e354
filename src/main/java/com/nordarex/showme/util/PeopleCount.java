/*
 * Fetches the viewer count of a live stream from a portal service in two HTTP steps. `getInstance`
 * hands out one shared object, and `initCreate` stores the context and credentials it needs.
 * `getPeopleCount` then posts a sign-in request and parses the XML reply into a `Token`. It uses
 * that token, the live ID and a stream name cut from the push address to post a count request and
 * parse the `conCount` value. Failures at each stage go to the caller's `SendMessage` callback as
 * a code and message, and the count falls back to 0. `readStream` and `getMD5String` are
 * standalone static helpers.
 */
package com.nordarex.showme.util;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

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

/**
 * 获取监所场景分享者的人数
 * 
 *
 */
public class PeopleCount {
	// 存放token的网址XML格式 有Token时用这个进行观看
	private String TOKEN_URL = "http://portal.example:8090/iPortalData?bizCode=IPUQXC&pReqQXC.userName=";
	private static final String TOKEN = "http://portal.example:8090/iPortalData?bizCode=IPUQXC&pReqQXC.userName=";
	// 获取数量的网址
	private final static String PEOPLE_URL = "http://portal.example:8090/iPortalData?bizCode=IPVUBL&userName=";
	private String mUser;
	private String mPassword;
	private static final String CHARSET = "UTF-8";
	/**
	 * Shared instance, created on the first `getInstance` call.
	 */
	private static PeopleCount mInterface = null;
	/**
	 * Set true while `getPeopleCount` runs; a call that finds it set returns 0 at once without
	 * contacting the server.
	 */
	private boolean creating = false;
	/**
	 * Sent for any non-200 response and for any exception while connecting or reading, not only
	 * for timeouts.
	 */
	public final static int TIME_OUT_CODE = 17;
	public final static int PARSE_ERROE_CODE = 20;
	private Context mContext;

	/**
	 * 单态
	 * 
	 * @return
	 */
	public synchronized static PeopleCount getInstance() {
		if (mInterface == null) {
			mInterface = new PeopleCount();
		}
		return mInterface;
	}

	/**
	 * 初始化账号密码
	 * 
	 * @param user
	 * @param password
	 */
	public void initCreate(Context cc, String user, String password) {
		// Must run before `getPeopleCount`, otherwise `String.valueOf` turns the missing user and
		// password into the text "null" in the request.
		this.mContext = cc;
		this.mUser = user;
		this.mPassword = password;
	}

	/**
	 * 初始url
	 */
	private void initurl() {
		// Resets `TOKEN_URL` to its base so that the append in `getPeopleCount` adds credentials
		// only once per call, not on top of those from an earlier call.
		TOKEN_URL = "http://portal.example:8090/iPortalData?bizCode=IPUQXC&pReqQXC.userName=";
	}

	/**
	 * 从rtmp地址中截取/live/之后的10个字符作为流名
	 * 
	 * @param rtmpurl
	 * @return
	 */
	private String rtmpAddressId(String rtmpurl) {
		int s = rtmpurl.indexOf("/live/", 0) + 6;
		int c = Math.min(s + 10, rtmpurl.length());
		return rtmpurl.substring(s, c);
	}

	/**
	 * 获取当前的人数
	 * 
	 * @param lv
	 *            直播信息，其推流地址截取后作为流名
	 * @return int
	 */
	public synchronized int getPeopleCount(LiveVideo lv, SendMessage send) {
		// A null stream or a call already in progress yields 0 without any callback.
		if (lv == null || creating)
			return 0;
		creating = true;

		String rtmpAddress = rtmpAddressId(lv.getPushAddr());
		Log.e("LIVE", "rtmpAddress=" + rtmpAddress);
		int count = 0;
		String user = mUser;
		String password = mPassword;
		try {
			// If encoding fails, the raw unencoded values set just above are used instead.
			user = URLEncoder.encode(String.valueOf(mUser), CHARSET);
			password = URLEncoder.encode(String.valueOf(mPassword), CHARSET);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		initurl();
		TOKEN_URL += user + "&pReqQXC.password=" + password;
		// A null token means the failure was already reported through `send`, so no count request
		// is made.
		Token token = getHttpToken(TOKEN_URL , send);
		if (token != null) {
			StringBuilder sb = new StringBuilder(PEOPLE_URL).append(user)
					.append("&token=").append(token.getToken())
					.append("&pReqVUBL.liveID=").append(lv.getLiveID())
					.append("&pReqVUBL.liveStream=").append(rtmpAddress);
			count = getHttpCount(sb.toString(), send);
		}
		creating = false;
		return count;
	}

	private Token getToken(InputStream content, SendMessage send) {
		Token to = null;
		try {
			XmlPullParser myxmlparser = Xml.newPullParser();
			myxmlparser.setInput(content, CHARSET);
			int eventType = myxmlparser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					// The `Token` is created only when the `PRespQXC` tag is reached, so the child
					// tags after it fill in that object.
					if (myxmlparser.getName().equals("PRespQXC")) {
						to = new Token();
					} else if (myxmlparser.getName().equals("resultCode")) {
						to.setResultCode(Integer.parseInt(myxmlparser.nextText()));
					} else if (myxmlparser.getName().equals("resultMsg")) {
						to.setResultMsg(myxmlparser.nextText());
					} else if (myxmlparser.getName().equals("token")) {
						to.setToken(myxmlparser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				eventType = myxmlparser.next();
			}
		} catch (Exception e) {
			send.send(PARSE_ERROE_CODE, "解析出现异常");
			e.printStackTrace();
			return null;
		}
		// A non-zero server result is forwarded with the server's message, and the caller gets
		// null.
		if (to.getResultCode() != 0) { // 获取失败
			send.send(to.getResultCode(), to.getResultMsg());
			to = null;
		}
		return to;
	}

	private int getCount(InputStream content, SendMessage send) {
		int ic = 0;
		int code = 0;
		String msg="";
		XmlPullParser myxmlparser = Xml.newPullParser();
		try {
			myxmlparser.setInput(content, CHARSET);
			int eventType = myxmlparser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					// Reaching `PRespVUBL` resets the count, so only a `conCount` inside it
					// counts.
					if (myxmlparser.getName().equals("PRespVUBL"))
						ic = 0;
					else if (myxmlparser.getName().equals("resultCode"))
						code =Integer.parseInt(myxmlparser.nextText());
					else if (myxmlparser.getName().equals("resultMsg"))
						msg=myxmlparser.nextText();
					else if (myxmlparser.getName().equals("conCount"))
						ic = Integer.parseInt(myxmlparser.nextText());
					break;
				case XmlPullParser.END_TAG:

					break;
				}
				eventType = myxmlparser.next();
			}
			// A non-zero count returns quietly. A zero or missing count reports the server's
			// `resultCode` and `resultMsg`, even when the code is 0. For example, `conCount` 3
			// returns 3 with no callback, while `conCount` 0 calls `send(0, msg)` and returns 0.
			if (ic != 0) {
				return ic;
			}
		} catch (Exception e) {
			send.send(PARSE_ERROE_CODE, "解析出现异常");
			e.printStackTrace();
			ic = 0;
			return ic;
		}
		send.send(code, msg);
		return ic;
	}

	private Token getHttpToken(String url, SendMessage send) {
		Token token = null;
		// 日志中隐藏密码
		Log.v("LIVE", "获取Token的URl:\n" + url.replaceAll("password=[^&]*", "password=***"));
		String urlStr = url.replaceAll(" ", "%20");
		try {
			// the sign-in's parameters go in the POST body, not in the address
			URL path = new URL(urlStr.substring(0, urlStr.indexOf('?')));
			HttpURLConnection conn = (HttpURLConnection) path.openConnection();
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
			// Connect and read each give up after 5 seconds, ending in the exception branch.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			conn.setDoOutput(true);
			OutputStream outStream = conn.getOutputStream();
			outStream.write(urlStr.substring(urlStr.indexOf('?') + 1).getBytes(CHARSET));
			outStream.close();

			// Only a 200 reply is parsed; any other status is reported as a network error.
			if (conn.getResponseCode() == 200) {
				InputStream inStream = conn.getInputStream();
				token = getToken(inStream, send);
				inStream.close();
			} else {
				send.send(TIME_OUT_CODE, "网络异常,请检查网络环境是否正常");
			}
			conn.disconnect();
		} catch (Exception e2) {
			send.send(TIME_OUT_CODE, "网络异常,请检查网络环境是否正常");
			token = null;
		}
		return token;
	}

	private int getHttpCount(String url, SendMessage send) {
		int count = 0;
		// 日志中隐藏token
		Log.v("LIVE", "获取getHttpCount的URl:\n" + url.replaceAll("token=[^&]*", "token=***"));
		String urlStr = url.replaceAll(" ", "%20");
		try {
			// Unlike the sign-in request, all parameters stay in the query string and no body is
			// written.
			URL path = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection) path.openConnection();
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);

			if (conn.getResponseCode() == 200) {
				InputStream inStream = conn.getInputStream();
				count = getCount(inStream, send);
				inStream.close();
			} else {
				send.send(TIME_OUT_CODE, "网络异常,请检查网络环境是否正常");
			}
			conn.disconnect();
		} catch (Exception e2) {
			send.send(TIME_OUT_CODE, "网络异常,请检查网络环境是否正常");
			count = 0;
		}
		return count;
	}

	/**
	 * Reads 1024-byte chunks until `read` returns -1, then closes both streams and returns all the
	 * bytes.
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		outStream.close();
		inStream.close();
		return outStream.toByteArray();
	}

	public static String getMD5String(String info) {

		String data = info;
		MessageDigest md5;
		try {
			md5 = MessageDigest.getInstance("MD5");
			// Uses the platform default charset to turn the text into bytes.
			md5.update(data.getBytes());
			byte[] bytes = md5.digest();
			int i;
			StringBuffer buf = new StringBuffer("");
			// Each byte becomes two lowercase hex digits; for example, -1 becomes 255 and then
			// "ff", and 10 becomes "0a".
			for (int offset = 0; offset < bytes.length; offset++) {
				i = bytes[offset];
				if (i < 0)
					i += 256;
				if (i < 16)
					buf.append("0");
				buf.append(Integer.toHexString(i));
			}
			return buf.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// Reached only if MD5 is unavailable; the input is returned unchanged.
		return info;
	}



	/**
	 * Receives status codes and messages, either from the server or from `TIME_OUT_CODE` and
	 * `PARSE_ERROE_CODE`.
	 */
	public interface SendMessage {
		public void send(int code, String msg);
	}
}
