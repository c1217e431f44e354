/*
 * Presents three resolution choices read from the CameraPreferences singleton and reports a newly
 * picked one to a listener. The constructor inflates the layout, wires the close icon and three
 * text options to onClick, and sizes the window from the host Activity's display, so the context
 * must be an Activity. Callers open it with show(boolean), which first highlights the option equal
 * to the current resolution. onClick then either closes on the already-active option or passes the
 * chosen value to the listener from setChangeFenbianlvListener before closing. The preference list
 * must hold at least three resolutions, since indices 0 to 2 are read directly.
 */
package com.nordarex.showme.dilog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordarex.live.util.CameraPreferences;
import com.nordarex.showme.R;

public class Fenbianlv_Dialog extends Dialog implements android.view.View.OnClickListener {

	// 上下文对象
	private Context ctn = null;
	// 面板
	private LinearLayout mShareLayaout;
	/**
	 * Receives the resolution string the user picked; may stay null, in which case a pick just
	 * closes the dialog.
	 */
	private ChangeFenbianlvListener changeFenbianlvListener;
	// 关闭
	private ImageView fenbianlv_cancle_img;
	// 分辨率1
	private TextView fenbianlv_tv1;
	// 分辨率2
	private TextView fenbianlv_tv2;
	// 分辨率3
	private TextView fenbianlv_tv3;
	
	/**
	 * Source of both the resolution list and the current resolution used for highlighting and for
	 * skipping unchanged picks.
	 */
	private CameraPreferences cameraPreferences;
	
	/**
	 * 分辨率对话框
	 *
	 * @param context 上下文对象
	 */
	@SuppressWarnings({ "deprecation", "unused" })
	public Fenbianlv_Dialog(Context context) {
		super(context, R.style.menus_dialog_style);

		ctn = context;
		
		cameraPreferences = CameraPreferences.getInstance(context);
		// 动态对话框样式
		View mMenuView = LayoutInflater.from(ctn).inflate(R.layout.fenbianlv, null);
		mShareLayaout = (LinearLayout) mMenuView.findViewById(R.id.fenbianlv_ll);
		fenbianlv_cancle_img = (ImageView) mMenuView.findViewById(R.id.fenbianlv_cancle_img);
		fenbianlv_cancle_img.setOnClickListener(this);
		fenbianlv_tv1 = (TextView) mMenuView.findViewById(R.id.fenbianlv_tv1);
		fenbianlv_tv1.setOnClickListener(this);
		fenbianlv_tv2 = (TextView) mMenuView.findViewById(R.id.fenbianlv_tv2);
		fenbianlv_tv2.setOnClickListener(this);
		fenbianlv_tv3 = (TextView) mMenuView.findViewById(R.id.fenbianlv_tv3);
		fenbianlv_tv3.setOnClickListener(this);
		setContentView(mMenuView);

		WindowManager.LayoutParams vLayoutParams = getWindow().getAttributes();
		WindowManager m = ((Activity) context).getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		Log.e("LIVE", "wid:"+d.getWidth()+",height:"+d.getHeight());
		// Same sizing as the other dialogs: a 1000-pixel-wide display gives a 700 by 411 window,
		// since 7000 / 17 truncates to 411.
		vLayoutParams.width = (int) (d.getWidth() * 0.7); // 宽度为屏幕宽度的70%
		// 高度为宽度的10/17
		vLayoutParams.height = vLayoutParams.width * 10 / 17;
		getWindow().setAttributes(vLayoutParams);
	}
	
	/**
	 * 改变分辨率接口
	 * @param doClickListener
	 */
	public void setChangeFenbianlvListener(ChangeFenbianlvListener doClickListener){
		this.changeFenbianlvListener = doClickListener;
	}
	
	/**
	 * 分辨率改变监听器
	 */
	public interface ChangeFenbianlvListener {
		/**
		 * Called with one entry of the preference resolution list, never with the one already
		 * current.
		 */
		void changeFenbianlv(String resolution);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//关闭
		case R.id.fenbianlv_cancle_img:
			dismiss();
			break;
		case R.id.fenbianlv_tv1:
			// Picking the resolution already in use skips the listener entirely and only closes
			// the dialog.
			if(cameraPreferences.getCurrentResolution().equals(cameraPreferences.getResolutions()[0])){
				dismiss();
				return;
			}
			if(changeFenbianlvListener != null){
				// The value is read again through CameraPreferences.getInstance rather than the
				// cached field, then passed on before the shared dismiss below.
				changeFenbianlvListener.changeFenbianlv(CameraPreferences.getInstance(ctn).getResolutions()[0]);
			}
			break;
		case R.id.fenbianlv_tv2:
			if(cameraPreferences.getCurrentResolution().equals(cameraPreferences.getResolutions()[1])){
				dismiss();
				return;
			}
			if(changeFenbianlvListener != null){
				changeFenbianlvListener.changeFenbianlv(CameraPreferences.getInstance(ctn).getResolutions()[1]);
			}
			break;
		case R.id.fenbianlv_tv3:
			if(cameraPreferences.getCurrentResolution().equals(cameraPreferences.getResolutions()[2])){
				dismiss();
				return;
			}
			if(changeFenbianlvListener != null){
				changeFenbianlvListener.changeFenbianlv(CameraPreferences.getInstance(ctn).getResolutions()[2]);
			}
			break;
		}
		// Reached after the close icon or any changed pick, so the dialog closes once a handled
		// view is clicked.
		dismiss();
	}

	//显示dialog，表明直播对话框或者预览对话框
	public void show(boolean live){
		// Live mode paints unselected options in LightGrey text, preview mode in black. In both
		// modes the current resolution gets the chosen background and yuyue_red text, and the
		// other two get the plain middle background.
		if(live){
			if(cameraPreferences.getCurrentResolution().equals(cameraPreferences.getResolutions()[0])){
				fenbianlv_tv1.setBackgroundDrawable(ctn.getResources().getDrawable(R.drawable.fenbianlv_choosed));
				fenbianlv_tv2.setBackgroundDrawable(ctn.getResources().getDrawable(R.drawable.box_middle_bg_xml));
				fenbianlv_tv3.setBackgroundDrawable(ctn.getResources().getDrawable(R.drawable.box_middle_bg_xml));
				fenbianlv_tv1.setTextColor(ctn.getResources().getColor(R.color.yuyue_red));
				fenbianlv_tv2.setTextColor(ctn.getResources().getColor(R.color.LightGrey));
				fenbianlv_tv3.setTextColor(ctn.getResources().getColor(R.color.LightGrey));
			}else
			if(cameraPreferences.getCurrentResolution().equals(cameraPreferences.getResolutions()[1])){
				fenbianlv_tv1.setBackgroundDrawable(ctn.getResources().getDrawable(R.drawable.box_middle_bg_xml));
				fenbianlv_tv2.setBackgroundDrawable(ctn.getResources().getDrawable(R.drawable.fenbianlv_choosed));
				fenbianlv_tv3.setBackgroundDrawable(ctn.getResources().getDrawable(R.drawable.box_middle_bg_xml));
				fenbianlv_tv1.setTextColor(ctn.getResources().getColor(R.color.LightGrey));
				fenbianlv_tv2.setTextColor(ctn.getResources().getColor(R.color.yuyue_red));
				fenbianlv_tv3.setTextColor(ctn.getResources().getColor(R.color.LightGrey));
			}else
			if(cameraPreferences.getCurrentResolution().equals(cameraPreferences.getResolutions()[2])){
				fenbianlv_tv1.setBackgroundDrawable(ctn.getResources().getDrawable(R.drawable.box_middle_bg_xml));
				fenbianlv_tv2.setBackgroundDrawable(ctn.getResources().getDrawable(R.drawable.box_middle_bg_xml));
				fenbianlv_tv3.setBackgroundDrawable(ctn.getResources().getDrawable(R.drawable.fenbianlv_choosed));
				fenbianlv_tv1.setTextColor(ctn.getResources().getColor(R.color.LightGrey));
				fenbianlv_tv2.setTextColor(ctn.getResources().getColor(R.color.LightGrey));
				fenbianlv_tv3.setTextColor(ctn.getResources().getColor(R.color.yuyue_red));
			}
		}else{
			// If the current resolution matches none of the first three entries, no branch runs
			// and the options keep whatever styling they had before.
			if(cameraPreferences.getCurrentResolution().equals(cameraPreferences.getResolutions()[0])){
				fenbianlv_tv1.setBackgroundDrawable(ctn.getResources().getDrawable(R.drawable.fenbianlv_choosed));
				fenbianlv_tv2.setBackgroundDrawable(ctn.getResources().getDrawable(R.drawable.box_middle_bg_xml));
				fenbianlv_tv3.setBackgroundDrawable(ctn.getResources().getDrawable(R.drawable.box_middle_bg_xml));
				fenbianlv_tv1.setTextColor(ctn.getResources().getColor(R.color.yuyue_red));
				fenbianlv_tv2.setTextColor(ctn.getResources().getColor(R.color.black));
				fenbianlv_tv3.setTextColor(ctn.getResources().getColor(R.color.black));
			}else
			if(cameraPreferences.getCurrentResolution().equals(cameraPreferences.getResolutions()[1])){
				fenbianlv_tv1.setBackgroundDrawable(ctn.getResources().getDrawable(R.drawable.box_middle_bg_xml));
				fenbianlv_tv2.setBackgroundDrawable(ctn.getResources().getDrawable(R.drawable.fenbianlv_choosed));
				fenbianlv_tv3.setBackgroundDrawable(ctn.getResources().getDrawable(R.drawable.box_middle_bg_xml));
				fenbianlv_tv1.setTextColor(ctn.getResources().getColor(R.color.black));
				fenbianlv_tv2.setTextColor(ctn.getResources().getColor(R.color.yuyue_red));
				fenbianlv_tv3.setTextColor(ctn.getResources().getColor(R.color.black));
			}else
			if(cameraPreferences.getCurrentResolution().equals(cameraPreferences.getResolutions()[2])){
				fenbianlv_tv1.setBackgroundDrawable(ctn.getResources().getDrawable(R.drawable.box_middle_bg_xml));
				fenbianlv_tv2.setBackgroundDrawable(ctn.getResources().getDrawable(R.drawable.box_middle_bg_xml));
				fenbianlv_tv3.setBackgroundDrawable(ctn.getResources().getDrawable(R.drawable.fenbianlv_choosed));
				fenbianlv_tv1.setTextColor(ctn.getResources().getColor(R.color.black));
				fenbianlv_tv2.setTextColor(ctn.getResources().getColor(R.color.black));
				fenbianlv_tv3.setTextColor(ctn.getResources().getColor(R.color.yuyue_red));
			}
		}
		// Styling is applied before the window appears, so the highlight is correct on first draw.
		show();
	}
	
	//显示dialog
	@Override
	public void show() {
		// Plain show skips the highlighting done in show(boolean), so the options keep their last
		// or layout-default styling.
		super.show();
	}

	// 触碰对话框之外时对对话框的影响
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int vCurY = (int) event.getY();

		if (mShareLayaout != null) {
			int vLayoutTop = mShareLayaout.getTop();
			int vLayoutBottom = mShareLayaout.getBottom();
			if (!mShareLayaout.isShown()) {
				// Same outside-touch rule as the other dialogs: a hidden panel dismisses beyond 10
				// pixels past either edge, a shown panel only above the top, e.g. top 100 and y
				// 105 dismisses because 95 < 100.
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

}
