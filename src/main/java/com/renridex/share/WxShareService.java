/*
 * Wraps the WeChat SDK's API object in one lazily created instance. Through it the app registers
 * with WeChat, checks that WeChat is installed, and shares a web page link whose title and
 * description are the same text, with an optional thumbnail.
 */
package com.renridex.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信接口对接功能类
 */
public class WxShareService {
	public static final String APP_ID = "YOUR_WX_APP_ID";	// 微信的APPID
	
	/**
	 * Public and static, so it can be reset from outside; Host.start clears it so each new
	 * application builds its API object again.
	 */
	public static WxShareService wxService = null;
	private IWXAPI api;
	
	private WxShareService(Context context){
		api = WXAPIFactory.createWXAPI(context, APP_ID, false);
	}
	
	public static WxShareService getInstance(Context context, Intent intent){
		if(wxService==null){
			// Built from the application context, so the kept instance does not hold on to the
			// calling activity.
			wxService = new WxShareService(context.getApplicationContext());
		}
		return wxService;
	}
	
	/**
	 * 将应用注册到微信
	 */
	public void registerApp(){
		api.registerApp(APP_ID);
	}
	
	/**
	 * 是否安装了微信
	 */
	public boolean isCheckInstall(){
		return api.isWXAppInstalled();
	}
	
	public void toWebpage(String text, int scene, String url){
		toWebpage(text, scene, url, null);
	}
	
	/**
	 * 以网页消息分享
	 * @param scene 0 微信好友，1 朋友圈
	 * @param thumb 缩略图，可为null
	 */
	public void toWebpage(String text, int scene, String url, Bitmap thumb){
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = text;
		msg.description = text;
		if(thumb != null){
			msg.setThumbImage(thumb);
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Appending the current milliseconds makes each request's transaction string distinct,
		// e.g. "webpage" followed by the clock value.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		// Only scene 1 selects the moments timeline; 0 and every other value share to a chat
		// session.
		req.scene = scene == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}
}
