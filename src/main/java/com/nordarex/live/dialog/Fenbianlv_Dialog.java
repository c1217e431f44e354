/*
 * Shows three resolution choices taken from the CameraPreferences singleton and reports the one
 * the user taps. show(boolean) must be used to open it so the entry matching the current
 * resolution is highlighted first; a tap on an entry then either just closes the dialog (same
 * resolution) or passes the new resolution string to the registered listener and closes it. The
 * dialog does not store the choice itself, so the listener is expected to apply it. The
 * constructor casts its context to Activity, so it must be built from an Activity.
 */
package com.nordarex.live.dialog;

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

import com.nordarex.live.R;
import com.nordarex.live.util.CameraPreferences;

/** 分辨率选择对话框 */
public class Fenbianlv_Dialog extends Dialog implements View.OnClickListener
{
	/**
	 * Root layout whose top and bottom edges onTouchEvent uses to decide whether a touch falls
	 * outside the content.
	 */
	private LinearLayout mShareLayaout;	// Dialog容器
	private Context ctn = null;			// 上下文
	private CameraPreferences cameraPreferences;
	/**
	 * Optional; stays null until setChangeFenbianlvListener is called, in which case a changed
	 * choice only closes the dialog.
	 */
	private ChangeFenbianlvListener changeFenbianlvListener;
	/**
	 * Entries 1, 2 and 3 map to indexes 0, 1 and 2 of CameraPreferences.getResolutions() in both
	 * onClick and show(boolean).
	 */
	private TextView fenbianlv_tv1, fenbianlv_tv2, fenbianlv_tv3;
	private ImageView fenbianlv_cancle_img;	
	
	public Fenbianlv_Dialog(Context context)
	{
		super(context, R.style.menus_dialog_style);	// 引入定义风格文件
		this.ctn = context;
		
		cameraPreferences = CameraPreferences.getInstance(ctn);
		
		View vContent = LayoutInflater.from(ctn).inflate(R.layout.fenbianlv, null);
		mShareLayaout = (LinearLayout) vContent.findViewById(R.id.fenbianlv_ll);
		fenbianlv_cancle_img = (ImageView) vContent.findViewById(R.id.fenbianlv_cancle_img);
		fenbianlv_cancle_img.setOnClickListener(this);
		
		fenbianlv_tv1 = (TextView) vContent.findViewById(R.id.fenbianlv_tv1);
		fenbianlv_tv1.setOnClickListener(this);
		fenbianlv_tv2 = (TextView) vContent.findViewById(R.id.fenbianlv_tv2);
		fenbianlv_tv2.setOnClickListener(this);
		fenbianlv_tv3 = (TextView) vContent.findViewById(R.id.fenbianlv_tv3);
		fenbianlv_tv3.setOnClickListener(this);
		
		setContentView(vContent);
		
		
		// Width is 70% of the display width and height keeps a 17:10 ratio with integer division,
		// e.g. a 1080 px display gives width 756 and height 756*10/17 = 444.
		WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
		Display d = ((Activity) context).getWindowManager().getDefaultDisplay();
		Log.e("LIVE", "wid:" + d.getWidth() + ",height:" + d.getHeight());
		p.width = (int) (d.getWidth() * 0.7);
		p.height = p.width *10/17;
		getWindow().setAttributes(p);
	}
	
	
	/** 设置分辨率切换监听 */
	public void setChangeFenbianlvListener(ChangeFenbianlvListener listener)
	{
		this.changeFenbianlvListener = listener;
	}
	
	/** 自定義接口 */
	public interface ChangeFenbianlvListener
	{
		/**
		 * Receives the full resolution string, e.g. "(高)1280*720*15*350", which
		 * CameraPreferences.setCurrentResolution can parse.
		 */
		public void changeFenbianlv(String rs);
	}
	
	
	/** 选择分辨率 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// 取消对话框
		case R.id.fenbianlv_cancle_img:
			dismiss();
			break;
		case R.id.fenbianlv_tv1:			
			// Choosing the resolution already in use closes the dialog without calling the
			// listener, so no needless change happens.
			if(cameraPreferences.getCurrentResolution().equals(cameraPreferences.getResolutions()[0])){
				dismiss();
				return;
			}
			if(changeFenbianlvListener != null){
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
		
		default:
			break;
		}		
		// Reached after any handled or unknown view id, so every tap that does not return early
		// closes the dialog.
		dismiss();
	}

	/**
	 * Paints the entry equal to the current resolution with the chosen background and red text and
	 * the other two with the plain background and black text. If the current string matches none
	 * of the three, the colours from the last call stay as they were.
	 */
	public void show(boolean islive) {
		if(cameraPreferences.getCurrentResolution().equals(cameraPreferences.getResolutions()[0])){
			fenbianlv_tv1.setBackgroundDrawable(ctn.getResources().getDrawable(R.drawable.fenbianlv_choosed));
			fenbianlv_tv2.setBackgroundDrawable(ctn.getResources().getDrawable(R.drawable.box_middle_bg_xml));
			fenbianlv_tv3.setBackgroundDrawable(ctn.getResources().getDrawable(R.drawable.box_middle_bg_xml));
			
			fenbianlv_tv1.setTextColor(ctn.getResources().getColor(R.color.yuyue_red));
			fenbianlv_tv2.setTextColor(ctn.getResources().getColor(R.color.black));
			fenbianlv_tv3.setTextColor(ctn.getResources().getColor(R.color.black));
		}else if(cameraPreferences.getCurrentResolution().equals(cameraPreferences.getResolutions()[1])){
			fenbianlv_tv1.setBackgroundDrawable(ctn.getResources().getDrawable(R.drawable.box_middle_bg_xml));
			fenbianlv_tv2.setBackgroundDrawable(ctn.getResources().getDrawable(R.drawable.fenbianlv_choosed));
			fenbianlv_tv3.setBackgroundDrawable(ctn.getResources().getDrawable(R.drawable.box_middle_bg_xml));
			
			fenbianlv_tv1.setTextColor(ctn.getResources().getColor(R.color.black));
			fenbianlv_tv2.setTextColor(ctn.getResources().getColor(R.color.yuyue_red));
			fenbianlv_tv3.setTextColor(ctn.getResources().getColor(R.color.black));
		}else if(cameraPreferences.getCurrentResolution().equals(cameraPreferences.getResolutions()[2])){
			fenbianlv_tv1.setBackgroundDrawable(ctn.getResources().getDrawable(R.drawable.box_middle_bg_xml));
			fenbianlv_tv2.setBackgroundDrawable(ctn.getResources().getDrawable(R.drawable.box_middle_bg_xml));
			fenbianlv_tv3.setBackgroundDrawable(ctn.getResources().getDrawable(R.drawable.fenbianlv_choosed));
			
			fenbianlv_tv1.setTextColor(ctn.getResources().getColor(R.color.black));
			fenbianlv_tv2.setTextColor(ctn.getResources().getColor(R.color.black));
			fenbianlv_tv3.setTextColor(ctn.getResources().getColor(R.color.yuyue_red));
		}
		show();
	}
	
	@Override
	public void show()
	{
		super.show();
	}

	/**
	 * 触摸确定是否取消对话框
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int y = (int) event.getY();			// 获取点击的Y坐标
		if (mShareLayaout != null) {
			// The 10 px slack means a touch just inside the top edge also closes the dialog, e.g.
			// top 200 and y 205 gives 195 < 200.
			int top = mShareLayaout.getTop();	// 获取对话框顶部坐标, 用于判断点击位置
			int bottom = mShareLayaout.getBottom();
			// When the layout is not shown, touches near the bottom edge also close the dialog,
			// not only those near the top.
			if (!mShareLayaout.isShown()) {
				if (y - 10 < top || y + 10 > bottom) {
					dismiss();
				}
			} else {
				// 如果触摸的位置小于对话框上方的坐标, 则退出, 否则不退出
				if (y - 10 < top) {
					dismiss();
				}
			}
		}
		// The event is always passed on, whether or not the dialog was closed.
		return super.onTouchEvent(event);
	}
}
