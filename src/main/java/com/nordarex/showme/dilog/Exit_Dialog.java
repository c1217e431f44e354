/*
 * Shows a centred two-button confirmation dialog whose message and button labels come from the
 * constructor. The constructor inflates the layout, wires both buttons to onClick and sizes the
 * window from the host Activity's display, so the context must be an Activity. The left button
 * calls a listener registered through setDoClickListener, or finishes that Activity when none is
 * set, and either button closes the dialog.
 */
package com.nordarex.showme.dilog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordarex.showme.R;

public class Exit_Dialog extends Dialog implements android.view.View.OnClickListener {
	// 上下文对象
	private Context ctn = null;
	// 提示内容
	private TextView contentShow;
	// 确认
	private Button exitSure;
	// 取消
	private Button exitCancle;
	// 面板
	private LinearLayout mShareLayaout;
	private DoClickListener doClickListener;
	/**
	 * 退出对话框
	 *
	 * @param context 上下文对象
	 * @param title 对话框内容
	 */
	@SuppressWarnings("deprecation")
	public Exit_Dialog(Context context,String title,String leftbtnText,String rightbtnText) {
		super(context, R.style.menus_dialog_style);

		ctn = context;

		// 动态对话框样式
		View mMenuView = LayoutInflater.from(ctn).inflate(R.layout.exit_live, null);
		mShareLayaout = (LinearLayout) mMenuView.findViewById(R.id.exit_dialog_ll);

		// 对话框内容
		contentShow = (TextView) mMenuView.findViewById(R.id.exit_dialog_centent);
		contentShow.setText(title);
		// 确认按钮
		exitSure = (Button) mMenuView.findViewById(R.id.exit_dialog_sure);
		exitSure.setText(leftbtnText);
		exitSure.setOnClickListener(this);
		// 取消按钮
		exitCancle = (Button) mMenuView.findViewById(R.id.exit_dialog_cancle);
		exitCancle.setText(rightbtnText);
		exitCancle.setOnClickListener(this);

		setContentView(mMenuView);

		WindowManager.LayoutParams vLayoutParams = getWindow().getAttributes();
		WindowManager m = ((Activity) context).getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		// For a 1000-pixel-wide display the window is 700 wide and 700 * 10 / 17 = 411 high, since
		// integer division drops the remainder.
		vLayoutParams.width = (int) (d.getWidth() * 0.7); // 宽度为屏幕宽度的70%
		// 高度为宽度的10/17
		vLayoutParams.height = vLayoutParams.width * 10 / 17;
		getWindow().setAttributes(vLayoutParams);
	}
	
	public void setDoClickListener(DoClickListener doClickListener){
		this.doClickListener = doClickListener;
	}
	
	/**
	 * 确认按钮点击事件监听器
	 */
	public interface DoClickListener {
		void doClick();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 确认：无监听器时关闭当前Activity
		case R.id.exit_dialog_sure:
			// A set listener replaces the default finish, so a caller that sets one must close the
			// Activity itself if that is wanted.
			if(doClickListener != null){
				doClickListener.doClick();
			}else{
				((Activity)ctn).finish();
			}
			break;
		// 取消
		case R.id.exit_dialog_cancle:
			dismiss();
			break;
		default:
			break;
		}
		// Runs after every branch, so any click closes the dialog.
		dismiss();
	}

	// 触碰对话框之外时对对话框的影响
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int vCurY = (int) event.getY();

		if (mShareLayaout != null) {
			int vLayoutTop = mShareLayaout.getTop();
			int vLayoutBottom = mShareLayaout.getBottom();
			if (!mShareLayaout.isShown()) {
				// With the panel hidden, a touch more than 10 pixels past its top or bottom closes
				// the dialog; with it shown only the top edge counts, e.g. top 100 and touch y 105
				// gives 95 < 100 and dismisses.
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
