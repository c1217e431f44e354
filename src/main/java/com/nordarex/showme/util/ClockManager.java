/*
 * Schedules and cancels one-shot reminder alarms for booked live videos through AlarmManager; each
 * alarm opens the activity matched by CLOCKREMINDACTIVITY_ACTION with the video attached as the
 * "Bean" extra. getInstance hands out a single shared instance but replaces the stored Context on
 * every call, so later alarm calls use the most recently passed Context. setTimeOut and remindTime
 * are time helpers, and remindTime delegates to TimeUtil.
 */
package com.nordarex.showme.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.nordarex.live.util.LiveVideo;
import com.nordarex.showme.bean.AlarmClockBean;

/**
 * 闹钟管理类
 */
public class ClockManager {
	private static ClockManager cManager = null;
	static Context context = null;
	public static final String CLOCK_TABLE_ID = "cId";
	public static final String CLOCKREMINDACTIVITY_ACTION = "com.nordarex.showme.activity.ClockRemindActivity";
	
	
	private ClockManager(Context ctn){
		context = ctn;
	}
	/**
	 * 得到本类实例
	 * @param ctn
	 * @return
	 */
	public static ClockManager getInstance(Context ctn){
		if(cManager == null){
			cManager = new ClockManager(ctn);
		}
		context = ctn;
		return cManager;
	}
	/**
	 * 增加 一条闹钟提醒
	 * @param time
	 * @param yuYueVideo
	 */
	public void addAlarmClock(long time, LiveVideo yuYueVideo) {
		Intent intent = new Intent();
		intent.setAction(CLOCKREMINDACTIVITY_ACTION);
		intent.putExtra("Bean", yuYueVideo);
		// The live ID is the request code, so each video gets its own PendingIntent;
		// FLAG_UPDATE_CURRENT swaps in the newest extras when the same video is scheduled again.
		PendingIntent pi = PendingIntent.getActivity(context, yuYueVideo.getLiveID(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC, time, pi);
	}
	/**
	 * 移除一条闹钟提醒
	 * @param yuYueVideo
	 */
	public void cancelAlarmClock(LiveVideo yuYueVideo) {
		Intent intent = new Intent();
		intent.setAction(CLOCKREMINDACTIVITY_ACTION);
		intent.putExtra("Bean", yuYueVideo);
		// Cancelling needs the same action and request code as addAlarmClock; extras play no part
		// in PendingIntent matching, so here the video only supplies the ID.
		PendingIntent pi = PendingIntent.getActivity(context, yuYueVideo.getLiveID(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pi);
	}
	/**
	 * 是否超时
	 * @param mtime
	 * @return
	 */
	public boolean setTimeOut(long mtime){
		boolean flag = false;
		// True when mtime is more than a minute in the past: with now at 1,000,000 ms, 939,999 is
		// timed out and 940,000 is not.
		if(mtime < (System.currentTimeMillis() - 60000)){
			flag = true;
		}
		return flag;
	}
	/**
	 * 获取触发闹钟时间
	 * @param mtime
	 * @param type TIMEPICKER类型
	 * @return
	 */
	public long remindTime(long mtime, int type) {
		TimeUtil utils = TimeUtil.getInstance(context); 
		AlarmClockBean abean = new AlarmClockBean(String.valueOf(type), mtime);
		long triggerAttime = utils.triggerAtTime(abean);
		return triggerAttime;
	}
}
