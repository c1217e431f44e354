package com.renridex.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.nordarex.live.R;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 * QQ接口对接功能类
 */
public class QQShareService {
	public static final String APP_ID = "YOUR_QQ_APP_ID";	// 腾讯QQ的APPID
	
	public static QQShareService qqService = null;
	public static Context context = null;
	private Tencent api = Tencent.createInstance(APP_ID, context);
	
	private QQShareService(){
		
	}
	
	public static QQShareService getInstance(Context context1, Intent intent){
		// The context must be set before construction because the api field initializer reads
		// it; each later call replaces it with the caller's, and the intent is ignored.
		context = context1;
		if(qqService==null){
			qqService = new QQShareService();
		}
		
		return qqService;
	}
	
	/**
	 * 将直播地址发送至qq
	 * @param url 直播地址
	 * @param imiurl 图片地址
	 */
	public void toShareQQmsg(String url, String imiurl){
		// A valid session is logged out first, and the share then runs without one.
		if(api.isSessionValid()){
			Log.e("LIVE", "QQ");
			api.logout(context);
			toShareQQmsg(url, imiurl);
		}else{
			Bundle bundle = new Bundle();
			bundle.putInt("req_type", 1);
			bundle.putString("title",context.getString(R.string.about_yz));//标题
			bundle.putString("summary", context.getString(R.string.share_my_live));//摘要
			bundle.putString("targetUrl", url );
			bundle.putString("imageUrl", imiurl);
			bundle.putString("appName",context.getString(R.string.app_name));
			// The last context passed to getInstance must be an Activity for this cast to
			// succeed.
			api.shareToQQ((Activity) context, bundle, new BaseUiListener());
		}
	}
	
	
	private class BaseUiListener implements IUiListener {
		@Override
		public void onComplete(Object response) {
			
		}
		

		@Override
		public void onError(UiError e) {
		
		}

		@Override
		public void onCancel() {
			
			
		}
	}

}
