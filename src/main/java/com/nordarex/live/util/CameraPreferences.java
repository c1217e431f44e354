/*
 * Holds camera and live-stream settings in one process-wide instance. The current resolution and
 * token are saved in the CAMERA_PREFERENCES file, and the live and scheduled video records are
 * kept in two more preference files. The panel and state flags, screen size and live URL exist
 * only in memory. Each resolution string has the form "(tier)w*h*fps*kbps"; whenever it is set, it
 * is parsed into four int fields that the capture and bitrate getters return. getLiveVideo and
 * getYuyueVideo rebuild records from storage and also refresh the cached liveName.
 */
package com.nordarex.live.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 摄像与直播设置的存储
 */
public class CameraPreferences
{
	public static final String CAMERA_SET = "CAMERA_PREFERENCES";// 摄像设置信息
	public static final String LIVE_VIDEO = "LIVE_VIDEO";// 直播视频信息存储
	public static final String YUYUE_VIDEO = "YUYUE_VIDEO";	//预约视频信息存储
	/**
	 * Only setters change these flags, and save() does not write them, so they reset whenever a
	 * new instance is created.
	 */
	private boolean openLight = false;// 是否打开闪光灯
	private boolean noVoice = false;// 是否关闭声音
	private boolean isLiving = false; // 是否正在直播
	private boolean livingShare = false;// 直播分享面板是否打开
	private boolean livingSetup = false;// 直播设置面板是否打开
	private boolean fromStop = false;// 直播是否强制退出
	private int screenWidth;
	private int screenHeight;

	// 格式: (档位)宽*高*帧率*码率
	private String[] resolutions =  {
			"(低)320*240*10*100",
			"(中)640*480*12*200",
			"(高)1280*720*15*350"};
	/**
	 * Equal to resolutions[1]; used when no resolution has been stored yet.
	 */
	private String deault_resolution = "(中)640*480*12*200";
	
	private String token;//设置中的token
	
	private String currentResolution;

	/**
	 * Derived from currentResolution by parseWidAndHeight; they default to 0 only until the
	 * constructor has parsed the stored value.
	 */
	private int capturewidth ;
	private int captureHeight ;
	private int currentFPS ;
	private int currentKBPS ;
	
	/**
	 * Cache of the name from the most recent read or save of either video record.
	 */
	private String liveName;//直播标题
	private String liveUrl;//视频直播地址
	
	public String getLiveUrl()
	{
		return liveUrl;
	}

	public void setLiveUrl(String liveUrl)
	{
		this.liveUrl = liveUrl;
	}

	/**
	 * The context given to the first getInstance call, kept for the life of the singleton and used
	 * for every preference access.
	 */
	private Context context;

	private static CameraPreferences mInterface;

	/**
	 * Synchronized so that concurrent first calls create only one instance; the context argument
	 * is ignored once the instance exists.
	 */
	public static synchronized CameraPreferences getInstance(Context context)
	{
		if (mInterface == null)
		{
			mInterface = new CameraPreferences(context);
		}
		return mInterface;
	}

	/**
	 * Missing keys default to 0 or "". Returns null when releaseAddr, liveName or pushAddr is
	 * empty, so callers must check for null. liveName is still updated before that check.
	 */
	public LiveVideo getLiveVideo(){
		SharedPreferences preferences = context.getSharedPreferences(LIVE_VIDEO, Context.MODE_PRIVATE);
		LiveVideo liveVideo = new LiveVideo();
		
		liveVideo.setLiveID(preferences.getInt("liveID", 0));
		liveVideo.setResultCode(preferences.getInt("resultCode", 0));
		liveVideo.setLiveType(preferences.getInt("liveType", 0));
		liveVideo.setResultMsg(preferences.getString("resultMsg", ""));
		liveVideo.setLiveName(preferences.getString("liveName", ""));
		liveName = liveVideo.getLiveName();
		liveVideo.setReleaseAddr(preferences.getString("releaseAddr", ""));
		liveVideo.setPushAddr(preferences.getString("pushAddr", ""));
		liveVideo.setLiveImage(preferences.getString("liveImage", ""));
		
		if(liveVideo.getReleaseAddr().equals("")||liveVideo.getLiveName().equals("")||liveVideo.getPushAddr().equals("")){
			liveVideo = null;
		}
		return liveVideo;
	}
	
	/**
	 * Same rule as getLiveVideo, using the YUYUE_VIDEO file; describe, the local image path and
	 * the time are read but do not affect the null result.
	 */
	public LiveVideo getYuyueVideo(){
		SharedPreferences preferences = context.getSharedPreferences(YUYUE_VIDEO, Context.MODE_PRIVATE);
		LiveVideo liveVideo = new LiveVideo();
		
		liveVideo.setLiveID(preferences.getInt("liveID", 0));
		liveVideo.setResultCode(preferences.getInt("resultCode", 0));
		liveVideo.setLiveType(preferences.getInt("liveType", 0));
		liveVideo.setResultMsg(preferences.getString("resultMsg", ""));
		liveVideo.setLiveName(preferences.getString("liveName", ""));
		liveVideo.setDescribe(preferences.getString("describe", ""));
		liveVideo.setNativaImagePath(preferences.getString("nativaImgPath", ""));
		liveVideo.setYuyueTime(preferences.getString("yuyueTime", ""));
		liveName = liveVideo.getLiveName();
		liveVideo.setReleaseAddr(preferences.getString("releaseAddr", ""));
		liveVideo.setPushAddr(preferences.getString("pushAddr", ""));
		liveVideo.setLiveImage(preferences.getString("liveImage", ""));
		
		if(liveVideo.getReleaseAddr().equals("")||liveVideo.getLiveName().equals("")||liveVideo.getPushAddr().equals("")){
			liveVideo = null;
		}
		return liveVideo;
	}

	/**
	 * Writes every field with commit(), which writes synchronously, so a getLiveVideo call right
	 * after sees the new values.
	 */
	public void saveLiveVideo(LiveVideo liveVideo){
		SharedPreferences preferences = context.getSharedPreferences(LIVE_VIDEO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("resultCode", liveVideo.getResultCode());
		editor.putInt("liveID", liveVideo.getLiveID());
		editor.putInt("liveType", liveVideo.getLiveType());
		editor.putString("resultMsg", liveVideo.getResultMsg());
		editor.putString("liveName", liveVideo.getLiveName());
		liveName = liveVideo.getLiveName();
		editor.putString("releaseAddr", liveVideo.getReleaseAddr());
		editor.putString("pushAddr", liveVideo.getPushAddr());
		editor.putString("liveImage", liveVideo.getLiveImage());
		editor.commit();
	}
	
	public void saveYuyueVideo(LiveVideo liveVideo){
		SharedPreferences preferences = context.getSharedPreferences(YUYUE_VIDEO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("resultCode", liveVideo.getResultCode());
		editor.putInt("liveID", liveVideo.getLiveID());
		editor.putInt("liveType", liveVideo.getLiveType());
		editor.putString("resultMsg", liveVideo.getResultMsg());
		editor.putString("liveName", liveVideo.getLiveName());
		editor.putString("describe", liveVideo.getDescribe());
		liveName = liveVideo.getLiveName();
		editor.putString("releaseAddr", liveVideo.getReleaseAddr());
		editor.putString("pushAddr", liveVideo.getPushAddr());
		editor.putString("liveImage", liveVideo.getLiveImage());
		editor.putString("nativaImgPath", liveVideo.getNativaImagePath());
		editor.putString("yuyueTime", liveVideo.getYuyueTime());
		editor.commit();
	}
	
	/**
	 * Empties the live record and the camera settings files but leaves the in-memory resolution,
	 * token and parsed values as they are, so the next save() writes them back. The scheduled
	 * record is cleared only by clearYuyue.
	 */
	public void clear(){
		SharedPreferences preferences = context.getSharedPreferences(LIVE_VIDEO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.clear();
		editor.commit();
		
		preferences = context.getSharedPreferences(CAMERA_SET, Context.MODE_PRIVATE);
		editor = preferences.edit();
		editor.clear();
		editor.commit();
	}
	
	/**
	 * 清空预约记录
	 */
	public void clearYuyue(){
		SharedPreferences preferences = context.getSharedPreferences(YUYUE_VIDEO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.clear();
		editor.commit();
	}
	
	/**
	 * The "*" is escaped because split takes a regex. For example, "(中)640*480*12*200" splits into
	 * "(中)640", "480", "12", "200", and substring(3) drops the three-character "(中)" prefix,
	 * giving 640, 480, 12 and 200. A string without four numeric parts throws.
	 */
	private void parseWidAndHeight(String resolution){
		String[] resos = resolution.split("\\*");
		String w = resos[0].substring(3, resos[0].length());
		capturewidth = Integer.parseInt(w);
		captureHeight = Integer.parseInt(resos[1]);
		currentFPS = Integer.parseInt(resos[2]);
		currentKBPS = Integer.parseInt(resos[3]);
	}
	public CameraPreferences(Context context)
	{
		this.context = context;
		SharedPreferences preferences = this.context.getSharedPreferences(CAMERA_SET, Context.MODE_PRIVATE);
		
		// token defaults to null when it has never been saved.
		currentResolution = preferences.getString("currentResolution", deault_resolution);	
		token = preferences.getString("token", null);
		parseWidAndHeight(currentResolution);
		
		// After that, the stored (or default) resolution and token are written back.
		setCurrentResolution(currentResolution);
	}

	private void save()
	{
		// Writes only currentResolution and token; every other field stays in memory.
		SharedPreferences preferences = this.context.getSharedPreferences(CAMERA_SET, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		
		editor.putString("currentResolution", currentResolution);
		editor.putString("token", token);
		
		editor.commit();
	}

	public int getCurrentFPS()
	{
		return currentFPS;
	}

	/**
	 * The value is replaced the next time the current resolution is set or parsed.
	 */
	public void setCurrentFPS(int currentFPS)
	{
		this.currentFPS = currentFPS;
	}

	public int getCurrentKBPS()
	{
		return currentKBPS;
	}

	public void setCurrentKBPS(int currentKBPS)
	{
		this.currentKBPS = currentKBPS;
	}

	/**
	 * @return the capturewidth
	 */
	public int getCapturewidth()
	{
		return capturewidth;
	}
	
	/**
	 * @return the captureHeight
	 */
	public int getCaptureHeight()
	{
		return captureHeight;
	}

	public String getLiveName(){
		return liveName;
	}
	
	public boolean isOpenLight()
	{
		return openLight;
	}

	/**
	 * save() here rewrites the resolution and token entries; the flag itself is held in memory
	 * only.
	 */
	public void setOpenLight(boolean openLight)
	{
		this.openLight = openLight;
		save();
	}

	public boolean isNoVoice()
	{
		return noVoice;
	}

	public void setNoVoice(boolean noVoice)
	{
		this.noVoice = noVoice;
		save();
	}



	public String getToken()
	{
		return token;
	}

	public void setToken(String token)
	{
		this.token = token;
		save();
	}

	/**
	 * @return the resolutions
	 */
	public String[] getResolutions()
	{
		return resolutions;
	}

	/**
	 * @param resolutions
	 *            the resolutions to set
	 */
	public void setResolutions(String[] resolutions)
	{
		this.resolutions = resolutions;
	}

	/**
	 * @return the currentResolution
	 */
	public String getCurrentResolution()
	{
		return currentResolution;
	}

	/**
	 * @param currentResolution
	 *            the currentResolution to set
	 */
	public void setCurrentResolution(String currentResolution)
	{
		this.currentResolution = currentResolution;
		parseWidAndHeight(this.currentResolution);
		save();
	}

	public boolean isLiving()
	{
		return isLiving;
	}

	public void setIsLiving(boolean isLiving)
	{
		this.isLiving = isLiving;
	}

	public boolean isLivingShare()
	{
		return livingShare;
	}

	public void setLivingShare(boolean livingShare)
	{
		this.livingShare = livingShare;
	}

	public boolean isLivingSetup()
	{
		return livingSetup;
	}

	public void setLivingSetup(boolean livingSetup)
	{
		this.livingSetup = livingSetup;
	}

	/**
	 * @return the screenWidth
	 */
	public int getScreenWidth()
	{
		return screenWidth;
	}

	/**
	 * @param screenWidth
	 *            the screenWidth to set
	 */
	public void setScreenWidth(int screenWidth)
	{
		this.screenWidth = screenWidth;
	}

	/**
	 * @return the screenHeight
	 */
	public int getScreenHeight()
	{
		return screenHeight;
	}

	/**
	 * @param screenHeight
	 *            the screenHeight to set
	 */
	public void setScreenHeight(int screenHeight)
	{
		this.screenHeight = screenHeight;
	}
	
	/**
	 * 直播是否强制退出
	 */
	public boolean isFromStop() {
		return fromStop;
	}

	/**
	 * 直播是否强制退出
	 */
	public void setFromStop(boolean fromStop) {
		this.fromStop = fromStop;
	}

	private boolean fromShowme = false;
	public boolean isFromShowme() {
		return fromShowme;
	}

	public void setFromShowme(boolean fromShowme) {
		this.fromShowme = fromShowme;
	}

}
