/*
 * Rotates an image view against the phone's orientation, either at once or with a 300 ms
 * animation.
 */
package com.nordarex.live.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 随手机方向旋转的图片按钮
 */
public class RotateView extends ImageView {
	private static final int ANIMATION_DURATION = 300;// 旋转动画时长(ms)

	public RotateView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 按手机所处的象限旋转图片，与LiveActivity.setViewRotation转动面板的方向相同：90与270互换
	 */
	public void setOrientation(int degree, boolean animation) {
		// Mirrors the degree into the range 0 to 359. For example, 90 gives 270, 270 gives 90, and
		// 0 gives 360 % 360 = 0.
		int target = (360 - degree) % 360;
		if (animation) {
			animate().rotation(target).setDuration(ANIMATION_DURATION).start();
		} else {
			setRotation(target);
		}
	}
}
