/*
 * Holds one serializable record made of a long time value and eight string fields for type, time,
 * address, title, content, date-time, week and date. Each field is reached only through its own
 * getter and setter, and none is checked or derived from another.
 */
package com.nordarex.showme.bean;

import java.io.Serializable;

public class AlarmClockBean implements Serializable{
	/**
	 * Fixed at 1 so Java serialization accepts previously written instances as long as the field
	 * layout stays compatible.
	 */
	private static final long serialVersionUID = 1L;
	private long time;
	private String ek_type;
	private String ek_time;
	private String ek_address;
	private String ek_title;
	private String ek_content;
	private String ek_date_time; // 设置时间
	private String ek_week; // 设置星期
	private String ek_date;
	
	public AlarmClockBean(){
		
	}
	
	/**
	 * Sets only the type and time; every other string field stays null until its setter runs.
	 */
	public AlarmClockBean(String type ,long mtime){
		this.time = mtime;
		this.ek_type = type;
	}
	
	public String getEk_week() {
		return ek_week;
	}
	public void setEk_week(String ek_week) {
		this.ek_week = ek_week;
	}
	public String getEk_date() {
		return ek_date;
	}
	public void setEk_date(String ek_date) {
		this.ek_date = ek_date;
	}
	public String getEk_date_time() {
		return ek_date_time;
	}
	public void setEk_date_time(String ek_date_time) {
		this.ek_date_time = ek_date_time;
	}
	public String getEk_title() {
		return ek_title;
	}
	public void setEk_title(String ek_title) {
		this.ek_title = ek_title;
	}
	public String getEk_content() {
		return ek_content;
	}
	public void setEk_content(String ek_content) {
		this.ek_content = ek_content;
	}
	public String getEk_time() {
		return ek_time;
	}
	public void setEk_time(String ek_time) {
		this.ek_time = ek_time;
	}
	public String getEk_type() {
		return ek_type;
	}
	public void setEk_type(String ek_type) {
		this.ek_type = ek_type;
	}
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}

	public String getEk_address() {
		return ek_address;
	}

	public void setEk_address(String ek_address) {
		this.ek_address = ek_address;
	}
}
