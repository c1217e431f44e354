/*
 * Plays one video full screen. It shows a layout holding a NordarexPlayView, keeps the screen on,
 * builds the Video from the launching intent, and starts playback in onCreate. A data URI on the
 * intent takes priority, and only when there is none is a serialized Video read from the "video"
 * extra. Each lifecycle callback is passed to the play view after the superclass call.
 */
package com.nordarex.renridex.base;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.nordarex.liveplayer.R;
import com.nordarex.renridex.entity.Video;

import nativeInterface.NordarexPlayView;

public class MobilePlayActivity extends Activity {
	
	private Video video;//播放video
	private Uri uri;//播放地址
	private NordarexPlayView smpv;//"播放窗口"
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.land_porit);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// init must run before the video is handed over, because smpv is only looked up there.
		init();
		getIntentUrl();
		
		
		smpv.setVideoPlay(video);
		smpv.startPlay();
	}
	/**
	 * 控件初始化
	 */
	private void init() {
		smpv=(NordarexPlayView) findViewById(R.id.landPorit_playview);
	}
	/**
	 * 获取intent传过来的url或video对象
	 */
	private void getIntentUrl() {
		Intent intent=getIntent();
		uri=intent.getData();
		if(uri!=null){
			String uriScheme= uri.getScheme();
			//如果打开本地视频文件
			Log.e("UI", "uriScheme="+uriScheme);
			// A file scheme marks the video as local. Any other scheme is treated as a network
			// source, and in both cases the whole URI string becomes the play address.
			if(uriScheme.equals("file")){
				
				video=new Video();
				video.setPlayAddress(uri.toString());
				video.setNative_video(true);
			}else{
				//打开网络视频文件
				video=new Video();
				video.setPlayAddress(uri.toString());
				video.setNative_video(false);

			}
		}else{
			video=(Video)intent.getExtras().getSerializable("video");
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		smpv.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
		smpv.onPause();
	}
	@Override
	protected void onStop() {
		super.onStop();
		smpv.onStop();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		smpv.onDestroy();

	}
	
}
