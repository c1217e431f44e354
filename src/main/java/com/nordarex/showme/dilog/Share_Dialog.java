/*
 * Offers sharing a live stream's release address either to a single contact or to a friends feed
 * through WxShareService. The constructor inflates the layout and sizes the window from the host
 * Activity's display. It also registers the app with the share service using that Activity's
 * intent, so the context must be an Activity. A click calls shareToWeixin with type 0 or 1, which
 * checks the address and install state, attaches an optional thumbnail and the text from
 * setLiveContent, then sends a web page share.
 */
package com.nordarex.showme.dilog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordarex.live.util.LiveVideo;
import com.nordarex.showme.R;
import com.renridex.share.WxShareService;
import com.nordarex.showme.util.ImageCompress;

public class Share_Dialog extends Dialog implements android.view.View.OnClickListener {
	// 上下文对象
	private Context ctn = null;
	// 标题
	private TextView titleShow;
	// 关闭Dlg
	private ImageView closeDlg;
	// 微信分享
	private RelativeLayout shareWeixin;
	// 朋友圈分享
	private RelativeLayout shareFriend;
	// 面板
	private LinearLayout mShareLayaout;
	// 微信服务
	private WxShareService wxService = null;

	/**
	 * May be null; shareToWeixin then shows a toast instead of sharing.
	 */
	private LiveVideo mLvLiveVideo;
	
	private ShareListener mShareListener;
	
	/**
	 * 分享对话框
	 *
	 * @param context 上下文对象
	 * @param title 对话框标题
	 */
	@SuppressWarnings("deprecation")
	public Share_Dialog(Context context,String title,LiveVideo lvLiveVideo) {
		super(context, R.style.menus_dialog_style);

		ctn = context;

		this.mLvLiveVideo = lvLiveVideo;
		// 动态对话框样式
		View mMenuView = LayoutInflater.from(ctn).inflate(R.layout.weixin_share, null);
		mShareLayaout = (LinearLayout) mMenuView.findViewById(R.id.share_llayout);
		
		titleShow = (TextView) mMenuView.findViewById(R.id.weixinShare_title);
		titleShow.setText(title);
		closeDlg = (ImageView) mMenuView.findViewById(R.id.weixinShare_cancle_img);
		closeDlg.setOnClickListener(this);
		shareWeixin = (RelativeLayout) mMenuView.findViewById(R.id.share_weixin);
		shareWeixin.setOnClickListener(this);
		shareFriend = (RelativeLayout) mMenuView.findViewById(R.id.share_friend);
		shareFriend.setOnClickListener(this);

		setContentView(mMenuView);

		WindowManager.LayoutParams vLayoutParams = getWindow().getAttributes();
		WindowManager m = ((Activity) context).getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		vLayoutParams.width = (int) (d.getWidth() * 0.7); // 宽度为屏幕宽度的70%
		// 高度为宽度的10/17
		vLayoutParams.height = vLayoutParams.width * 10 / 17;
		getWindow().setAttributes(vLayoutParams);

		// 微信分享
		this.wxService = WxShareService.getInstance(context, ((Activity) context).getIntent());
		this.wxService.registerApp();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 关闭
		case R.id.weixinShare_cancle_img:
			dismiss();
			break;
		// 微信好友
		case R.id.share_weixin:
			shareToWeixin(0);
			// The completion callback depends only on the listener being set and the service
			// reporting installed, not on whether shareToWeixin sent anything, so an empty release
			// address still triggers it.
			if(mShareListener != null && wxService.isCheckInstall()){
				mShareListener.shareComplete();
			}
			break;
		// 朋友圈
		case R.id.share_friend:
			shareToWeixin(1);
			if(mShareListener != null && wxService.isCheckInstall()){
				mShareListener.shareComplete();
			}
			break;
		
		default:
			break;
		}
		dismiss();
	}
	
	public void setmShareListener(ShareListener mShareListener) {
		this.mShareListener = mShareListener;
	}


	/**
	 * 分享完成监听器
	 */
	public interface ShareListener {
		void shareComplete();
	}

	// 触碰对话框之外时对对话框的影响
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int vCurY = (int) event.getY();

		if (mShareLayaout != null) {
			int vLayoutTop = mShareLayaout.getTop();
			int vLayoutBottom = mShareLayaout.getBottom();
			if (!mShareLayaout.isShown()) {
				if (vCurY - 10 < vLayoutTop || vCurY + 10 > vLayoutBottom) {
					dismiss();
				}
			} else {
				if (vCurY - 10 < vLayoutTop) {
					dismiss();
				}
			}

		}
		return super.onTouchEvent(event);
	}
	
	public void shareToWeixin(int type) {
		// Checks run in order: missing video or empty release address first, then install state;
		// either failure shows a long toast and returns without sharing.
		if (mLvLiveVideo == null
				|| mLvLiveVideo.getReleaseAddr().equals("")) {
			Toast.makeText(ctn, "直播地址不存在", Toast.LENGTH_LONG).show();
			return;
		}
		if (!wxService.isCheckInstall()) {
			Toast.makeText(ctn, R.string.wx_notInstall, Toast.LENGTH_LONG).show();
			return;
		}
        // A non-empty local image path is decoded into a thumbnail; otherwise the page is shared
        // with a null bitmap.
        if(mLvLiveVideo.getNativaImagePath() != null && !mLvLiveVideo.getNativaImagePath().equals("") ){
        	Bitmap bm = ImageCompress.getBitmapByPh(mLvLiveVideo.getNativaImagePath());
	        wxService.toWebpage(setLiveContent(), type, mLvLiveVideo.getReleaseAddr(),bm);
	
		}else{
			wxService.toWebpage(setLiveContent(), type, mLvLiveVideo.getReleaseAddr(),null);
		}
		dismiss();
	}
	
	/**
	 * Returns an empty string for a null video, a sentence embedding the booked time when one is
	 * set, and otherwise the plain share text resource.
	 */
	private String setLiveContent() {
		String content = "";
		if (mLvLiveVideo == null) {
			content = "";
		} else {
			//预约好了
			if(mLvLiveVideo.getYuyueTime() != null && !mLvLiveVideo.getYuyueTime().equals("")){
				content = "我在" + mLvLiveVideo.getYuyueTime() + "预约了一个直播，" + ctn.getString(R.string.share_yuyue_my_live);
			}else{
				content = ctn.getString(R.string.share_my_live);
			}
		}
		return content;
	}

}
