/*
 * Hosts a RenriDexView player under a loading overlay, plays a Video's address, and turns the
 * player's info, error and completion callbacks into overlay changes, pause or start calls, or
 * dialogs. Those dialogs release the player and finish the host Activity. A connectivity receiver
 * registered in onFinishInflate records whether the network is Wi-Fi or absent, and a switch away
 * from Wi-Fi raises a warning. The host calls setVideoPlay before startPlay and forwards onResume,
 * onStop and onDestroy; onDestroy unregisters both listeners and drops the player. Flags set by
 * the receivers and dialogs (LOCK_Screen, needPause, no_net) are read in tmpcPlay and tmpcBuffer.
 */
package nativeInterface;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nordarex.liveplayer.R;
import com.nordarex.renridex.control.listener.ScreenListener;
import com.nordarex.renridex.entity.Video;
import com.nordarex.renridex.net.ConnectionDetector;

/**
 * simope播放器界面
 *
 */
@SuppressLint("ClickableViewAccessibility")
public class NordarexPlayView extends FrameLayout implements RenriDexView.YzOnCompletionListener, RenriDexView.YzOnErrorListener,
		RenriDexView.YzOnInfoListener {

	/**
	 * Message codes for _mhandler; only PLAY_TIME_OUT and NO_PLAYOBJECT have cases in
	 * handleMessage, and any other code falls to default.
	 */
	public static final int PLAY_TIME_OUT = 0x85;
	public static final int NO_PLAYOBJECT = 0x88;
	public static final int VIDEOVIEW_BUFF_STATE = 0x89;
	public static final int LARGE_SEEK_PLAY = 0x90;
	/**
	 * Passed as the third argument of renriDexView.start in both startAddressPlay and onResume.
	 */
	public static final int BUFF_TIME = 3000;// 3000ms的缓冲区
	private static final int LOAD_PLAYADDRESS = 0x84;
	private Video video;
	private Context mContext;
	private ProgressBar mLoadingprg;
	private TextView load_show;
	private RenriDexView renriDexView;
	private View mLoadingView;
	private String path;
	private ScreenListener screenListener;
	/**
	 * Set when the screen turns off and cleared in onResume; while it is true, tmpcPlay pauses
	 * instead of starting, and onError clears is_start.
	 */
	private boolean LOCK_Screen = false;
	boolean is_start = false;
	private boolean isError = true;
	/**
	 * True from a buffering-start callback until the next playable callback; onStop hides the
	 * loading view only in that window.
	 */
	private boolean needResume;
	private boolean needPause = false;

	boolean TMPC_FIRST = false;
	private boolean isResumePlayed = true;
	/**
	 * Starts true, so the first non-Wi-Fi broadcast counts as a change away from Wi-Fi and raises
	 * the warning.
	 */
	public boolean is_wifi = true;
	public boolean no_net = false;
	public boolean mReceiverPlay_isRegister = false;

	/**
	 * Created in initView with the no-argument Handler constructor, so messages run on the looper
	 * of the thread that builds this view.
	 */
	public Handler _mhandler;

	/**
	 * The layout is inflated into this view before initView and initRenriDexView, because both
	 * look up child views with findViewById.
	 */
	public NordarexPlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.nordarex_playview, this, true);
		initView();
		initRenriDexView();
	}

	/**
	 * The receiver registered here is unregistered in onDestroy, guarded by
	 * mReceiverPlay_isRegister; focus is requested so this view takes key and touch focus.
	 */
	@Override
	protected void onFinishInflate() {

		super.onFinishInflate();
		// 创建IntentFilter

		final IntentFilter mFilter = new IntentFilter();

		// 添加接收网络连接状态改变的Action

		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

		// 注册BroadcastReceiver
		mContext.registerReceiver(mReceiverPlay, mFilter);
		mReceiverPlay_isRegister = true;

		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
	}

	@Override
	public void onInitializeAccessibilityEvent(AccessibilityEvent event) {

		super.onInitializeAccessibilityEvent(event);
		event.setClassName(NordarexPlayView.class.getName());
	}

	@Override
	public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {

		super.onInitializeAccessibilityNodeInfo(info);
		info.setClassName(NordarexPlayView.class.getName());
	}

	public BroadcastReceiver mReceiverPlay = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

				Log.d("mark", "网络状态已经改变");
				ConnectivityManager connectivityManager = (ConnectivityManager) mContext
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = connectivityManager.getActiveNetworkInfo();
				// A null active network or an unavailable one sets no_net, which tmpcBuffer later
				// reads to show a connection dialog.
				if (info != null && info.isAvailable()) {
					no_net = false;
					String name = info.getTypeName();
					// For example, a "WIFI" broadcast sets is_wifi; a later "MOBILE" broadcast
					// sees is_wifi true, calls netWorkChanged once, then clears it, so further
					// mobile broadcasts show nothing.
					if (name.equals("WIFI")) {
						is_wifi = true;
						Log.d("mark", "当前网络名称：is_wifi");
					} else {
						Log.d("mark", "当前网络名称：mobile");
						if (is_wifi)
							netWorkChanged();
						is_wifi = false;
					}
				} else {
					no_net = true;
					Log.d("mark", "没有可用网络");
				}
			}

		}

	};

	/**
	 * Passes netChangeInfo true, so the dialog appears only when the view is shown and the video
	 * has isSendNoWifi set.
	 */
	public void netWorkChanged() {
		showAlertDialog(mContext, "  网络变更", "检测当前非Wifi环境,继续观看可能产生超额流量费,继续播放?", false, true);
	}

	/**
	 * setVideoPlay
	 *
	 * @param video
	 */
	public void setVideoPlay(Video video) {

		// A null argument is ignored and the previous video is kept.
		if (video != null)
			this.video = video;
	}

	private void initView() {

		_mhandler = new Handler() {
			public void handleMessage(Message msg) {

				switch (msg.what) {

				case PLAY_TIME_OUT:
					// Native videos drop the timeout silently; other videos get a timeout dialog
					// whose OK button finishes the activity.
					if (video.isNative_video()) {
						_mhandler.removeMessages(PLAY_TIME_OUT);
					} else {
						synchronized (NordarexPlayView.this) {
							showAlertDialog(mContext, "  错误提示", "加载路径超时,请重试!", false, false);
						}
					}

					break;
				case NO_PLAYOBJECT:
					if (video.isNative_video()) {
						// 本地视频不提示
					} else {
						_mhandler.removeMessages(PLAY_TIME_OUT);
						showAlertDialog(mContext, "  无法播放该影片", "播放对象不存在!!!", false, false);
					}
					break;
				default:
					break;
				}
			};
		};

		mLoadingView = findViewById(R.id.mobile_playview_video_loading);
		mLoadingprg = (ProgressBar) findViewById(R.id.mobile_playview_load_prg);
		load_show = (TextView) findViewById(R.id.mobile_playview_load_show);
		// Only the screen-off callback changes state, by marking the screen locked and dropping
		// any pending timeout message.
		screenListener = new ScreenListener(mContext);
		screenListener.begin(new ScreenListener.ScreenStateListener() {

			@Override
			public void onUserPresent() {

				Log.e("UI", "ACTIVITY>>>>>>onUserPresent");
			}

			@Override
			public void onScreenOn() {

				Log.e("UI", "ACTIVITY>>>>>>onScreenOn");
			}

			@Override
			public void onScreenOff() {

				Log.e("UI", "ACTIVITY>>>>>>onScreenOff");
				LOCK_Screen = true;
				_mhandler.removeMessages(PLAY_TIME_OUT);
			}
		});
	}

	public void startPlay() {
		if (video == null) {
			Log.e("mark", "播放地址=:null");
		} else if (video != null) {
			// The trimmed address becomes the only entry in the multi-address list, and path is
			// now non-null, so startAddressPlay plays it directly. A null video only logs.
			path = video.getPlayAddress().trim();
			video.setMultiAddress(new String[] { path });
			startAddressPlay();
		}
	}

	/**
	 * initRenriDexView
	 */
	private void initRenriDexView() {
		// The first call finds the player and registers this view for its completion, error and
		// info callbacks; later calls only make it visible.
		if (renriDexView == null) {
			renriDexView = (RenriDexView) findViewById(R.id.mobile_playview_renriDexView);
			renriDexView.setmYzOnCompletionListener(this);
			renriDexView.setmYzOnErrorListener(this);
			renriDexView.setmYzOnInfoListener(this);
		} else {
			renriDexView.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * startAddressPlay
	 */
	public void startAddressPlay() {
		// 未指定地址时，移动网络用最后一个地址，WIFI用第一个地址
		if (path == null) {
			// For example, with three addresses, a mobile connection picks index 2 and Wi-Fi picks
			// index 0.
			if (!is_wifi) {
				path = video.getMultiAddress()[video.getMultiAddress().length - 1];
			} else {
				path = video.getMultiAddress()[0];
			}

		}
		renriDexView.setVisibility(View.VISIBLE);
		// Starts at position 0 with the BUFF_TIME buffer.
		renriDexView.start(path, 0, BUFF_TIME);

	}

	/**
	 * 恢复时释放视频资源并重新开始播放
	 */
	public void onResume() {

		if (LOCK_Screen)
			LOCK_Screen = false;

		// The resume label is set only when the player reports sfDestroy; the flag is cleared so
		// the label is not forced again.
		if (renriDexView != null && renriDexView.sfDestroy) {
			load_show.setText("正在恢复播放...");
			renriDexView.sfDestroy = false;
		}

		if (renriDexView != null) {
			// The player is released and restarted on the same path from position 0, so playback
			// begins again from the start rather than continuing.
			renriDexView.release(true);
			mLoadingprg.setVisibility(View.VISIBLE);
			mLoadingView.setVisibility(View.VISIBLE);
			renriDexView.setVisibility(View.VISIBLE);
			renriDexView.start(path, 0, BUFF_TIME);
		}
	}

	public void onPause() {
		Log.e("UI", "Activity----------------->>>>>>onPause() ");
	}

	public void onStop() {
		Log.e("UI", "Activity----------------->>>>>>onStop() ");

		// 去除所有暂时相关handler消息
		_mhandler.removeMessages(VIDEOVIEW_BUFF_STATE);
		// Pending buffer-state and timeout messages are dropped so none fires while the activity
		// is stopped.
		_mhandler.removeMessages(PLAY_TIME_OUT);
		if (renriDexView != null) {
			renriDexView.pause();
		} 
		
		// The loading overlay is hidden only when the view stopped mid-buffer.
		if (needResume && mLoadingView.isShown()) 
			mLoadingView.setVisibility(View.GONE);
	}

	public void onDestroy() {

		// Pending messages are removed before the player is released. Clearing renriDexView makes
		// the null checks in onResume and onStop skip it afterwards.
		synchronized (NordarexPlayView.this) {
			_mhandler.removeMessages(VIDEOVIEW_BUFF_STATE);
			_mhandler.removeMessages(LOAD_PLAYADDRESS);
			_mhandler.removeMessages(NO_PLAYOBJECT);
			_mhandler.removeMessages(PLAY_TIME_OUT);
			if (renriDexView != null) {
				renriDexView.release(true);
				renriDexView.nativeOnDelete();
				renriDexView.setVisibility(View.VISIBLE);
				renriDexView = null;
			}
		}

		// The receiver flag keeps unregistration to one attempt, and any exception from
		// unregisterReceiver is swallowed so onDestroy still completes.
		screenListener.unregisterListener();
		if (mReceiverPlay_isRegister) {
			try {
				mContext.unregisterReceiver(mReceiverPlay);
				mReceiverPlay_isRegister = false;
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 错误提示框
	 */
	private void showError() {
		if (isError) {
			// The message is chosen by connectivity: a generic failure when connected, a
			// network-check prompt otherwise.
			ConnectionDetector connectionDetector = ConnectionDetector.getConnectionDetector(mContext);
			if (connectionDetector.isConnectingToInternet()) {
				showAlertDialog(mContext, "  错误提示", "对不起,无法播放该视频!", false, false);
			} else {
				showAlertDialog(mContext, "  网络连接异常", "请检查您的网络连接是否正常!", false, false);
			}
			// The error dialog appears at most once for this view.
			isError = false;
		}

	}

	/**
	 * showAlertDialog
	 *
	 * @param context
	 * @param title
	 * @param message
	 */
	public void showAlertDialog(Context context, String title, String message, boolean status, boolean netChangeInfo) {

		Log.e("mark", "title=" + title + ",message=" + message);
		// Dialogs are dropped entirely when this view is not shown.
		if (isShown()) {
			if (netChangeInfo) {
				if (video != null) {
					// The network warning appears only when the video asks for it. needPause is
					// set before the dialog, so tmpcPlay pauses instead of starting until "是"
					// clears it; "否" closes the activity.
					if (video.isSendNoWifi()) {
						needPause = true;
						new AlertDialog.Builder(context).setTitle(title).setMessage(message)
								.setPositiveButton("否", new android.content.DialogInterface.OnClickListener() {

									@Override
									public void onClick(android.content.DialogInterface dialog, int which) {

										_mhandler.removeMessages(NO_PLAYOBJECT);
										_mhandler.removeMessages(PLAY_TIME_OUT);
										renriDexView.release(true);
										((Activity) mContext).finish();

									}
								}).setNegativeButton("是", new android.content.DialogInterface.OnClickListener() {

									@Override
									public void onClick(android.content.DialogInterface dialog, int arg1) {
										needPause = false;
									}
								}).setCancelable(false).show();
					}

				}

			} else {
				// The loading overlay is hidden before the dialog; OK clears pending messages,
				// releases the player and finishes the activity, so mContext must be an Activity
				// for that cast.
				mLoadingView.setVisibility(View.GONE);
				new AlertDialog.Builder(mContext).setTitle(title).setMessage(message)
						.setPositiveButton("OK", new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(android.content.DialogInterface dialog, int arg1) {
								

								_mhandler.removeMessages(NO_PLAYOBJECT);
								_mhandler.removeMessages(PLAY_TIME_OUT);
								renriDexView.release(true);
								((Activity) mContext).finish();

							}
						}).setCancelable(false).show();
			}

		}
	}

	/**
	 * onInfo
	 */
	@Override
	public boolean onInfo(RenriDexView renriDexView, int what) {

		// Callbacks are ignored while the view is not shown, and false is always returned.
		if (isShown()) {
			// The prepared, buffering and playable codes drive the load, buffer and play states.
			// An open failure and 26 report a missing play object, and the prepare timeout shows
			// a timeout for non-local videos.
			switch (what) {

			case RenriDexView.INFO_PREPARED:
				tmpcIsprepare();
				break;
			case RenriDexView.INFO_BUFFERING_START:
				tmpcBuffer();
				break;
			case RenriDexView.INFO_PLAYABLE:
				tmpcPlay();
				break;

			case RenriDexView.INFO_OPEN_FAILED:
				_mhandler.sendEmptyMessage(NO_PLAYOBJECT);

				break;

			case 26:
				_mhandler.sendEmptyMessage(NO_PLAYOBJECT);

				break;

			case RenriDexView.INFO_PREPARE_TIMEOUT:

				// Native videos skip the timeout dialog.
				if(!video.isNative_video()){
					showAlertDialog(mContext, "  错误提示", "播放加载超时,请重试!", false, false);
				}
				break;

			default:
				break;
			}
		}
		return false;
	}

	/**
	 * Shows the overlay with a buffering label; with no network it also shows the connection
	 * dialog, which finishes the activity on OK.
	 */
	private void tmpcBuffer() {

		needResume = true;
		mLoadingprg.setVisibility(View.VISIBLE);
		mLoadingView.setVisibility(View.VISIBLE);
		load_show.setText("正在缓冲视频...");
		if (no_net) {
			showAlertDialog(mContext, "  网络连接异常", "请检查您的网络连接是否正常！", false, false);
		}
	}

	/**
	 * Hides the overlay and ends the buffering state, then pauses when the screen is locked or a
	 * network warning is awaiting an answer, and starts otherwise.
	 */
	private void tmpcPlay() {

		mLoadingView.setVisibility(View.GONE);
		needResume = false;
		if (TMPC_FIRST) {
			TMPC_FIRST = false;
		}

		if (LOCK_Screen || needPause) {
			renriDexView.pause();
		} else {
			renriDexView.start();
		}
	}

	/**
	 * Clears the pending timeout and marks playback as started; isResumePlayed flips to false the
	 * first time a video with a positive played time reaches prepared.
	 */
	private void tmpcIsprepare() {

		synchronized (NordarexPlayView.this) {
			_mhandler.removeMessages(PLAY_TIME_OUT);
			is_start = true;
			TMPC_FIRST = true;
			if (video.getPlayedTime() > 0 && isResumePlayed) {
				isResumePlayed = false;
			}
		}

	}

	/**
	 * onError
	 */
	@Override
	public boolean onError(RenriDexView renriDexView) {
		// The parameter shadows the field, so the player that reported the error is the one paused
		// and released.
		synchronized (NordarexPlayView.this) {
			_mhandler.removeMessages(PLAY_TIME_OUT);

			if (renriDexView != null) {
				renriDexView.pause();
				renriDexView.release(true);
			}

			// is_start is reset only when the error arrives while the screen is locked.
			if (LOCK_Screen) {
				is_start = false;
			}
			showError();
		}
		return false;
	}

	/**
	 * Completion hides the overlay and releases the reporting player without any dialog, so the
	 * view stays open.
	 */
	@Override
	public void onCompletion(RenriDexView renriDexView) {

		Log.e("UI", "YzVideoView>>>>>>>>>>>>>>>onCompletion");

		mLoadingView.setVisibility(View.GONE);
		renriDexView.release(true);
	}

}
