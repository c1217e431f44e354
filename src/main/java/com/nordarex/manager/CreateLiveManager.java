/*
 * Signs in to a portal over HTTP and creates a live broadcast, reporting each outcome as a status
 * code and message through a SendMessage callback. getInstance returns one shared manager, and
 * initCreate must store the context and credentials before login or creatLiveVideo runs.
 * creatLiveVideo runs three requests in a chain: it gets a token, then a live ID, then the video
 * details. Each request goes through a getHttp* helper that POSTs the request and hands the
 * response to a matching XML pull parser. The token field is shared, so a token obtained by login
 * is reused by later creations unless a refresh is asked for, and a successful result is saved
 * through CameraPreferences.
 */
package com.nordarex.manager;

import android.content.Context;
import android.os.Handler;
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

public class CreateLiveManager {

	/**
	 * Created lazily by getInstance and kept for the life of the process, together with its cached
	 * token and credentials.
	 */
	private static CreateLiveManager mInterface;
	private Context mContext;
	private String mUser;
	private String mPassword;
	
	/**
	 * Status codes passed to SendMessage.send; a reply the server rejects is passed on with the
	 * server's own resultCode, so callers can also receive codes outside this list.
	 */
	public static final int TIME_OUT_CODE = 17;
	public static final int CREATE_SUCCESS_CODE = 19;
	public static final int PARSE_ERROE_CODE = 20;
	public static final int CREATE_BUSY = 21;//创建任务繁忙返回码

	public static final int NO_LIVE_NAME = 22;//没有直播名称
	public static final int NO_USER_PASSWORD = 23;//没有用户名密码
	public static final int TOKEN_SUCCESS_CODE = 24;

	private Token token;
	private Handler handler;
	private String TOKEN_URL = "http://portal.example:8090/iPortalData?bizCode=IPUQXC&pReqQXC.userName=";
	private String GetLiveIdUrl = "http://portal.example:8090/iPortalData?bizCode=IPVULC&userName=";
	private String GetLiveVideoInfoUrl = "http://portal.example:8090/iPortalData?bizCode=IPVULL&userName=";
	
	private static final String CHARSET                   = "UTF-8";
	private static final String TOKEN = "http://portal.example:8090/iPortalData?bizCode=IPUQXC&pReqQXC.userName=";
	private static final String LIVE_ID = "http://portal.example:8090/iPortalData?bizCode=IPVULC&userName=";
	private static final String LIVEVIDEO_ID = "http://portal.example:8090/iPortalData?bizCode=IPVULL&userName=";
	
	private boolean creating = false;//是否创建在占用中
	/**
	 * Every success and failure comes back through this callback on the calling thread, as a code
	 * plus a readable message.
	 */
	public interface SendMessage{
		void send(int statu,String errorMsg);
	}
	/**
	 * Synchronized so that two threads calling at once cannot build two managers.
	 */
	public static synchronized CreateLiveManager getInstance(){
		if(mInterface == null){
			mInterface = new CreateLiveManager();
		}
		return mInterface;
	}
	
	/**
	 * Must be called before login or creatLiveVideo, because both build their requests from these
	 * fields.
	 */
	public void initCreate(Context context,String user,String password){
		mContext = context;
		mUser = user;
		mPassword = password;
	}
	/**
	 * Sets the three URL fields back to their bare bases; creatLiveVideo appends to them, so
	 * without this reset each call would stack another copy of the user name onto the previous
	 * one.
	 */
	private void initurl(){
		TOKEN_URL = "http://portal.example:8090/iPortalData?bizCode=IPUQXC&pReqQXC.userName=";
		GetLiveIdUrl = "http://portal.example:8090/iPortalData?bizCode=IPVULC&userName=";
		GetLiveVideoInfoUrl = "http://portal.example:8090/iPortalData?bizCode=IPVULL&userName=";
	}
	public void login(SendMessage sendMessage){

		// Null, empty or whitespace-only credentials are rejected before any network access.
		if(mUser == null || mPassword == null || mUser.trim().equals("")|| mPassword.trim().equals("")){
			creating = false;
			sendMessage.send(NO_USER_PASSWORD, "创建用户出错");
			return;
		}
		
		// The base is reset here as well, because an earlier login or creation leaves parameters
		// appended to this field.
		TOKEN_URL = "http://portal.example:8090/iPortalData?bizCode=IPUQXC&pReqQXC.userName=";
		TOKEN_URL += encode(mUser)+"&pReqQXC.password="+encode(mPassword);
		token = getHttpToken(TOKEN_URL,sendMessage);
		// On failure the helper has already sent an error code, so only success is reported here.
		if(token != null){
			sendMessage.send(TOKEN_SUCCESS_CODE, "登录成功");
		}
	}
	/**
	 * Synchronized, and the creating flag rejects any overlapping call; returns null when busy or
	 * when any step fails, and the failing step has already reported its error through
	 * sendMessage.
	 */
	public synchronized LiveVideo creatLiveVideo(String liveName,String time,SendMessage sendMessage,boolean needinitToken){
		LiveVideo liveVideo = null;
		if(creating){
			sendMessage.send(CREATE_BUSY, "正在创建直播中...");
		}else{
			creating = true;
			try {
				// Only the live name is encoded here, because it is appended to the URL raw
				// further down; if encoding throws, the unencoded name is used.
				liveName = URLEncoder.encode(liveName,CHARSET);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			Log.e("LIVE", "liveName="+liveName);
			initurl();
			TOKEN_URL += encode(mUser) + "&pReqQXC.password=" + encode(mPassword);
			GetLiveIdUrl += encode(mUser) + "&pReqVULC.liveName=";
			GetLiveVideoInfoUrl += encode(mUser);
			LiveId liveId = null;
			liveVideo = null;
			// needinitToken forces a fresh sign-in; otherwise a token left from login or an
			// earlier creation is reused.
			if(needinitToken){
				token = null;
			}
			if(token == null)token = getHttpToken(TOKEN_URL,sendMessage);
			if(token != null){
				// An empty time leaves out the liveMakeTime parameter entirely.
				if(!time.equals("")){
					liveId = getHttpLiveId(GetLiveIdUrl + liveName + "&token=" + token.getToken() + "&pReqVULC.liveStreamName=高清&pReqVULC.liveType=1&pReqVULC.liveMakeTime=" + time,sendMessage);
				}else{
					liveId = getHttpLiveId(GetLiveIdUrl + liveName + "&token=" + token.getToken() + "&&pReqVULC.liveStreamName=高清&pReqVULC.liveType=1",sendMessage);
				}
			}
			// Each step runs only if the one before succeeded, so the chain stops at the first
			// failure without any extra message.
			if(liveId != null){
				liveVideo = getHttpLiveVideo(GetLiveVideoInfoUrl + "&token=" + token.getToken() + "&pReqVULL.liveID=" + liveId.getLiveID(),sendMessage);
			}
			if(liveVideo != null){
				// The result is stored before success is announced, so a callback that reads the
				// preferences sees the new video.
				CameraPreferences.getInstance(mContext).saveLiveVideo(liveVideo);
				sendMessage.send(CREATE_SUCCESS_CODE, "创建成功");
			}
			// Cleared on every path through the else branch, including failures, so the next call
			// is not refused as busy.
			creating = false;
		}
		
		return liveVideo;
	}
	/**
	 * String.valueOf turns null into the text "null"; for example "a b&c" becomes "a+b%26c". The
	 * catch returns the input unencoded.
	 */
	private static String encode(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), CHARSET);
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
	/**
	 * A PRespQXC start tag creates the Token, and the resultCode, resultMsg and token child tags
	 * fill it through nextText. Any exception reports PARSE_ERROE_CODE and returns null.
	 */
	private Token getToken(InputStream is,SendMessage sendMessage) {
		Token token = null;
		XmlPullParser xpp;
		try {
			xpp = Xml.newPullParser();
			xpp.setInput(is, "UTF-8"); 
			int eventType = xpp.getEventType(); //获取事件的Type 
			while (eventType != XmlPullParser.END_DOCUMENT) { 
			switch (eventType) { 
			case XmlPullParser.START_DOCUMENT:
			break;
			 case XmlPullParser.START_TAG:
				 if(xpp.getName().equals("PRespQXC")){
					 token = new Token();
				 }else if(xpp.getName().equals("resultCode")){
					token.setResultCode(Integer.parseInt(xpp.nextText()));
				 }else if(xpp.getName().equals("resultMsg")){
					 token.setResultMsg(xpp.nextText());
			 	}else if(xpp.getName().equals("token")){
			 		token.setToken(xpp.nextText());
			 	}
			 break;
			 case XmlPullParser.END_TAG:
				
			break;
			}
			eventType = xpp.next(); //获取下一个事件Type
			}
		} catch (Exception e) {
			sendMessage.send(PARSE_ERROE_CODE, "解析出现异常");
			e.printStackTrace();
			return null;
		}
		// Zero means success. For any other value, such as resultCode 5, the server's code and
		// message are forwarded to sendMessage and null is returned.
		if(token.getResultCode()!=0){
			sendMessage.send(token.getResultCode(),token.getResultMsg());
			token = null;
		}
		return token;
	}

	/**
	 * Uses the same parsing pattern as getToken: a PRespVULC tag creates the LiveId, and the
	 * numeric liveID child is parsed with Integer.parseInt.
	 */
	private LiveId getLiveId(InputStream is,SendMessage sendMessage) {
		LiveId liveId = null;
		XmlPullParser xpp;
		xpp = Xml.newPullParser();
		try {
			xpp.setInput(is, "UTF-8"); 
			int eventType = xpp.getEventType(); //获取事件的Type 
			while (eventType != XmlPullParser.END_DOCUMENT) { 
			switch (eventType) { 
			case XmlPullParser.START_DOCUMENT:
			break;
			 case XmlPullParser.START_TAG:
				 if(xpp.getName().equals("PRespVULC")){
					 liveId = new LiveId();
				 }else if(xpp.getName().equals("resultCode")){
					 liveId.setResultCode(Integer.parseInt(xpp.nextText()));
				 }else if(xpp.getName().equals("resultMsg")){
					 liveId.setResultMsg(xpp.nextText());
			 	}else if(xpp.getName().equals("liveID")){
			 		liveId.setLiveID(Integer.parseInt(xpp.nextText()));
			 	}
			 break;
			 case XmlPullParser.END_TAG:
				
			break;
			}
			eventType = xpp.next(); //获取下一个事件Type
			}
		} catch (Exception e) {
			sendMessage.send(PARSE_ERROE_CODE, "解析出现异常");
			e.printStackTrace();
			return null;
		}
		if(liveId.getResultCode() != 0){
			sendMessage.send(liveId.getResultCode(),liveId.getResultMsg());
			liveId = null;
		}
		return liveId;
	}

	/**
	 * Uses the same pattern for PRespVULL, filling the ID, name, push and release addresses, type
	 * and image of the broadcast; liveID and liveType must be integer text, or parsing fails.
	 */
	private LiveVideo getLiveVideo(InputStream is,SendMessage sendMessage) {
		LiveVideo liveVideo = null;
		XmlPullParser xpp;
		xpp = Xml.newPullParser();
		try {
			xpp.setInput(is, "UTF-8"); 
			int eventType = xpp.getEventType(); //获取事件的Type 
			while (eventType != XmlPullParser.END_DOCUMENT) { 
			switch (eventType) { 
			case XmlPullParser.START_DOCUMENT:
			break;
			 case XmlPullParser.START_TAG:
				 if(xpp.getName().equals("PRespVULL")){
					 liveVideo = new LiveVideo();
				 }else if(xpp.getName().equals("resultCode")){
					 liveVideo.setResultCode(Integer.parseInt(xpp.nextText()));
				 }else if(xpp.getName().equals("resultMsg")){
					 liveVideo.setResultMsg(xpp.nextText());
			 	}else if(xpp.getName().equals("liveID")){
			 		liveVideo.setLiveID(Integer.parseInt(xpp.nextText()));
			 	}else if(xpp.getName().equals("liveName")){
			 		liveVideo.setLiveName(xpp.nextText());
			 	}else if(xpp.getName().equals("pushAddr")){
			 		liveVideo.setPushAddr(xpp.nextText());
			 	}else if(xpp.getName().equals("releaseAddr")){
			 		liveVideo.setReleaseAddr(xpp.nextText());
			 	}else if(xpp.getName().equals("liveType")){
			 		liveVideo.setLiveType(Integer.parseInt(xpp.nextText()));
			 	}else if(xpp.getName().equals("liveImage")){
			 		liveVideo.setLiveImage(xpp.nextText());
			 	}
			 break;
			 case XmlPullParser.END_TAG:
			break;
			}
			eventType = xpp.next(); //获取下一个事件Type
			}
		} catch (Exception e) {
			sendMessage.send(PARSE_ERROE_CODE, "解析出现异常");
			e.printStackTrace();
			return null;
		}
		if(liveVideo.getResultCode() != 0){
			sendMessage.send(liveVideo.getResultCode(),liveVideo.getResultMsg());
			liveVideo = null;
		}
		return liveVideo;
	}

	/**
	 * Returns null after sending TIME_OUT_CODE for any connection failure or non-200 status.
	 * Parsing failures and server errors are reported by getToken.
	 */
	private Token getHttpToken(String urlpath,SendMessage sendMessage) {
		Token token = null;
		// password and token values are masked before logging
		Log.v("LIVE", "获取Token的URl:\n" + urlpath.replaceAll("(password|token)=[^&]*", "$1=***"));
		// Spaces are replaced by %20 to keep them out of the raw request.
		String url = urlpath.replaceAll(" ", "%20");
		URL path;
		try {
			// the sign-in's parameters go in the POST body, not in the address
			path = new URL(url.substring(0, url.indexOf('?')));
			HttpURLConnection conn = (HttpURLConnection) path.openConnection();
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
			// Both limits are 5 seconds; a timeout throws into the catch below and is reported as
			// TIME_OUT_CODE.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			conn.setDoOutput(true);
			OutputStream outStream = conn.getOutputStream();
			outStream.write(url.substring(url.indexOf('?') + 1).getBytes(CHARSET));
			outStream.close();
			// A non-200 status is reported the same way as an exception, so callers cannot tell
			// the two apart.
			if (conn.getResponseCode() == 200) {
				InputStream inStream = conn.getInputStream();
				token = getToken(inStream,sendMessage);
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
	 * Unlike getHttpToken, this writes no request body, and every parameter stays in the query
	 * string.
	 */
	private LiveId getHttpLiveId(String urlpath,SendMessage sendMessage) {
		LiveId liveId = null;
		Log.v("LIVE", "获取LiveId的URl:\n" + urlpath.replaceAll("(password|token)=[^&]*", "$1=***"));
		String url = urlpath.replaceAll(" ", "%20");
		URL path;
		try {
			path = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) path.openConnection();
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			if (conn.getResponseCode() == 200) {
				InputStream inStream = conn.getInputStream();
				liveId = getLiveId(inStream,sendMessage);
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
	 * Works the same way as getHttpLiveId, but sends the video-details request and parses the
	 * reply with getLiveVideo.
	 */
	private LiveVideo getHttpLiveVideo(String urlpath,SendMessage sendMessage) {
		LiveVideo liveVideo = null;
		Log.v("LIVE", "获取LiveVideo的URl:\n" + urlpath.replaceAll("(password|token)=[^&]*", "$1=***"));
		String url = urlpath.replaceAll(" ", "%20");
		URL path;
		try {
			path = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) path.openConnection();
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=utf-8");
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			if (conn.getResponseCode() == 200) {
				InputStream inStream = conn.getInputStream();
				liveVideo = getLiveVideo(inStream,sendMessage);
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
	 * 从输入流中获取字节数组
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;
		// Copies 1024 bytes at a time until read returns -1, and closes the caller's stream as
		// well, so the stream cannot be used afterwards.
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		outStream.close();
		inStream.close();
		return outStream.toByteArray();
	}

	/**
	 * Returns 32 lowercase hex digits for the MD5 of str's bytes in the platform default charset,
	 * or returns str unchanged if MD5 is unavailable.
	 */
	public static String getMD5String(String str) {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
			digest.update(str.getBytes());
			byte messageDigest[] =  digest.digest();
	        //Create Hex String
	        StringBuffer hexString = new StringBuffer("");
	        for (int i = 0; i < messageDigest.length; i++) {
	            int value = messageDigest[i];
	            // The byte is signed, so -1 becomes 255 and prints as "ff"; a value of 10 is
	            // padded to "0a" so that each byte takes exactly two digits.
	            if(value < 0) value = value + 256;
	            if(value < 16)hexString.append("0");
	            hexString.append(Integer.toHexString(value));
	        }
	        str = hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return str;
	}
}
