/*
 * Converts between date strings and Unix timestamps in seconds for alarm reminders, using the
 * default time zone. One lazily created instance keeps the `Context` from its first `getInstance`
 * call and uses it only to read the weekday names. `triggerAtTime` subtracts a lead time chosen by
 * reminder type from the event time. `moveUpTime` builds a `Timer` from the current time by
 * combining `getStrDate`, `getWeek` and `getStrTime` and splitting their text.
 */
package com.nordarex.showme.util;

import android.content.Context;
import android.net.ParseException;

import com.nordarex.showme.R;
import com.nordarex.showme.bean.AlarmClockBean;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间叫闹钟日程提醒用
 * 
 */
public class TimeUtil {
	/**
	 * Set once by the first `getInstance` call; later calls return the same instance and ignore
	 * their argument.
	 */
	Context context = null;
	private static TimeUtil utils = null;

	private TimeUtil(Context ctn) {
		this.context = ctn;
	}

	public static TimeUtil getInstance(Context ctn) {
		if (utils == null) {
			utils = new TimeUtil(ctn);
		}
		return utils;
	}

	/**
	 * 时间
	 * 
	 */
	public static class Timer {
		public String year;// 年
		public String mouth;// 月
		public String day;// 日
		public String hour;// 小时
		public String minute;// 分钟
		public String time;// hh:mm
		public String date;// yyyy-mm-dd
		public String week;// 星期
	}

	/**
	 * 获得是星期几
	 * 
	 * @param time
	 * @return
	 */
	public String getWeek(String time) {
		String Week = null;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(format.parse(time));
			String[] arrWeek = context.getResources().getStringArray(
					R.array.week);
			// `DAY_OF_WEEK` runs from 1 for Sunday to 7 for Saturday, so the resource array must
			// list Sunday first.
			Week = arrWeek[c.get(Calendar.DAY_OF_WEEK) - 1];
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (java.text.ParseException e) {
			e.printStackTrace();
		}
		// Stays null if the date cannot be parsed.
		return Week;
	}

	/**
	 * 根据用户输入的时间转换为unix时间戳
	 * 
	 * @param user_time
	 *            String(用户输入的日期时间)
	 * @return unix_time 时间戳
	 * 
	 */
	public long getTime(String user_time) {
		long re_time = 0;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date d = sdf.parse(user_time);
			// Milliseconds divided by 1000 give seconds; a parse failure leaves 0.
			re_time = d.getTime() / 1000;
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (java.text.ParseException e) {
			e.printStackTrace();
		}
		return re_time;
	}

	/**
	 * 将unix时间戳转换成时间
	 * 
	 * @param cc_time
	 * @return返回String类型
	 */
	public String getStrDateTime(long cc_time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Seconds times 1000 give the milliseconds `Date` expects.
		return sdf.format(new Date(cc_time * 1000L));
	}

	/**
	 * 将unix时间戳转换成日期
	 * 
	 * @param cc_time
	 * @return返回String类型
	 */
	public String getStrDate(long cc_time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(new Date(cc_time * 1000L));
	}

	/**
	 * 将unix时间戳转换成时间
	 * 
	 * @param cc_time
	 * @return返回String类型
	 */
	public String getStrTime(long cc_time) {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		return sdf.format(new Date(cc_time * 1000L));
	}

	/**
	 * 根据提醒类型获得需要触发事件的提醒时间
	 * 
	 * @param bean
	 * @return
	 */
	public long triggerAtTime(AlarmClockBean bean) {
		long l = 0;
		try {
			// The type string is parsed as a number. An unknown type or a non-numeric value leaves
			// 0. For example, time 10000 with type 2 gives 9100.
			switch (Integer.valueOf(bean.getEk_type())) {
			case 0:
				l = bean.getTime();
				break;
			case 1:// 5分钟
				l = bean.getTime() - 300;
				break;
			case 2:// 15分钟
				l = bean.getTime() - 900;
				break;
			case 3:// 30分钟
				l = bean.getTime() - 1800;
				break;
			case 4:// 1个小时
				l = bean.getTime() - 3600;
				break;
			case 5:// 2个小时
				l = bean.getTime() - 7200;
				break;
			case 6:// 1天
				l = bean.getTime() - 86400;
				break;
			case 7:// 2天
				l = bean.getTime() - 172800;
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return l;
	}
	/**
	 * 获取当前日期、星期和时间的各个部分
	 * 
	 * @return
	 */
	public Timer moveUpTime() {
		Timer timer=new Timer();
		try {
			// A single reading of the clock feeds both the date and the time parts so they agree.
			long time = System.currentTimeMillis()/ 1000;
			timer.date=getStrDate(time);
			timer.week=getWeek(timer.date);
			// "yyyy-MM-dd" splits into year, month and day.
			String[] str=timer.date.split("-");
			timer.year=str[0];
			timer.mouth=str[1];
			timer.day=str[2];
			
			timer.time=getStrTime(time);
			// "HH:mm" splits into hour and minute.
			str=timer.time.split(":");
			timer.hour=str[0];
			timer.minute=str[1];
		} catch (Exception e) {
			e.printStackTrace();
		}
		return timer;
	}

}
