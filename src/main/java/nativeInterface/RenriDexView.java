/*
 * Plays a stream with the platform MediaPlayer on this SurfaceView and turns the player's events
 * into numeric codes for a YzOnInfoListener. start(path, ...) drops any earlier player, prepares
 * the new one asynchronously and arms a 15 s timeout. The timeout is cancelled by onPrepared,
 * onError or release. The surface callbacks attach and detach the display, so a player prepared
 * before the surface exists gets its picture once surfaceCreated runs. All timed reports go
 * through one Handler and are delivered on the thread that built the view.
 */
package nativeInterface;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * 播放窗口：在SurfaceView上用系统MediaPlayer播放，并把状态以onInfo码报给NordarexPlayView
 */
public class RenriDexView extends SurfaceView implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnInfoListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

	/**
	 * These codes, not MediaPlayer's own, are what the info listener receives; completion and
	 * errors go to their own listeners instead.
	 */
	public static final int INFO_OPEN_FAILED = 1;// 地址无法打开
	public static final int INFO_PREPARE_TIMEOUT = 28;// 准备超时
	public static final int INFO_PREPARED = 51;// 准备完成
	public static final int INFO_BUFFERING_START = 52;// 开始缓冲
	public static final int INFO_PLAYABLE = 54;// 可以播放
	public static final int PREPARE_TIME_OUT = 15000;// 准备超时(ms)

	/** 播放表面是否已销毁 */
	public boolean sfDestroy = false;
	private MediaPlayer mediaPlayer;
	/**
	 * Offset in ms to seek to once the player is prepared; 0 or less starts from the beginning.
	 */
	private int startPosition;
	/**
	 * Bound to the looper of the thread that creates the view, so the timeout and open-failure
	 * reports run there.
	 */
	private Handler handler = new Handler();
	private YzOnCompletionListener mYzOnCompletionListener;
	private YzOnErrorListener mYzOnErrorListener;
	private YzOnInfoListener mYzOnInfoListener;

	private Runnable prepareTimeOut = new Runnable() {
		@Override
		public void run() {
			info(INFO_PREPARE_TIMEOUT);
		}
	};
	private Runnable openFailed = new Runnable() {
		@Override
		public void run() {
			info(INFO_OPEN_FAILED);
		}
	};

	public interface YzOnCompletionListener {
		void onCompletion(RenriDexView renriDexView);
	}

	public interface YzOnErrorListener {
		boolean onError(RenriDexView renriDexView);
	}

	public interface YzOnInfoListener {
		boolean onInfo(RenriDexView renriDexView, int what);
	}

	public RenriDexView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	public void setmYzOnCompletionListener(YzOnCompletionListener listener) {
		mYzOnCompletionListener = listener;
	}

	public void setmYzOnErrorListener(YzOnErrorListener listener) {
		mYzOnErrorListener = listener;
	}

	public void setmYzOnInfoListener(YzOnInfoListener listener) {
		mYzOnInfoListener = listener;
	}

	/**
	 * Reports are dropped when no listener is set, and the listener's boolean result is not used.
	 */
	private void info(int what) {
		if (mYzOnInfoListener != null) {
			mYzOnInfoListener.onInfo(this, what);
		}
	}

	/**
	 * 打开地址并准备播放
	 * 
	 * @param bufferTime 缓冲时长(ms)，系统播放器自行管理缓冲
	 */
	public void start(String path, int startPosition, int bufferTime) {
		// Releasing first means a second start neither leaks the old player nor lets its pending
		// timeout fire for the new address.
		release(true);
		this.startPosition = startPosition;
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnInfoListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnCompletionListener(this);
		try {
			mediaPlayer.setDataSource(path);
			// Attaching a surface that is gone or invalid would fail, so in that case the display
			// is attached later by surfaceCreated.
			if (!sfDestroy && getHolder().getSurface() != null && getHolder().getSurface().isValid()) {
				mediaPlayer.setDisplay(getHolder());
			}
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			Log.e("UI", "无法打开地址:" + path, e);
			// Frees the player that failed in setDataSource or prepareAsync and clears any pending
			// reports before the failure is posted.
			release(true);
			// reported from the message loop, as an opening player does, once the view is shown
			handler.post(openFailed);
			// Returning here keeps the timeout from being armed for a player that no longer
			// exists.
			return;
		}
		// If onPrepared or onError has not run within 15000 ms, the listener gets
		// INFO_PREPARE_TIMEOUT (28).
		handler.postDelayed(prepareTimeOut, PREPARE_TIME_OUT);
	}

	public void start() {
		// Does nothing when no player exists, for example after release or a failed open.
		if (mediaPlayer != null) {
			mediaPlayer.start();
		}
	}

	public void pause() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
	}

	/**
	 * 释放播放器
	 * 
	 * @param clearTargetState 调用方的目标状态标志；下次start会重新设定起始位置
	 */
	public void release(boolean clearTargetState) {
		handler.removeCallbacks(prepareTimeOut);
		handler.removeCallbacks(openFailed);
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * 播放窗口销毁时解除表面回调
	 */
	public void nativeOnDelete() {
		// Drops every pending report on this handler, the timeout included, but leaves the player
		// itself to release.
		handler.removeCallbacksAndMessages(null);
		getHolder().removeCallback(this);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		handler.removeCallbacks(prepareTimeOut);
		// Seeks before the reports, so a listener that starts playback on INFO_PLAYABLE begins at
		// the saved offset.
		if (startPosition > 0) {
			mp.seekTo(startPosition);
		}
		// The same callback sends two codes in a row, first INFO_PREPARED (51) and then
		// INFO_PLAYABLE (54).
		info(INFO_PREPARED);
		info(INFO_PLAYABLE);
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		// Only the buffering start and end events are passed on; buffering end is reported as
		// playable again. Every event returns true, so all of them count as handled.
		if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
			info(INFO_BUFFERING_START);
		} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
			info(INFO_PLAYABLE);
		}
		return true;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Cancelling the timeout keeps a later timeout report from following an error. Returning
		// true marks the error as handled, so MediaPlayer does not also call onCompletion.
		handler.removeCallbacks(prepareTimeOut);
		if (mYzOnErrorListener != null) {
			mYzOnErrorListener.onError(this);
		}
		return true;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (mYzOnCompletionListener != null) {
			mYzOnCompletionListener.onCompletion(this);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		sfDestroy = false;
		if (mediaPlayer != null) {
			mediaPlayer.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Detaching the display keeps the player from drawing to a destroyed surface; the player
		// itself stays prepared for the next surfaceCreated.
		sfDestroy = true;
		if (mediaPlayer != null) {
			mediaPlayer.setDisplay(null);
		}
	}
}
