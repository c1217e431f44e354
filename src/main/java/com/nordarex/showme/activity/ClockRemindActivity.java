/*
 * Shows a reminder for a booked live: a fixed title, the booked live's name and time when the
 * intent carries them, and a button that closes the screen.
 */
package com.nordarex.showme.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.nordarex.live.util.LiveVideo;
import com.nordarex.showme.R;

/**
 * 预约直播的闹钟提醒界面，由ClockManager设置的闹钟打开
 */
public class ClockRemindActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clock_remind_view);
		// The LiveVideo arrives serialized under the "Bean" extra. If it is absent, the name and
		// time views keep whatever text the layout gives them.
		LiveVideo yuyueVideo = (LiveVideo) getIntent().getSerializableExtra("Bean");
		((TextView) findViewById(R.id.clock_title_txt)).setText(R.string.clock_tips);
		if (yuyueVideo != null) {
			((TextView) findViewById(R.id.content_txt)).setText(yuyueVideo.getLiveName());
			((TextView) findViewById(R.id.time_txt)).setText(yuyueVideo.getYuyueTime());
		}
		((Button) findViewById(R.id.clock_sure_btn)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
