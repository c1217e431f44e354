/*
 * Runs a portrait live-streaming camera screen. It hands the CameraSurfaceView to the
 * CameraPreviewInterface singleton, starts pushing to the selected LiveVideo's push address when
 * the start button is tapped, and waits for onInfo callbacks to decide whether the stream is
 * really live. A confirmed connection plays a 3-2-1 countdown driven by mHandler messages. After
 * it, startLivebackground swaps the controls and starts self-repeating elapsed-time, upload-speed
 * and viewer-count messages. The flags isLiving and preparedStart are shared by the start button,
 * onInfo, onStop, the share callback and the connectivity receiver, and every stop path clears
 * them.
 */
package com.nordarex.showme.activity.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.AlphaAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordarex.live.util.CameraPreferences;
import com.nordarex.live.util.LiveVideo;
import com.nordarex.showme.R;
import com.nordarex.showme.dilog.Exit_Dialog;
import com.nordarex.showme.dilog.Fenbianlv_Dialog;
import com.nordarex.showme.dilog.Fenbianlv_Dialog.ChangeFenbianlvListener;
import com.nordarex.showme.dilog.Share_Dialog;
import com.nordarex.showme.dilog.Share_Dialog.ShareListener;
import com.nordarex.showme.util.ClockManager;
import com.nordarex.showme.util.PeopleCount;
import com.nordarex.showme.util.PeopleCount.SendMessage;

import nativeInterface.CameraPreviewInterface;
import nativeInterface.CameraPreviewInterface.NetInfoListener;
import nativeInterface.CameraPreviewInterface.SwitchCameraListener;
import nativeInterface.CameraSurfaceView;

/**
 * Implements NetInfoListener so that the native preview layer reports connection results to
 * onInfo.
 */
public class StartLiveAct extends Activity implements NetInfoListener{

	/**
	 * isLiving becomes true only when onInfo gets NOTIFY_CONNECT_OK while a start is pending, and
	 * every change to it is copied into CameraPreferences. preparedStart marks a start request
	 * that is waiting for that result; start taps are ignored while it is set.
	 */
	private boolean isLiving = false;
	private boolean preparedStart = false;

	private TextView startlive_showtime,living_people_cout,live_upload;
	private TextView startlive_time_show; // 显示电量百分比
	private ImageView startlive_exitlive, startlive_openlight,
			startlive_changeCamera, startlive_start, startlive_voice,
			startlive_setup, startlive_share,
			startlive_hintControl;
	private ImageView tips_1, tips_2, tips_3, tips_4;
	private CheckBox tips_checkBox;
	private TextView tips_text;
	private LinearLayout startlive_control_ll;
	private LinearLayout startlive_contain_start;
	private RelativeLayout startlive_hide_control_rl;
	private RelativeLayout relativelayout_bg;
	private CameraSurfaceView surfaceView;
	
	/**
	 * Elapsed live time in milliseconds. Each START_R_TIME tick adds 1000, and initTime sets it
	 * back to 0.
	 */
	private int time = 0;
	private AlphaAnimation animation;
	private FrameLayout startlive_animation_fl;
	private ImageView startlive_animation_img;

	private boolean fromYuyue = false; // 是不是预约
	
	/**
	 * Countdown step for START_ANIMATION. It starts at 3 and is set back to 3 when the countdown
	 * ends or is cancelled.
	 */
	private int tag = 3;

	private int ScreenHeight = 0;
	private int ScreenWidth = 0;
	/**
	 * Message codes for mHandler. The time, upload and people messages each reschedule themselves
	 * (every 1000 ms, 2200 ms and 10 s), so they keep running until initTime or shareComplete
	 * removes them.
	 */
	public static final int START_R_TIME = 136;
	public static final int START_R_UPLOAD = 137;
	public static final int START_ANIMATION = 138;
	public static final int START_GET_PEOPLE = 139;
	

	// 是否提示
	public static final String Tips = "Tips";
	/**
	 * Key in the "Tips" preferences file. It is true once the tips checkbox has been checked, and
	 * then initUI skips the tips overlay.
	 */
	public static final String SHIELD_TIPS = "SHIELD_TIPS";
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private boolean shieldTips = false;

	private CameraPreviewInterface cameraPreviewInterface;
	private CameraPreferences cameraPreferences;
	private LiveVideo liveVideo;
	/**
	 * The Handler is created with the activity on the main thread, so handleMessage runs on the UI
	 * thread and may update views directly.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case START_R_TIME:
				// After three ticks time is 3000, which displays as "00:00:03".
				time += 1000;
				startlive_showtime.setText("" + generateTime(time));
				mHandler.sendEmptyMessageDelayed(START_R_TIME, 1000);
				break;
			case START_R_UPLOAD:
				live_upload.setText(cameraPreviewInterface.nativeGetUploadSpeed()+"Kb/s");
				mHandler.sendEmptyMessageDelayed(START_R_UPLOAD, 2200);
				break;
			case START_ANIMATION:
				// Trace: 3→2 shows the "two" image and schedules the next tick, 2→1 shows "one",
				// and 1→0 resets tag to 3, hides the overlay and calls startLivebackground, which
				// shows the live layout while isLiving is set.
				tag--;
				switch(tag){
				case 2:
					startlive_animation_img.setImageDrawable(getResources().getDrawable(R.drawable.countdown_two));
					startAnimation();
					break;
				case 1:
					startlive_animation_img.setImageDrawable(getResources().getDrawable(R.drawable.countdown_one));
					startAnimation();
					break;
				case 0:
					tag = 3;
					stopAnimation();
					startLivebackground();
					break;
				}
				break;
			// The count is fetched on a background thread while count is read here at once, so the
			// label shows the previous fetch's result, one 10 s period behind.
			case START_GET_PEOPLE:
				setPeople();
				living_people_cout.setText(count+"");
				mHandler.sendEmptyMessageDelayed(START_GET_PEOPLE, 1000*10);
				break;
			}
		}
	};
	
	/**
	 * Starts a new thread on every call, so the network query stays off the UI thread. The
	 * callback's result is ignored; only the returned value is stored in count.
	 */
	private void setPeople() {
		new Thread(){
			public void run() {
				count =PeopleCount.getInstance().getPeopleCount(liveVideo, new SendMessage() {
					@Override
					public void send(int result, String message) {}
				});
			};
		}.start();
		
	}
	/**
	 * Volatile because setPeople's worker thread writes it and handleMessage reads it on the UI
	 * thread.
	 */
	volatile int count = 0;

	/**
	 * Example: 3725000 ms gives 3725 s, which is 1 h, 2 min, 5 s, so the result is "01:02:05".
	 * Hours do not wrap, so 100 hours prints as "100:00:00".
	 */
	public static String generateTime(long time) {
		int totalSeconds = (int) (time / 1000);
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;
		return String.format("%02d:%02d:%02d", hours, minutes, seconds);
	}
	/**
	 * Set by onStop so that the next onResume puts the flash icon and isOpen back to the off
	 * state.
	 */
	private boolean fromStopLiveing = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.startlive);
		preferences = getSharedPreferences(Tips, MODE_PRIVATE);
		// Read before initUI, because initUI uses shieldTips to decide whether to show the tips
		// overlay.
		shieldTips = preferences.getBoolean(SHIELD_TIPS, false);
		editor = preferences.edit();
				
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		cameraPreviewInterface = CameraPreviewInterface.getInstance();

		cameraPreferences = CameraPreferences.getInstance(this);
		PeopleCount.getInstance().initCreate(this, "YOUR_APP_ID", "YOUR_APP_SECRET");
		Intent it = getIntent();
		// getExtras() returns null when the intent has no extras, so this activity must be
		// launched with one. A true "FromNative" selects getYuyueVideo over getLiveVideo and makes
		// finish return a result.
		fromYuyue = it.getExtras().getBoolean("FromNative");
		Log.e("LIVE", "fromYuyue="+fromYuyue);

		if (!fromYuyue)// 默认直播
			liveVideo = cameraPreferences.getLiveVideo();
		else
			liveVideo = cameraPreferences.getYuyueVideo();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		ScreenWidth = dm.widthPixels;
		// The screen size in pixels is saved in CameraPreferences for use outside this class.
		cameraPreferences.setScreenWidth(ScreenWidth);
		ScreenHeight = dm.heightPixels;
		cameraPreferences.setScreenHeight(ScreenHeight);

		cameraPreferences.setFromShowme(true);
		
		//设置信息监听
		cameraPreviewInterface.setNetInfoListener(this);

		// initUI must run before init, because it is what finds the surfaceView that init
		// receives.
		initUI();
		cameraPreviewInterface.init(this,surfaceView);
		
		cameraPreviewInterface.setOrientation(CameraPreviewInterface.PORTRAIT);
		cameraPreviewInterface.PortraitScale();		
		
		IntentFilter mFilter=new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mReceiverPlay,mFilter);	
		
		registerReceiver(battreBroadcastReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		// One flag covers both receivers, and onDestroy unregisters both under it.
		mReceiverPlay_isRegister = true;
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		Log.e("LIVE", "onResume,+living_share="+living_share);
		// onStop has stopped the push, so the flash button goes back to its off icon; isOpen=true
		// means the next tap turns the light on.
		if(fromStopLiveing){
			fromStopLiveing = false;
			startlive_openlight
			.setImageDrawable(getResources().getDrawable(R.drawable.flash_off));
			isOpen = true;
		}
		
		// living_share is still set after a share-triggered stop. Marking a start as pending lets
		// the next NOTIFY_CONNECT_OK count as going live, and onInfo then skips the countdown.
		if(living_share){
			preparedStart = true;
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Log.e("LIVE", "onStop");
		// Stops the push when the stream is live or a start is pending. After a share the counters
		// are not reset, so the elapsed time carries on when the stream resumes.
		// startLivebackground then shows the start controls because isLiving is now false.
		if (isLiving || preparedStart) {
			cameraPreviewInterface.stop();
			isLiving = false;
			cameraPreferences.setIsLiving(isLiving);
			preparedStart = false;
			if(!living_share)
				initTime();
			startLivebackground();			
		}
		fromStopLiveing = true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the native preview and clears the stored no-voice setting for the next session.
		cameraPreviewInterface.doDestroy();		
		cameraPreferences.setNoVoice(false);
		
		if(mReceiverPlay_isRegister){
			try {
				unregisterReceiver(mReceiverPlay);
				unregisterReceiver(battreBroadcastReceiver);
				mReceiverPlay_isRegister = false;
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void finish() {
		// Overriding finish means every exit path (back key, exit button, network dialog) returns
		// result code 0x45 with deleteYuyue to the caller. onInfo sets deleteYuyue true once the
		// selected video has connected.
		if (fromYuyue) {
			Intent it = new Intent();
			Bundle b = new Bundle();
			b.putBoolean("deleteYuyue", deleteYuyue);
			it.putExtras(b);
			setResult(0x45, it);
		}
		super.finish();
	}
	
	private void initUI() {
		startlive_time_show = (TextView) findViewById(R.id.startlive_time_show);
		living_people_cout = (TextView) findViewById(R.id.living_people_cout);
		live_upload = (TextView) findViewById(R.id.live_upload);
		startlive_showtime = (TextView) findViewById(R.id.startlive_showtime);
		startlive_exitlive = (ImageView) findViewById(R.id.startlive_exitlive);
		startlive_openlight = (ImageView) findViewById(R.id.startlive_openlight);
		startlive_changeCamera = (ImageView) findViewById(R.id.startlive_changeCamera);
		tips_1 = (ImageView) findViewById(R.id.tips_1);
		tips_2 = (ImageView) findViewById(R.id.tips_2);
		tips_3 = (ImageView) findViewById(R.id.tips_3);
		tips_4 = (ImageView) findViewById(R.id.tips_4);
		startlive_start = (ImageView) findViewById(R.id.startlive_start);
		startlive_voice = (ImageView) findViewById(R.id.startlive_voice);
		startlive_setup = (ImageView) findViewById(R.id.startlive_setup);
		startlive_share = (ImageView) findViewById(R.id.startlive_share);
		startlive_hintControl = (ImageView) findViewById(R.id.startlive_hintControl);
		tips_checkBox = (CheckBox) findViewById(R.id.tips_checkBox);
		tips_text = (TextView) findViewById(R.id.tips_textView);
		surfaceView = (CameraSurfaceView) findViewById(R.id.startlive_surfaceview);
		startlive_control_ll = (LinearLayout) findViewById(R.id.startlive_control_ll);
		startlive_contain_start = (LinearLayout) findViewById(R.id.startlive_contain_start);
		startlive_hide_control_rl = (RelativeLayout) findViewById(R.id.startlive_hide_control_rl);
		// relativelayout_bg is looked up only in this branch. tipsGone is called from onInfo only
		// when shieldTips is false, so it never runs without this lookup.
		if(!shieldTips){
			relativelayout_bg = (RelativeLayout) findViewById(R.id.relativelayout_bg);
			tipsShown();
			relativelayout_bg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					tipsGone();
				}
			});
		}
		
		startlive_animation_fl = (FrameLayout) findViewById(R.id.startlive_animation_fl);
		// Returning true consumes every touch, so controls under the countdown overlay cannot be
		// pressed while it is visible.
		startlive_animation_fl.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;
			}
		});
		startlive_animation_img = (ImageView) findViewById(R.id.startlive_animation_img);
		// The 1000 ms fade from opaque to transparent matches the 1000 ms START_ANIMATION delay,
		// so each digit fades out once before the next one replaces it.
		animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(1000);
		
		initListener();

	}

	private void tipsShown(){
		tips_1.setVisibility(View.VISIBLE);
		tips_2.setVisibility(View.VISIBLE);
		tips_3.setVisibility(View.VISIBLE);
		tips_4.setVisibility(View.VISIBLE);
		tips_checkBox.setVisibility(View.VISIBLE);
		tips_text.setVisibility(View.VISIBLE);
		relativelayout_bg.setBackgroundResource(R.drawable.tips_bg);
	}
	
	/**
	 * Starts true even when tips are shielded; onInfo checks shieldTips as well before calling
	 * tipsGone.
	 */
	private boolean tips_exist =  true;//提示是否存再
	private void tipsGone(){
		tips_1.setVisibility(View.GONE);
		tips_2.setVisibility(View.GONE);
		tips_3.setVisibility(View.GONE);
		tips_4.setVisibility(View.GONE);
		tips_checkBox.setVisibility(View.GONE);
		tips_text.setVisibility(View.GONE);
		relativelayout_bg.setBackgroundColor(Color.TRANSPARENT);
		// Removing the listener makes later taps on the now transparent background do nothing.
		relativelayout_bg.setOnClickListener(null);
		tips_exist  = false;
		
	}
	
	
	private void initListener() {
		tips_checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				// The choice is committed at once but only takes effect at the next onCreate,
				// because shieldTips is read only there.
				if (arg1) {
					editor.putBoolean(SHIELD_TIPS, true);
					editor.commit();
				} else {
					editor.putBoolean(SHIELD_TIPS, false);
					editor.commit();
				}
			}
		});
		startlive_exitlive.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asks for confirmation only while live; otherwise it leaves directly through
				// finish.
				if (isLiving) {
					Exit_Dialog exit_Dialog = new Exit_Dialog(
							StartLiveAct.this, "是否终止当前直播?", "是", "否");
					exit_Dialog.show();
				} else
					finish();
			}
		});

		startlive_voice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// voiceClose holds the state the next tap applies. It starts true, so tap 1 stores
				// no-voice true and shows the closed icon, and tap 2 stores false and shows the
				// open icon. The native mute toggle is called only while live.
				cameraPreferences.setNoVoice(voiceClose);
				if (isLiving)
					cameraPreviewInterface.SetAudioMute();
				if (voiceClose) {
					startlive_voice.setImageDrawable(getResources()
							.getDrawable(R.drawable.live_close_voice));
				} else {
					startlive_voice.setImageDrawable(getResources()
							.getDrawable(R.drawable.live_open_voice));
				}
				voiceClose = !voiceClose;
			}
		});
		startlive_openlight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 闪光灯是否存在
				if (!getPackageManager().hasSystemFeature(
						PackageManager.FEATURE_CAMERA_FLASH)) {
					Toast.makeText(StartLiveAct.this, "该设备无闪光灯", Toast.LENGTH_LONG)
							.show();
				} else {
					// Taps are refused when the camera index modulo the camera count is 1, the
					// case the toast calls the front camera. isOpen=true means this tap turns the
					// light on and shows flash_on, and then the flag flips.
					if (cameraPreviewInterface.id % Camera.getNumberOfCameras() == 1) {
						Toast.makeText(StartLiveAct.this, "前置摄像头无闪关灯",
								Toast.LENGTH_SHORT).show();
						return;
					}
					cameraPreviewInterface.openLight(isOpen);
					if (isOpen) {
						startlive_openlight.setImageDrawable(getResources()
								.getDrawable(R.drawable.flash_on));
					} else {
						startlive_openlight.setImageDrawable(getResources()
								.getDrawable(R.drawable.flash_off));
					}
					isOpen = !isOpen;
				}
			}

		});
		startlive_changeCamera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Camera.getNumberOfCameras() == 1) {
					Toast.makeText(StartLiveAct.this, "该设备无前置摄像头",
							Toast.LENGTH_LONG).show();
					return;
				} else {
					// When switching away from index 0 with the light on (isOpen false), the light
					// is turned off and the icon reset first.
					if (cameraPreviewInterface.id
							% Camera.getNumberOfCameras() == 0) {
						if (!isOpen) {
							cameraPreviewInterface.openLight(false);
							isOpen = true;
							startlive_openlight.setImageDrawable(getResources()
									.getDrawable(R.drawable.flash_off));
						}
					}
					// Stays unclickable until doAfterSwitch, so a second switch cannot begin while
					// one is running.
					startlive_changeCamera.setClickable(false);
					cameraPreviewInterface.switchCamera(new SwitchCameraListener() {
						
						@Override
						public void switchCamera() {
							cameraPreviewInterface.setOrientation(CameraPreviewInterface.PORTRAIT);//重置角度和调整
						}
						
						@Override
						public void doAfterSwitch() {
							startlive_changeCamera.setClickable(true);
						}
					});
				}
			}
		});
		startlive_start.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only sends the push request, using a 90-degree picture orientation. Whether the
				// stream is live is decided later in onInfo, which also clears preparedStart.
				if(preparedStart)
				return;
				if (!isLiving) {
					Log.d("LIVE", "地址推送确认="+liveVideo.getPushAddr());
					cameraPreviewInterface.start(liveVideo.getPushAddr(),CameraPreviewInterface.PIC_ORIENTATION_90);
					Log.i("rtmp地址", liveVideo.getPushAddr());
				} 
				preparedStart = true;
			}
		});
		startlive_setup.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Fenbianlv_Dialog fenbianlv_Dialog = new Fenbianlv_Dialog(
						StartLiveAct.this);
				fenbianlv_Dialog.setChangeFenbianlvListener(new ChangeFenbianlvListener() {
							@Override
							public void changeFenbianlv(String s) {
								// The resolution cannot be changed while live; the dialog is just
								// dismissed. Otherwise the new resolution is stored and the
								// preview is torn down and prepared again, resetting the flash to
								// off. CreateAndSetup runs only when SurfaceChanged returns false.
								if (isLiving) {
									fenbianlv_Dialog.dismiss();
								} else {
									cameraPreferences.setCurrentResolution(s);
									 fromStopLiveing = false;
									cameraPreviewInterface.unPrepared();
									startlive_openlight
											.setImageDrawable(getResources()
											.getDrawable(R.drawable.flash_off));
									isOpen = true;
									
									cameraPreviewInterface.onPrepared();
									cameraPreviewInterface.PortraitScale();
									if (!cameraPreviewInterface
											.SurfaceChanged())
										cameraPreviewInterface
												.CreateAndSetup();
								}
							}
						});
				fenbianlv_Dialog.show(isLiving);
			}
		});
		//分享给朋友
		startlive_share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Share_Dialog share_Dialog = new Share_Dialog(StartLiveAct.this, "分享我的直播", liveVideo);
				share_Dialog.show();
				share_Dialog.setmShareListener(new ShareListener() {
					
					@Override
					public void shareComplete() {
						Log.e("LIVE", "shareComplete");
						// Acts only while live. The repeating messages are removed without calling
						// initTime, so the elapsed time is kept. Storing living_share makes
						// onResume and onInfo treat the next connection as a resume rather than a
						// fresh start.
						if (isLiving) {
							mHandler.removeMessages(START_R_TIME);
							mHandler.removeMessages(START_R_UPLOAD);
							mHandler.removeMessages(START_GET_PEOPLE);
							living_share = true;
							cameraPreferences.setLivingShare(living_share);
							if (isLiving || preparedStart) {
								cameraPreviewInterface.stop();
								startlive_start.setVisibility(View.VISIBLE);
								startlive_start.setBackgroundDrawable(getResources().getDrawable(R.drawable.buttom_red));
								isLiving = false;
								cameraPreferences.setIsLiving(isLiving);
								preparedStart = false;
								if(!living_share)
									initTime();
								startLivebackground();
							}
							fromStopLiveing = true;
						}
					}					
				});
			}
		});
		startlive_hintControl.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Toggles the control bar; the arrow image shows which way the next tap
						// will move it.
						if (startlive_control_ll.isShown()) {
							startlive_control_ll.setVisibility(View.GONE);
							startlive_hintControl.setImageBitmap(BitmapFactory.decodeResource(
											getResources(), R.drawable.menu_up));
						} else {
							startlive_control_ll.setVisibility(View.VISIBLE);
							startlive_hintControl.setImageBitmap(BitmapFactory.decodeResource(
											getResources(), R.drawable.menu_down));
						}
					}
				});
	}

	/**
	 * With isLiving set, this hides the start controls and posts all three repeating messages.
	 * Otherwise it restores the start controls, resets the countdown and cancels any pending
	 * countdown tick.
	 */
	private void startLivebackground() {
		if (isLiving) {
			startlive_start.setVisibility(View.GONE);
			startlive_contain_start.setVisibility(View.GONE);
			startlive_control_ll.setVisibility(View.GONE);
			startlive_hide_control_rl.setVisibility(View.VISIBLE);
			startlive_hintControl.setImageBitmap(BitmapFactory.decodeResource(
					getResources(), R.drawable.menu_up));
			mHandler.sendEmptyMessage(START_R_TIME);
			mHandler.sendEmptyMessage(START_R_UPLOAD);
			mHandler.sendEmptyMessage(START_GET_PEOPLE);
		} else {
			tag = 3;
			startlive_start.setVisibility(View.VISIBLE);
			startlive_contain_start.setVisibility(View.VISIBLE);
			startlive_control_ll.setVisibility(View.VISIBLE);
			startlive_hide_control_rl.setVisibility(View.GONE);
			stopAnimation();
		}
	}
	boolean deleteYuyue = false;
	
	/**
	 * Any callback clears preparedStart at the end, including codes not handled here. With a start
	 * pending, NOTIFY_CONNECT_OK goes live: the first start plays the countdown, and a resume
	 * after a share goes straight to the live layout.
	 */
	@Override
	public void onInfo(int what) {
		switch(what){
		case CameraPreviewInterface.NOTIFY_CONNECT_OK:
			if (preparedStart){
				isLiving = true;
				cameraPreferences.setIsLiving(isLiving);
				if(! shieldTips && tips_exist){
					tipsGone();
				}
				if(living_share){
					living_share = false;
					cameraPreferences.setLivingShare(living_share);
					startLivebackground();
				}else{
					startAnimation();
				}
				if (fromYuyue) {
					deleteYuyue = true;
					ClockManager.getInstance(StartLiveAct.this)
					.cancelAlarmClock(liveVideo);
				}
			}else{//终止推流
				// A connection reported with no start pending is ended, and the counters are
				// reset.
				cameraPreviewInterface.stop();
				isLiving = false;
				cameraPreferences.setIsLiving(isLiving);
				initTime();
			}
			break;
		case CameraPreviewInterface.NOTIFY_CONNECT_TIMEOUT://推流失败
			// A timeout always stops the push and shows the start controls. The toast appears only
			// when the user had asked to start.
			cameraPreviewInterface.stop();
			isLiving = false;
			cameraPreferences.setIsLiving(isLiving);
			if (preparedStart) {
				Toast.makeText(StartLiveAct.this, "连接超时", Toast.LENGTH_SHORT).show();
			}
			initTime();
			startLivebackground();
			break;
		}
		preparedStart = false;
	}

	/**
	 * 是否开灯
	 */
	boolean isOpen = true;
	/**
	 * 是否闭声
	 */
	boolean voiceClose = true;
	
	boolean living_share = false;

	public boolean mReceiverPlay_isRegister = false;
	
	/**
	 * Losing the network stops a live push and restores the start controls. Any change to a
	 * non-"WIFI" network shows a dialog that cannot be dismissed any other way: 否 finishes the
	 * activity and 是 only closes the dialog.
	 */
	public BroadcastReceiver mReceiverPlay = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {

                 if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
                        Log.d("mark", "网络状态已经改变");
                        ConnectivityManager connectivityManager = (ConnectivityManager)
                        		StartLiveAct.this.getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                        if (networkInfo == null || !networkInfo.isAvailable()) {
                        	Log.d("mark","没有可用网络");
                        	Toast.makeText(StartLiveAct.this, "没有网络", Toast.LENGTH_SHORT).show();
                        	if(isLiving){
                        		cameraPreviewInterface.stop();
                        		isLiving = false;
                        		cameraPreferences.setIsLiving(isLiving);
                        		initTime();
                        		startLivebackground();
                        	}
                        }else{
                        	if(networkInfo.getTypeName().equals("WIFI")){
                        		Log.d("mark","当前网络名称：is_wifi");
                        	}else{
                        		Log.d("mark","当前网络名称：mobile");
                        		new AlertDialog.Builder(StartLiveAct.this).setTitle("网络检测")
                        		.setMessage("检测当前非Wifi环境,继续直播可能产生超额流量费,继续播放?")
                        		.setPositiveButton("否", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0, int arg1) {
										StartLiveAct.this.finish();
									}
								}).setNegativeButton("是", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0, int arg1) {
										arg0.cancel();
									}
								})
								.setCancelable(false)
								.show();
                        	}
                        }              
                 }
        }
	};
	private BroadcastReceiver battreBroadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
				int level = intent.getIntExtra("level", 0);// 获得当前电量
				int scale = intent.getIntExtra("scale", 100);// 获得手机总电量
				// Example: level 18 with scale 100 gives 18% and band 18/25 = 0, so the text turns
				// red; level 60 gives band 2. Only band 0 changes the colour; other bands leave it
				// as it is.
				int curPower = (level * 100 / scale) / 25;// 计算电量等级
				startlive_time_show.setText((level * 100 / scale) + "%");
				Log.d("LIVE", "电量等级="+curPower);
				switch (curPower) {
				case 0:
					startlive_time_show.setTextColor(getResources()
							.getColor(R.color.red_charactor_show));					
					break;
				}
			}
		}
	};

	private void startAnimation() {
		startlive_animation_fl.setVisibility(View.VISIBLE);
		startlive_animation_img.startAnimation(animation);
		// Removing the pending tick first keeps at most one START_ANIMATION in the queue, so tag
		// drops by one per second.
		mHandler.removeMessages(START_ANIMATION);
		mHandler.sendEmptyMessageDelayed(START_ANIMATION, 1000);
	}

	private void stopAnimation() {
		startlive_animation_fl.setVisibility(View.GONE);
		animation.cancel();
		// Resets the image to "three" so the next countdown starts from the right digit.
		startlive_animation_img.setImageDrawable(getResources().getDrawable(R.drawable.countdown_three));
		mHandler.removeMessages(START_ANIMATION);
	}

	private void initTime() {// 初始化时间
		// Stops the three repeating messages and sets the time and upload labels back to zero. It
		// does not touch the viewer-count label.
		mHandler.removeMessages(START_R_TIME);
		mHandler.removeMessages(START_R_UPLOAD);
		mHandler.removeMessages(START_GET_PEOPLE);
		time = 0;
		startlive_showtime.setText("00:00:00");
		live_upload.setText("0kb/s");
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Handles back on key-up and consumes it: while live it asks for confirmation, otherwise
		// it finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isLiving) {
				Exit_Dialog exit_Dialog = new Exit_Dialog(StartLiveAct.this,
						"是否终止当前直播?", "是", "否");
				exit_Dialog.show();
			} else
				finish();
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}

	}
}
