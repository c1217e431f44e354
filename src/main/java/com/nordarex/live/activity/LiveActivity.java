/*
 * Runs a camera live-streaming screen: the user names a live, a worker thread asks
 * CreateLiveManager for a LiveVideo holding push and release addresses, the start button pushes
 * the camera preview to the push address, and the share panel sends the release address by SMS,
 * WeChat or QQ. Streaming state lives in two flags: the start button sets preparedStart, onInfo
 * turns a reported connection into isLiving, and a second press, a timeout, onStop or loss of
 * network resets both. An accelerometer listener, the worker thread and the cover button all post
 * messages to one main-thread Handler. That Handler turns tilt angles into a 0/90/180/270 quadrant
 * and rotates the buttons and panels to match. A connectivity receiver warns on non-Wi-Fi networks
 * and stops the stream when no network is available.
 */
package com.nordarex.live.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nordarex.live.R;
import com.nordarex.live.dialog.Fenbianlv_Dialog;
import com.nordarex.live.ui.RotateView;
import com.nordarex.live.util.CameraPreferences;
import com.nordarex.live.util.LiveVideo;
import com.nordarex.manager.CreateLiveManager;
import com.renridex.share.QQShareService;
import com.renridex.share.WxShareService;

import nativeInterface.CameraPreviewInterface;
import nativeInterface.CameraSurfaceView;

/**
 * Lint's NewApi check is silenced for the whole class; the background setters below choose their
 * call by sdk_version at run time.
 */
@SuppressLint("NewApi")
public class LiveActivity extends Activity implements CameraPreviewInterface.NetInfoListener {
    private LinearLayout live_contains_live;// 录制动画布局
    private RotateView live_cancle;// 返回

    private ImageView live_red;// 录制动画
    // 设置按钮
    private RotateView btnSetup; // 设置
    /**
     * Opens the resolution dialog when no start is pending.
     */
    private RotateView btnSetupNow; // 分辨率
    private RotateView btnSwitchCapture;// 切换摄像头按钮
    /**
     * Toggles the share panel while not live.
     */
    private RotateView btnShare;
    /**
     * Its background shows which of three states the stream is in: normal, prepared (waiting for a
     * connection) or live.
     */
    private RotateView btnStart;

    /**
     * Result code that SetupActivity must return for liveVideo to be reloaded from preferences.
     */
    public static final int RESULT_CODE = 120;
    /**
     * Request code used when SetupActivity is launched from the setup button.
     */
    public static final int REQUEST_CODE = 119;

    /**
     * Name-entry panel; setLivenameVisible and setShareVisible keep it and share_ll from being
     * shown together.
     */
    private View setLivename; // 设置直播名称对话框
    // -------------------分享直播对话框---------------------
    private LinearLayout share_ll;
    private RelativeLayout live_share_sms;// 短信分享
    private RelativeLayout live_share_friend;// 朋友圈
    private RelativeLayout live_share_weixin;// 微信好友
    private RelativeLayout live_share_qq;// QQ好友

    private Button share_make;// 确定发布按钮
    // ------------------------------------------
    private OrientationSensorListener listener; // 旋转角度监听器
    private SensorManager sm; // 传感器管理器
    private Sensor sensor; // 加速度传感器

    private CameraPreferences cameraPreferences;
    private CameraPreviewInterface cameraPreviewInterface;

    /**
     * Last quadrant derived from the accelerometer, always 0, 90, 180 or 270, starting at 0.
     */
    private int rotation = 0;
    private WxShareService wxService = null;

    private int ScreenWidth = 0;
    private int ScreenHeight = 0;

    /**
     * Message codes for the handler; the sensor listener uses 888 for tilt angles.
     */
    private static final int CREATE_CODE = 131;
    private static final int START_ANIMATION = 132;
    private static final int BTN_COVER_ENABLED = 134;// 遮挡，显示延迟控制

    private int sdk_version = Build.VERSION.SDK_INT;// sdk版本

    private EditText live_name_edit_set;
    private Button live_name_set_sure;

    /**
     * Holds the push and release addresses; null until created or restored from preferences, so
     * every start and share path checks it first.
     */
    private LiveVideo liveVideo;

    /**
     * Built without a Looper argument on the thread that creates the activity, so every message,
     * including those from the sensor and the worker thread, is handled on the main thread.
     */
    private Handler handler = new Handler() {
        // 重写handleMessage()方法，此方法在UI线程运行

        public void handleMessage(Message msg) {

            switch (msg.what) {
                case CREATE_CODE:// 从服务器获取的 "创建直播的code"
                    // The code and msg keys are filled by the send callback in initSetLiveName.
                    Bundle b = msg.getData();
                    // A busy portal or a missing account only shows the message. Success clears
                    // the entered name and leaves the panel closed. Every other code reopens the
                    // name panel.
                    switch (b.getInt("code")) {
                        case CreateLiveManager.TIME_OUT_CODE:
                            setLivenameVisible();
                            Toast.makeText(LiveActivity.this, b.getString("msg"), Toast.LENGTH_SHORT).show();
                            break;
                        case CreateLiveManager.CREATE_SUCCESS_CODE:
                            live_name_edit_set.setText(null);
                            Toast.makeText(LiveActivity.this, b.getString("msg"), Toast.LENGTH_SHORT).show();
                            break;
                        case CreateLiveManager.PARSE_ERROE_CODE:
                            setLivenameVisible();
                            Toast.makeText(LiveActivity.this, b.getString("msg"), Toast.LENGTH_SHORT).show();
                            break;
                        case CreateLiveManager.CREATE_BUSY:
                            Toast.makeText(LiveActivity.this, b.getString("msg"), Toast.LENGTH_SHORT).show();
                            break;
                        case CreateLiveManager.NO_LIVE_NAME:
                            setLivenameVisible();
                            Toast.makeText(LiveActivity.this, b.getString("msg"), Toast.LENGTH_SHORT).show();
                            break;
                        case CreateLiveManager.NO_USER_PASSWORD:
                            Toast.makeText(LiveActivity.this, b.getString("msg"), Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            setLivenameVisible();
                            Toast.makeText(LiveActivity.this, b.getString("msg"), Toast.LENGTH_SHORT).show();
                            break;
                    }

                    break;
                case BTN_COVER_ENABLED:
                    btn_cover.setEnabled(true);
                    break;
                case START_ANIMATION:
                    startAnimation();
                    break;
                // Posted by OrientationSensorListener; arg1 is an angle in 0..359, or -1 when the
                // device lies too flat. For example, 100 gives 90, 300 gives 270 and 200 gives
                // 180.
                case 888:// 旋转角度
                    int orientation = msg.arg1;
                    // Angles exactly on a boundary (0, 45, 135, 225, 315) and -1 match no branch,
                    // so rotation keeps its previous quadrant.
                    if (orientation > 45 && orientation < 135) {
                        rotation = 90;
                    } else if (orientation > 225 && orientation < 315) {
                        rotation = 270;
                    } else if (orientation > 135 && orientation < 225) {
                        rotation = 180;
                    } else if ((orientation > 315 && orientation < 360) || (orientation > 0 && orientation < 45)) {
                        rotation = 0;
                    }
                    break;
            }
            // Runs after every message type, not just tilt updates, so the buttons are re-oriented
            // whenever any message arrives.
            btnSetup.setOrientation(rotation, true);
            btnSetupNow.setOrientation(rotation, true);
            btnSwitchCapture.setOrientation(rotation, true);
            btnShare.setOrientation(rotation, true);
            setViewRotation(rotation);

        }
    };

    /**
     * Swaps 90 and 270, so the panels turn in the opposite direction from the reported quadrant; 0
     * and 180 pass unchanged. For example, rotation 90 becomes 270 here. Only the parameter is
     * changed, not the field.
     */
    public void setViewRotation(int rotation) {
        switch (rotation) {
            case 0:
                break;
            case 90:
                rotation = 360 - rotation;
                break;
            case 180:
                break;
            case 270:
                rotation = 360 - rotation;
                break;

        }
        share_ll.setRotation(rotation);
        setLivename.setRotation(rotation);

    }

    /**
     * Set true in onStop and cleared in onResume and after a resolution change.
     */
    private boolean fromStopLiveing = false;
    /**
     * Copy of rotation taken when a start is requested; startAnimation uses it so the live
     * indicator keeps the orientation the stream began in.
     */
    private int rot = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 应用运行时，保持屏幕高亮，不锁屏
        setContentView(R.layout.live_main);// 初始化layout布局

        cameraPreviewInterface = CameraPreviewInterface.getInstance();
        cameraPreferences = CameraPreferences.getInstance(this);
        // ------------------------------------------------------------------------------ 分享类
        wxService = WxShareService.getInstance(this, getIntent());
        wxService.registerApp();
        // ---------------------------------------------------
        DisplayMetrics dm = new DisplayMetrics();
        // 取得窗口属性
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // 窗口的宽度
        ScreenWidth = dm.widthPixels;
        // Screen size and the from-stop flag are put into preferences before the camera is
        // initialised below.
        cameraPreferences.setScreenWidth(ScreenWidth);
        // 窗口高度
        ScreenHeight = dm.heightPixels;
        cameraPreferences.setScreenHeight(ScreenHeight);
        cameraPreferences.setFromStop(true);
        // initUI must come before initListener and initSensor: the listeners use the views it
        // looks up, and the first sensor message would reach btnSetup through the handler.
        initUI();
        initListener();
        // 监听启动
        initSensor();
        // 初始化
        cameraPreviewInterface.init(this, surfaceView);
        // 设置正常方向
        cameraPreviewInterface.setOrientation(CameraPreviewInterface.PORTRAIT);// 0为正常方式
        // 设置竖屏横屏,相对于正常方向
        cameraPreviewInterface.PortraitScale();
        // 底层状态监听，以提示用户
        cameraPreviewInterface.setNetInfoListener(this);
        //********************** 直播地址 ********************************
        CreateLiveManager.getInstance().initCreate(this, "YOUR_APP_ID", "YOUR_APP_KEY");
        // Restores any LiveVideo saved earlier, so start and share can work without creating a new
        // live.
        liveVideo = cameraPreferences.getLiveVideo();
        // ***************************************************************
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mReceiverPlay, mFilter);
        // Lets onDestroy unregister the receiver only once.
        mReceiverPlay_isRegister = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without a stored name, the name panel is forced open each time the screen resumes.
        String name = cameraPreferences.getLiveName();
        if (name == null || name.equals("")) {
            setLivenameVisible();
        } else {
            setLivename.setVisibility(View.GONE);
        }
        if (fromStopLiveing) {
            fromStopLiveing = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen ends both a live stream and a pending start, and returns the flags
        // and button to idle.
        if (isLiving || preparedStart) {
            cameraPreviewInterface.stop();
            stopAnimation();
            isLiving = false;
            setStartImage(R.drawable.startlive_normal);
            preparedStart = false;
        }
        cameraPreferences.setFromStop(true);
        fromStopLiveing = true;
    }

    /**
     * Uses rot, the quadrant captured when start was pressed, not the live rotation. The indicator
     * therefore keeps the orientation the stream began in: left-aligned for 0/90, right-aligned
     * for 180/270.
     */
    private void startAnimation() {
        switch (rot) {
            case 0:
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.setMargins(50, 50, 50, 50);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                live_contains_live.setLayoutParams(params);
                live_contains_live.setRotation(rot);
                live_contains_live.setVisibility(View.VISIBLE);
                break;
            case 90:
                RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params2.setMargins(50, 50, 50, 50);
                params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                live_contains_live.setLayoutParams(params2);
                live_contains_live.setRotation(360 - rot);
                live_contains_live.setVisibility(View.VISIBLE);
                break;
            case 180:
                RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params3.setMargins(50, 50, 50, 50);
                params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                live_contains_live.setLayoutParams(params3);
                live_contains_live.setRotation(rot);
                live_contains_live.setVisibility(View.VISIBLE);
                break;
            case 270:
                RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params4.setMargins(50, 50, 50, 50);
                params4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                live_contains_live.setLayoutParams(params4);
                live_contains_live.setRotation(360 - rot);
                live_contains_live.setVisibility(View.VISIBLE);
                break;

        }
        // Each blink repeats the layout and rotation setup above before showing the indicator
        // again.
        live_contains_live.setVisibility(View.VISIBLE);
        live_cancle.setVisibility(View.INVISIBLE);
        // The red dot fades from opaque to transparent over 1000 ms. START_ANIMATION is then
        // reposted 200 ms after the fade ends, so the dot blinks about every 1.2 s until
        // stopAnimation runs.
        AnimationSet animationSet = new AnimationSet(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0); // fade out
        alphaAnimation.setDuration(1000); // set duration
        animationSet.addAnimation(alphaAnimation); // add animation into set
        live_red.startAnimation(animationSet); // effect into
        handler.sendEmptyMessageDelayed(START_ANIMATION, 1200);

    }

    private void stopAnimation() {
        live_contains_live.setVisibility(View.INVISIBLE);
        live_cancle.setVisibility(View.VISIBLE);
        // Removing the pending START_ANIMATION ends the blink loop; without it the next message
        // would show the indicator again after a stop.
        handler.removeMessages(START_ANIMATION);
    }

    /**
     * Release the camera preview and unregister the sensor listener and the network receiver
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The camera preview is released first, then the sensor listener registered in initSensor
        // is removed.
        cameraPreviewInterface.doDestroy();
        sm.unregisterListener(listener);
        if (mReceiverPlay_isRegister == true) {
            // Any exception from unregistering is swallowed so destruction can go on.
            try {
                unregisterReceiver(mReceiverPlay);
                mReceiverPlay_isRegister = false;
            } catch (Exception e) {
            }
        }
    }

    /**
     * UI
     */
    private CameraSurfaceView surfaceView;

    private void initUI() {
        // 动画
        live_contains_live = (LinearLayout) findViewById(R.id.live_contains_live);
        live_red = (ImageView) findViewById(R.id.live_red);
        // 按钮
        btnStart = (RotateView) findViewById(R.id.btnStartCapture);
        btnSetup = (RotateView) findViewById(R.id.btnSetpup);
        btnSetupNow = (RotateView) findViewById(R.id.btnSetupNow);
        btnShare = (RotateView) findViewById(R.id.btnShare);
        live_cancle = (RotateView) findViewById(R.id.live_cancle);
        btnSwitchCapture = (RotateView) findViewById(R.id.btnSwitch);
        // 视频显示布局
        surfaceView = (CameraSurfaceView) findViewById(R.id.camera_surfaceview);
        share_ll = (LinearLayout) findViewById(R.id.live_share_ll);
        btn_cover = (Button) findViewById(R.id.btn_cover);

        setLivename = findViewById(R.id.set_live_name);
        // setBackground exists only from API 16, so older devices use setBackgroundDrawable.
        if (sdk_version < Build.VERSION_CODES.JELLY_BEAN) {
            setLivename.setBackgroundDrawable(null);
        } else {
            setLivename.setBackground(null);
        }

        initSetLiveName();
        initShareUI();
    }

    private Button btn_cover;

    private void setStartImage(int id) {
        if (sdk_version < Build.VERSION_CODES.JELLY_BEAN) {
            btnStart.setBackgroundDrawable(getResources().getDrawable(id));
        } else {
            btnStart.setBackground(getResources().getDrawable(id));
        }
    }

    private void initSetLiveName() {

        // Both views are looked up inside the name panel rather than the whole layout.
        live_name_edit_set = (EditText) findViewById(R.id.set_live_name).findViewById(R.id.live_name_edit_set);
        live_name_set_sure = (Button) findViewById(R.id.set_live_name).findViewById(R.id.live_name_set_sure);
        // The back button closes the screen; startAnimation hides it while the stream is live.
        live_cancle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        live_name_set_sure.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps are ignored unless the name panel is visible.
                if (!setLivename.isShown()) {
                    return;
                }
                // ******************************
                setLivename.setVisibility(View.GONE);
                final String liveName = live_name_edit_set.getText().toString().trim();
                Log.d("LIVE", "Name=" + liveName + ",liveNameLength=" + liveName.length());
                // -----------------------------------------------------获取直播资料
                if (!liveName.equals("") && (cameraPreferences.getLiveName() == null || cameraPreferences.getLiveName().equals(""))) {

                    // The creation call runs off the main thread. Its callback forwards code and
                    // msg to the handler as a CREATE_CODE message, so the toast and panel changes
                    // happen on the main thread.
                    new Thread(new Runnable() {
                        public void run() {
                            liveVideo = CreateLiveManager.getInstance().creatLiveVideo(liveName, "", new CreateLiveManager.SendMessage() {
                                @Override
                                public void send(int code, String msg) {
                                    Message message = new Message();
                                    message.what = CREATE_CODE;
                                    Bundle data = new Bundle();
                                    data.putInt("code", code);
                                    data.putString("msg", msg);
                                    message.setData(data);
                                    handler.sendMessage(message);
                                }

                            }, true);
                            // A null result saves nothing, so liveVideo stays null and the start
                            // and share paths reopen the name panel.
                            if (liveVideo != null) {
                                cameraPreferences.saveLiveVideo(liveVideo);
                                Log.d("LIVE", "直播地址推送=" + liveVideo.getPushAddr());
                                Log.d("LIVE", "分享视频地址=" + liveVideo.getReleaseAddr());
                            }
                        }
                    }).start();
                }
            }
        });
    }

    /**
     * Callers check liveVideo for null first. The SMS composer opens with the share text followed
     * by the release address, and the share panel is closed.
     */
    private void shareSms() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.putExtra("sms_body", getString(R.string.share_my_live) + liveVideo.getReleaseAddr());
        intent.setType("vnd.android-dir/mms-sms");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        share_ll.setVisibility(View.GONE);
        startActivity(intent);
    }

    /**
     * scene is 1 from the friend-circle entry and 0 from the friend entry. The install check comes
     * first, then the null check, and the panel closes only after a share is sent.
     */
    public void shareWeiXin(int scene) {
        if (!wxService.isCheckInstall()) {
            Toast.makeText(this, R.string.wx_notInstall, Toast.LENGTH_LONG).show();
        } else if (liveVideo == null) {
            setLivenameVisible();
        } else {
            wxService.toWebpage(getString(R.string.share_my_live), scene, liveVideo.getReleaseAddr());
            share_ll.setVisibility(View.GONE);
        }
    }

    private void initShareUI() {

        // ----------分享按钮----------
        share_make = (Button) findViewById(R.id.live_make_sure_share);
        live_share_sms = (RelativeLayout) findViewById(R.id.live_share_sms);
        live_share_sms.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (liveVideo == null) {
                    setLivenameVisible();
                } else {
                    shareSms();
                }

            }
        });
        live_share_friend = (RelativeLayout) findViewById(R.id.live_share_friend);
        live_share_friend.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (liveVideo == null) {
                    setLivenameVisible();
                } else {
                    shareWeiXin(1);
                }

            }
        });
        live_share_qq = (RelativeLayout) findViewById(R.id.live_share_qq);
        live_share_qq.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (liveVideo == null) {
                    setLivenameVisible();
                } else {
                    // Sends the release address and the live image; unlike the SMS and WeChat
                    // paths, this leaves the share panel open.
                    QQShareService.getInstance(LiveActivity.this, getIntent()).toShareQQmsg(liveVideo.getReleaseAddr(), liveVideo.getLiveImage());
                }

            }
        });
        live_share_weixin = (RelativeLayout) findViewById(R.id.live_share_weixin);
        live_share_weixin.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (liveVideo == null) {
                    setLivenameVisible();
                } else {
                    shareWeiXin(0);
                }

            }
        });
        // The confirm button only closes the share panel.
        share_make.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (share_ll.isShown()) {
                    share_ll.setVisibility(View.GONE);
                }
            }
        });

    }

    private void initListener() {
        // Each tap disables the button for 3000 ms; BTN_COVER_ENABLED re-enables it. isCover
        // starts true, so the first tap calls coverScreen(true), sets the label to 显示 and flips
        // isCover to false. The second tap calls coverScreen(false).
        btn_cover.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                btn_cover.setEnabled(false);
                cameraPreviewInterface.coverScreen(isCover);
                if (isCover) {
                    btn_cover.setText("显示");
                } else {
                    btn_cover.setText("屏蔽");
                }
                isCover = !isCover;
                handler.sendEmptyMessageDelayed(BTN_COVER_ENABLED, 3000);
            }
        });
        btnStart.setOnClickListener(new OnClickListener() {// 开始直播

            public void onClick(View v) {
                // With no stored name, no LiveVideo, or the name panel still open, the press only
                // shows the name panel.
                if (cameraPreferences.getLiveName() == null || cameraPreferences.getLiveName().equals("") || setLivename.isShown()
                        || liveVideo == null) {// 无直播信息
                    setLivenameVisible();

                } else {// 直播信息具备
                    // From idle the stream is started and the state becomes pending; pressing
                    // again while pending or live stops it and resets both flags.
                    if (!preparedStart) {// 还未准备直播
                        if (!isLiving) {// 未在直播中
                            Log.d("LIVE", "地址推送确认=" + liveVideo.getPushAddr());
                            // Pushes to the live's push address; the second argument is passed
                            // through as given.
                            cameraPreviewInterface.start(liveVideo.getPushAddr(), CameraPreviewInterface.PIC_ORIENTATION_90);// 开始直播
                            // Snapshot of the current quadrant that startAnimation will use for
                            // this stream.
                            rot = rotation;
                            setStartImage(R.drawable.startlive_prepared);
                        } else {
                            cameraPreviewInterface.stop();
                            stopAnimation();
                            isLiving = false;
                            setStartImage(R.drawable.startlive_normal);
                        }
                        // Only the pending state is set here; onInfo moves to live when the native
                        // layer reports a connection.
                        preparedStart = true;
                    } else {// 准备好了关闭直播
                        cameraPreviewInterface.stop();
                        stopAnimation();
                        isLiving = false;
                        setStartImage(R.drawable.startlive_normal);
                        preparedStart = false;
                    }
                }
            }
        });
        btnSetup.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {// 直播过程中，无效
                // Only isLiving blocks setup, so a pending start does not; the resolution button
                // checks preparedStart instead.
                if (isLiving) {
                    Toast.makeText(LiveActivity.this, "正在直播中...", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(LiveActivity.this, SetupActivity.class);
                    startActivityForResult(intent, REQUEST_CODE);
                }
            }
        });
        btnSetupNow.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                if (preparedStart) {
                    Toast.makeText(LiveActivity.this, "正在直播中...", Toast.LENGTH_SHORT).show();
                } else {
                    final Fenbianlv_Dialog fenbianlv_Dialog = new Fenbianlv_Dialog(LiveActivity.this);
                    fenbianlv_Dialog.setChangeFenbianlvListener(new Fenbianlv_Dialog.ChangeFenbianlvListener() {

                        @Override
                        public void changeFenbianlv(String resolution) {
                            // Checked again because a start may have been pressed while the dialog
                            // was open.
                            if (preparedStart) {
                                Toast.makeText(LiveActivity.this, "直播中无法切换分辨率", Toast.LENGTH_SHORT).show();
                                fenbianlv_Dialog.dismiss();
                                return;
                            }
                            // The new resolution is stored first, then the preview is unprepared,
                            // prepared again and rescaled for portrait, in that order.
                            cameraPreferences.setCurrentResolution(resolution);
                            fromStopLiveing = false;
                            /*************************** 重新创建 ****************************/
                            // 资源回收
                            cameraPreviewInterface.unPrepared();
                            // 重新准备
                            cameraPreviewInterface.onPrepared();
                            cameraPreferences.setFromStop(true);
                            // 竖屏缩放
                            cameraPreviewInterface.PortraitScale();
                            // When SurfaceChanged returns false, the from-stop flag is cleared and
                            // the pipeline is created and set up directly.
                            if (!cameraPreviewInterface.SurfaceChanged()) {
                                cameraPreferences.setFromStop(false);
                                cameraPreviewInterface.CreateAndSetup();
                            }
                        }
                    });
                    fenbianlv_Dialog.show(isLiving);
                }
            }
        });

        // ------------------换前、后摄像头------------------------------------------------------
        btnSwitchCapture.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Switching is blocked only while a start is pending: preparedStart true with
                // isLiving false ignores the tap.
                if (!preparedStart || isLiving) {// 准备前或在直播中可以切换摄像头
                    // The button stays unclickable until doAfterSwitch, so switches cannot
                    // overlap.
                    btnSwitchCapture.setClickable(false);
                    cameraPreviewInterface.switchCamera(new CameraPreviewInterface.SwitchCameraListener() {

                        @Override
                        public void switchCamera() {
                            // The preview is reset to portrait as part of each switch.
                            cameraPreviewInterface.setOrientation(CameraPreviewInterface.PORTRAIT);
                        }

                        @Override
                        public void doAfterSwitch() {
                            btnSwitchCapture.setClickable(true);
                        }
                    });
                }
            }
        });
        // ---------------------------------- 分享事件 ----------------------------------
        btnShare.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Share taps do nothing while the name panel is open, and only show a toast while
                // live.
                if (setLivename.isShown()) {
                    return;
                }
                if (isLiving) {
                    Toast.makeText(LiveActivity.this, "正在直播中...", Toast.LENGTH_SHORT).show();
                } else {
                    if (share_ll.isShown()) {
                        share_ll.setVisibility(View.GONE);
                    } else {// 隐藏时，显示
                        setShareVisible();
                    }
                }

            }
        });

    }

    /**
     * First value passed to coverScreen; flipped after each tap.
     */
    private boolean isCover = true;
    /**
     * Together with preparedStart: idle is both false, pending is preparedStart only, and live is
     * both true.
     */
    private boolean isLiving = false;
    private boolean preparedStart = false;

    /**
     * A connection reported after the user has already cancelled (preparedStart false) is stopped
     * again instead of shown as live.
     */
    public void onInfo(int what) {// 底层通知，状态改变
        switch (what) {
            case CameraPreviewInterface.NOTIFY_CONNECT_OK:
                if (preparedStart) {// 已准备好时，底层通知进入直播状态
                    isLiving = true;
                    setStartImage(R.drawable.startlive_ing);
                    startAnimation();
                } else {
                    cameraPreviewInterface.stop();
                    stopAnimation();
                    isLiving = false;
                    setStartImage(R.drawable.startlive_normal);
                    preparedStart = false;
                }
                break;
            case CameraPreviewInterface.NOTIFY_CONNECT_TIMEOUT:
                cameraPreviewInterface.stop();
                stopAnimation();
                isLiving = false;
                setStartImage(R.drawable.startlive_normal);
                // The timeout toast appears only if the user was waiting on a start.
                if (preparedStart) {
                    Toast.makeText(LiveActivity.this, "连接超时", Toast.LENGTH_SHORT).show();
                }
                preparedStart = false;
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request or result code leaves liveVideo as it was.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_CODE) {// 设置页可能已重命名，新建了直播
            liveVideo = cameraPreferences.getLiveVideo();
        }
    }

    // 设置直播名称可见
    private void setLivenameVisible() {
        // Opening one panel always closes the other.
        setLivename.setVisibility(View.VISIBLE);
        share_ll.setVisibility(View.GONE);
    }

    private void setShareVisible() {
        share_ll.setVisibility(View.VISIBLE);
        setLivename.setVisibility(View.GONE);
    }

    /**
     * Registered once in onCreate and removed only in onDestroy, so angles keep arriving while the
     * screen is stopped.
     */
    private void initSensor() {
        // 初始化加速度传感器
        sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        listener = new OrientationSensorListener(handler);
        sm.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI);
    }

    /**
     * Turns accelerometer readings into a screen angle from 0 to 359, or ORIENTATION_UNKNOWN, and
     * posts it to the given handler.
     */
    public class OrientationSensorListener implements SensorEventListener {
        public static final int ORIENTATION_UNKNOWN = -1;
        private Handler rotateHandler;

        public OrientationSensorListener(Handler handler) {
            rotateHandler = handler;
        }

        private static final int _DATA_X = 0;
        private static final int _DATA_Y = 1;
        private static final int _DATA_Z = 2;

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            float[] values = event.values;
            int orientation = ORIENTATION_UNKNOWN;
            float X = -values[_DATA_X];
            float Y = -values[_DATA_Y];
            float Z = -values[_DATA_Z];
            // An angle is computed only when X² + Y² ≥ Z²/4, that is, when the in-plane part is at
            // least half of the Z part. A phone lying flat, with raw values (0, 0, 9.8), sends -1.
            float magnitude = X * X + Y * Y;
            if (magnitude * 4 >= Z * Z) {

                // Degrees per radian, 180/π.
                float OneEightyOverPi = 57.29577957855f;
                float angle = (float) Math.atan2(-Y, X) * OneEightyOverPi;

                // With raw values (0, 9.8, 0), X = 0 and Y = -9.8, so atan2(9.8, 0) is 90° and the
                // orientation is 0. With raw values (9.8, 0, 0), the angle is 180° and 90 - 180 =
                // -90 wraps to 270.
                orientation = 90 - Math.round(angle);

                // atan2 gives [-180, 180], so 90 - angle lies in [-90, 270]; these loops bring it
                // into 0..359.
                while (orientation >= 360) {
                    orientation -= 360;
                }
                while (orientation < 0) {
                    orientation += 360;
                }
            }
            if (rotateHandler != null) {
                // The 888 code and arg1 match the handler's tilt case.
                rotateHandler.obtainMessage(888, orientation, 0).sendToTarget();
            }

        }
    }

    /**
     * Set in onCreate and cleared after a successful unregister in onDestroy.
     */
    public boolean mReceiverPlay_isRegister = false;
    public BroadcastReceiver mReceiverPlay = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                Log.d("mark", "网络状态已经改变");
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                if (info != null && info.isAvailable()) {
                    String name = info.getTypeName();
                    // Any active network whose type name is not WIFI gets the warning dialog.
                    if (name.equals("WIFI")) {
                        Log.d("mark", "当前网络名称：is_wifi");
                    } else {
                        Log.d("mark", "当前网络名称：mobile");
                        // The dialog cannot be dismissed any other way: the 否 button closes the
                        // screen and the 是 button only closes the dialog.
                        new AlertDialog.Builder(LiveActivity.this).setTitle("网络检测").setMessage("检测当前非Wifi环境,继续直播可能产生超额流量费,继续播放?").setPositiveButton("否", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).setNegativeButton("是", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).setCancelable(false).show();
                    }
                } else {
                    Log.d("mark", "没有可用网络");
                    // With no network, a live or pending stream is stopped and the start button is reset.
                    Toast.makeText(LiveActivity.this, "没有网络", Toast.LENGTH_SHORT).show();
                    if (isLiving || preparedStart) {
                        cameraPreviewInterface.stop();
                        stopAnimation();
                        isLiving = false;
                        setStartImage(R.drawable.startlive_normal);
                        preparedStart = false;
                    }
                }
            }
        }
    };
}
