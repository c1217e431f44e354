/*
 * Shows a portrait screen with an editable stream address already filled in; pressing the play
 * button wraps the current text in a Video and opens MobilePlayActivity with it.
 */
package com.nordarex.liveplayer;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.nordarex.renridex.base.MobilePlayActivity;
import com.nordarex.renridex.entity.Video;

public class LivePlayerActivity extends Activity {

	private EditText edit;
	private Button btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.live_player);
		// Fixes this screen to portrait no matter how the device is held.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		edit = (EditText) findViewById(R.id.edit);
		// The default address can be edited before playing; whatever text is present at click time
		// is used.
		edit.setText("rtmp://live.hkstv.hk.lxdns.com/live/hks");
		btn = (Button) findViewById(R.id.playbtn);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Video video = new Video();
				video.setPlayAddress(edit.getText().toString());
				Intent intent = new Intent(LivePlayerActivity.this, MobilePlayActivity.class);
				Bundle bundle = new Bundle();
				// MobilePlayActivity reads the Video under the key "video", so this key must match
				// on both sides.
				bundle.putSerializable("video", video);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

}
