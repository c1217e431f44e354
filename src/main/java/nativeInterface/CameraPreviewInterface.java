/*
 * Singleton bridge between Android camera handling and a native live-streaming library. init
 * records each camera's sensor orientation and the screen size, creates the native instance and
 * probes a supported preview size. CreateAndSetup then builds the native video and audio streams
 * and fetches the capturer, start pushes to a URL, and stop, unPrepared and doDestroy tear down.
 * Native code reports connection events through JNI_Callback, which queues them on a Handler built
 * in init. The camera id, computed orientation and probed width and height are shared state, so
 * init must come before CreateAndSetup, and CreateAndSetup before any method that uses capturer.
 */
package nativeInterface;

import android.content.Context;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.nordarex.live.util.CameraPreferences;

import java.io.IOException;
import java.util.List;

import org.webrtc.VideoCapturerAndroid;

/**
 * 摄像头采集预览图像的接口
 */
public class CameraPreviewInterface {
	private static final String TAG = "LIVE";
	private static CameraPreviewInterface mInterface = null; 
	private Handler handler;
	private Context mContext;
    public static final int NOTIFY_CONNECT_OK = 1;//连接成功
    public static final int NOTIFY_CONNECT_TIMEOUT = 2;//连接超时
    public static final int NOTIFY_SEND_OK = 3;
    public static final int NOTIFY_SEND_PENDING = 4;
	private CameraSurfaceView mSurfaceView;
	private VideoCapturerAndroid capturer;
	private long mInstance;
	 /** 预设采集宽度 */
	private int w;
	 /** 预设采集高度 */
	private int h;
	 /**帧率 */
	private int fps;
	 /**比特率 */
	private int kbps;
	 /**预览宽度 */
	private int width;
	 /**预览高度 */
	private int height;
	 /** 手机屏幕的高度*/
	private int ScreenHeight = 0;
	 /** 手机屏幕的宽度*/
	private int ScreenWidth = 0;
	// 摄像头的数量
	private int numberOfCameras;
	
	// 竖屏 / 横屏
    public static final int PORTRAIT = 0;
    public static final int LANDSCAPE = 1;
    
    

    
    
	/**
	 * Mounting orientation in degrees of each camera sensor, indexed by camera id and filled once
	 * in init.
	 */
	private int[] Orientation;
	
	 // 调整摄像头方向
    public static final int PIC_ORIENTATION_0   = 0;
    public static final int PIC_ORIENTATION_90  = 90;
    public static final int PIC_ORIENTATION_180 = 180;
    public static final int PIC_ORIENTATION_270 = 270;

    static {
        // Loaded once when the class is first initialized, before any native method below can be
        // called.
        System.loadLibrary("FraunhoferAAC");
        System.loadLibrary("rtmp");
        System.loadLibrary("ffmpeg");
        System.loadLibrary("videoLive");
    }
	
    /**
     * Lazily creates the one shared instance; synchronized so concurrent first calls cannot create
     * two.
     */
    public static synchronized CameraPreviewInterface getInstance() {
		
		if (mInterface == null) {
			mInterface = new CameraPreviewInterface();
			return mInterface;
		} else {
			return mInterface;
		}
	}
    
   
	public boolean isPreviewing = false;
	/**
	 * Active camera index. It is used for Camera.open, as an index into Orientation and the
	 * capturer device names, and is cycled by switchCamera.
	 */
	public int id = 0;
	/**
	 * Preview rotation in degrees, computed by setOrientation and applied by doStartPreview.
	 */
	private int orientation = 0;

	//设置网络反馈的监听接口
	public interface NetInfoListener{
		void onInfo(int what);
	}
	
	private NetInfoListener netInfoListener;
	
	//设置网络反馈的监听接口
	public void setNetInfoListener(NetInfoListener netInfoListener){
		this.netInfoListener = netInfoListener;
	}
	
	boolean swit = false;//控制切换功能测试变量
	
	 /**
	  * Held only from switchCamera until the next doStartPreview, which calls doAfterSwitch and
	  * then clears it.
	  */
	 private SwitchCameraListener mSwitchCameraListener;
	 public interface SwitchCameraListener{
		 void switchCamera();
		 void doAfterSwitch();
	 }
	
	/**
	 * 初始化参数
	 **/
	public void init(Context context, CameraSurfaceView mSurfaceView) {

		// The Handler binds to the looper of the thread calling init. Only CONNECT_OK and
		// CONNECT_TIMEOUT reach the listener; other codes, such as NOTIFY_SEND_OK, are dropped.
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case NOTIFY_CONNECT_OK:
					if(netInfoListener != null){
						netInfoListener.onInfo(NOTIFY_CONNECT_OK);
					}
					break;
				case NOTIFY_CONNECT_TIMEOUT:

					if(netInfoListener != null){
						netInfoListener.onInfo(NOTIFY_CONNECT_TIMEOUT);
					}
					break;
				default:
					break;
				}
			}
			
		};
		
		mContext = context;
		initializeAndroidGlobals(mContext);
		this.mSurfaceView = mSurfaceView;
		
		// prepare all the camera information 
        numberOfCameras = Camera.getNumberOfCameras();

		// Sized to the device's camera count so that indexes match camera ids.
		Orientation = new int[numberOfCameras];
        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        for (int i = 0; i < numberOfCameras; i++) {
          android.hardware.Camera.getCameraInfo(i, info);
          Orientation[i] = info.orientation;
        }
		
		ScreenWidth = CameraPreferences.getInstance(mContext).getScreenWidth();
		ScreenHeight = CameraPreferences.getInstance(mContext).getScreenHeight();
	
		nativeCreateInstance();
		// onPrepared reads preferences through mContext, so it must follow the assignment above.
		onPrepared();		

	}
	
	/**
	 * 设置滤镜特效
	 */
	public void setFilterDescr(){
		// Filter graph text: it loads water_mark.png from the NordarexLive folder on external
		// storage as stream wm and overlays it on the input. The beauty description is passed as
		// null.
		String wm_descr = "movie="+Environment.getExternalStorageDirectory().getAbsolutePath()+"/NordarexLive/water_mark.png[wm];[in][wm]overlay[out]";
		String beauty_descr = null;
		nativeSetFilterDescr(wm_descr, beauty_descr);
	}
	
	/**
	 * Called from native code with a status code. The code becomes the Message's what and is
	 * queued on handler, so the listener runs on the handler's thread. handler exists only after
	 * init.
	 */
	public void JNI_Callback(int code){
		Log.e(TAG+"MSG", "start返回信息"+code);
		Message msg = new Message();
		msg.what = code;
		handler.sendMessage(msg);
	}
	/**
	 * 清空引用并重置预览状态
	 **/
	public void uninit() {
		// Clears the references taken in init and CreateAndSetup, so both must run again before
		// capturer or mSurfaceView are used.
		mContext = null;
		mSurfaceView = null;
		capturer = null;
		isPreviewing = false;

	}

	/**
	 * 获取预览宽高
	 **/
	public void onPrepared() {
		// Capture size, frame rate and bit rate come from stored preferences. Only the size is
		// then replaced by one the camera supports.
		w = CameraPreferences.getInstance(mContext).getCapturewidth();
		h = CameraPreferences.getInstance(mContext).getCaptureHeight();
		
		fps =  CameraPreferences.getInstance(
				mContext).getCurrentFPS();
		kbps = CameraPreferences.getInstance(
				mContext).getCurrentKBPS();
		
		Log.d(TAG, "预设宽度=" + w + ",预设高度=" + h + ",帧率=" + fps + ",比特率=" + kbps);
		
		Camera camera = null;
		
		try {
			Log.d(TAG, "Opening camera " + id);
			// The camera is opened only to read its supported sizes and is released at the end of
			// this method.
			camera = Camera.open(id);
		} catch (Exception ex) {
			Log.e(TAG, "Open camera failed on id " + id, ex);
		}

		// If opening failed, camera is null, the exception is logged, and width and height keep
		// their earlier values.
		try {
			android.hardware.Camera.Parameters parameters = camera.getParameters();
			// 选取与预设采集尺寸面积最接近的预览尺寸
			android.hardware.Camera.Size sizePreview = getPreviewSize(parameters, w, h);
			width = sizePreview.width;
			height = sizePreview.height;
			
			Log.d(TAG, "实际宽度=" + width + ",实际高度=" + height + ",帧率=" + fps + ",比特率=" + kbps);
			
		} catch (Exception ex) {
			Log.e(TAG, "getSupportedFormats failed on id " + id, ex);
		}

		// 关闭照相机
		if (camera != null) {
			camera.release();
		}
	}

	/**
	 * 动态获取最合适的宽、高
	 **/
	private static android.hardware.Camera.Size getPreviewSize(
			android.hardware.Camera.Parameters parameters, int width, int height) {
		// Picks the supported preview size whose pixel area is closest to width*height; aspect
		// ratio is not compared. Ties keep the earlier size because the comparison is strict, and
		// an empty list returns null. Example: a 640x480 request (307200) against 1280x720
		// (921600) and 800x480 (384000) gives differences of 614400 and 76800, so 800x480 is
		// chosen.
		int reqPreviewDiff = Integer.MAX_VALUE;
		android.hardware.Camera.Size optPreviewSize = null;
		int reqImageSize = width * height;
		for (android.hardware.Camera.Size PreviewSize : parameters
				.getSupportedPreviewSizes()) {
			int diff = Math.abs(reqImageSize
					- (PreviewSize.width * PreviewSize.height));
			if (diff < reqPreviewDiff) {
				optPreviewSize = PreviewSize;
				reqPreviewDiff = diff;
			}
		}
		return optPreviewSize;
	}

	public void coverScreen(boolean b) {

		// Needs capturer from CreateAndSetup. Covering turns the surface background black, and
		// uncovering makes it transparent again.
		capturer.coverScreen(b);
		if (b) {
			mSurfaceView.setBackgroundColor(Color.BLACK);
		} else {
			mSurfaceView.setBackgroundColor(Color.TRANSPARENT);
		}

	}
	
	/**
	 * 配置必要参数
	 */
	public void CreateAndSetup(){
		// Uses the size probed by onPrepared. The audio stream is fixed at 16000 Hz and one
		// channel with 20 as its bitrate argument. The camera name at index id goes to
		// nativeSetup, and the capturer is fetched only after setup.
		nativeCreateVideoStream(width,height, fps, kbps);	
		nativeCreateAudioStream(16000, 1, 20);
		String [] cameraDevices = VideoCapturerAndroid.getDeviceNames();
		nativeSetup(cameraDevices[id]);
		capturer = nativeGetCaptureObject();
	}
	
	/**
	 * 停止预览
	 **/
	public void unPrepared() {
		// Unlike stop, this also releases the native streams, so CreateAndSetup must run again
		// before the next start. CameraSurfaceView calls it when its surface is destroyed.
		isPreviewing = false;
		nativeStop();
		nativeReleaseStream();
    }
	
	
	//设置静音
    public void SetAudioMute() {
       // Maps the no-voice preference to 1 (mute) or 0 for the native call.
       boolean isNovoice = CameraPreferences.getInstance(mContext).isNoVoice();
       int bln;
       if(isNovoice==true){
    	   bln = 1;
       }else{
    	   bln = 0;
       }
       nativeSetAudioMute(bln);
    }
    
	/**
	 * 开始直播
	 **/
	public void start(String liveURL, int pictureOrientation) {
		// The camera id goes to native code with the URL and orientation. Mute is reapplied from
		// the preference after each start.
		nativeStart(liveURL, pictureOrientation, id);
		//设置静音
		nativeSetAudioMute(CameraPreferences.getInstance(mContext).isNoVoice() ? 1 : 0);
	}
	/**
	 * 设置摄像头位置
	 **/
	public void setCameraPos() {
		// On one specific device model, camera position 0 is sent whatever the current id is.
		if(Build.MODEL.equals("Lenovo A516"))
		{
			nativeSetCameraPos(0);
		}
		else{
			nativeSetCameraPos(id);
		}
	}

	/**
	 * 监听手机旋转的方向
	 **/
	public void setOrientation(int orien) {
		// Any orien other than PORTRAIT and LANDSCAPE leaves orientation unchanged.
		// The result takes effect at the next doStartPreview. Example: a back sensor at 90 gives
		// 90 portrait and 0 landscape; a front sensor at 270 gives 90 and 0.
		if (orien == PORTRAIT) {
			switch (id) {
			case android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK:
				orientation = Orientation[0];
				break;
			case android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT:
				orientation = 360 - Orientation[1];
				break;
			case 2:
				orientation = Orientation[2];
				break;
			default:
				orientation = PIC_ORIENTATION_90;
				break;
			}

		} else if (orien == LANDSCAPE) {

			// For every id, the landscape value is 90 less than the portrait value; for example, a
			// third camera at 90 gives 90 portrait and 0 landscape.
			switch (id) {
			case android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK:
				orientation = Orientation[0] - 90;
				break;
			case android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT:
				orientation = 270 - Orientation[1];
				break;
			case 2:
				orientation = Orientation[2] - 90;
				break;
			default:
				orientation = PIC_ORIENTATION_0;
				break;
			}
		}
	}
	
	  /**
     * 停止直播
     * **/
    public void stop() {
        // Only nativeStop is called; the streams stay allocated until unPrepared or doDestroy.
        nativeStop();
    }
    
    public void doDestroy() {
        // The same teardown as unPrepared, followed by uninit to drop the Java references.
        isPreviewing = false;
        nativeStop();
        nativeReleaseStream();
        
        uninit();
    }
	
    /**
     * 切换摄像头
     * **/
	public void switchCamera(SwitchCameraListener switchCameraListener) {
		swit = false;
		//2个摄像头id不同就进行切换
		int newid = (id+1)%Camera.getNumberOfCameras();
		if(id != newid){
			swit = true;
		}
		// set correct config after camera switch
		id = newid;
		//切换摄像头成功
		if(swit){
			// The listener is stored only when it is non-null, and switchCamera is called before
			// the capturer changes camera; doStartPreview later calls doAfterSwitch.
			if(switchCameraListener != null){
				mSwitchCameraListener = switchCameraListener;
				mSwitchCameraListener.switchCamera();
			}
			capturer.switchCamera(null);
			setCameraPos();
		}
	}
    
    
    public void openLight(boolean flag){
    	// Does nothing until CreateAndSetup has given a capturer with an open camera. The torch
    	// preference is not updated here; doStartPreview reads it separately.
    	if (null == capturer ||  null == capturer.getCamera()) {
    		return;
    	}
    	
    	 Camera.Parameters mParams = capturer.getCamera().getParameters();
		 if (flag) {
			 mParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
		 }
		 else
			 mParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    	capturer.getCamera().setParameters(mParams);
    }
    
    /**
     * 输出预览
     **/
    public void doStartPreview() {
        Log.i(TAG, "doStartPreview...");
        
        // capturer must already exist, and the method returns early while its camera is not open.
        if (capturer.getCamera() == null) {
			return;
		}
        Camera.Parameters mParams = capturer.getCamera().getParameters();
        List<String> focus = mParams.getSupportedFocusModes();
        // Continuous-picture focus is preferred and auto is the fallback. Otherwise the camera's
        // current focus mode is left unchanged.
        if (focus.contains("continuous-picture")) {
        	mParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		}else if(focus.contains("auto")){
			mParams.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		}
        if ((CameraPreferences.getInstance(mContext).isOpenLight())) {
			mParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
		} else{
			mParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		}
        
		capturer.getCamera().setParameters(mParams);
        
       
        	try {
        		// Uses the orientation from the last setOrientation. isPreviewing becomes true
        		// only if all three calls finish without an IOException.
        		capturer.getCamera().setDisplayOrientation(orientation);
			    capturer.getCamera().setPreviewDisplay(mSurfaceView.getHolder());
			    capturer.getCamera().startPreview();
			    isPreviewing = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
        	
        	// The listener fires once per switch and is cleared so later previews do not call it
        	// again.
        	if(mSwitchCameraListener != null){
        		mSwitchCameraListener.doAfterSwitch();
        		mSwitchCameraListener = null;
        	}
			Log.i(TAG, "最终设置:"+"PreviewSize--With = " + mParams.getPreviewSize().width + "height = " + mParams.getPreviewSize().height);
			Log.i(TAG, "最终设置:"+"PictureSize--With = " + mParams.getPictureSize().width + "height = " + mParams.getPictureSize().height);
		}

   // 横向的缩放比例
    private float xScale = 1;
    
    // 纵向的缩放比例
    private float yScale = 1;
    
    // 全屏的缩放比例
    private float fScale = 1;
    
    // 改变前的宽高
    private int w_before = 0;
    private int h_before = 0;
    
    private int w_after = 0;
    private int h_after = 0;
    
    public void LandscapeScale (){
    	// Records the size before resizing, then scales the preview by the larger
    	// screen-to-preview ratio so it fills the screen, centered, with the overflow cropped.
    	// Example: screen 1920x1080 and preview 640x480 give 3.0 and 2.25, so the view becomes
    	// 1920x1440.
    	w_before = mSurfaceView.getWidth();
    	h_before = mSurfaceView.getHeight();
    	
    	xScale = ScreenWidth / (float)width;
    	yScale = ScreenHeight / (float)height;
    	fScale = xScale > yScale ? xScale : yScale;
    	FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mSurfaceView.getLayoutParams();

    	params.gravity = Gravity.CENTER;
    	params.width = w_after = Math.round(width*fScale);
    	params.height = h_after = Math.round(height*fScale);
        
        mSurfaceView.setLayoutParams(params);
    }
    
public void PortraitScale (){
	
	// Like LandscapeScale, but with the preview's width laid along the screen's height. Example:
	// screen 1080x1920 and preview 1280x720 give 1080/720 = 1.5 and 1920/1280 = 1.5, so the view
	// becomes 1080x1920.
	w_before = mSurfaceView.getWidth();
	h_before = mSurfaceView.getHeight();
	
	xScale = ScreenWidth / (float)height;
	yScale = ScreenHeight / (float)width;
	fScale = xScale > yScale ? xScale : yScale;
    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mSurfaceView.getLayoutParams();

    // x
    params.gravity = Gravity.CENTER;
    params.width = w_after = Math.round(height*fScale);
    // y
    params.height = h_after = Math.round(width*fScale);
    
    mSurfaceView.setLayoutParams(params);

}
    
    /*
     *  对比SurfaceChanged 之前的宽高
     */
    public boolean SurfaceChanged (){
    	
    	// Compares the size recorded before the last scale call with the size that call set. All
    	// four values start at 0, so before any scale call this returns false.
    	boolean isChanged = false;
    	
    	if(w_before != w_after || h_before != h_after ){
    		
    		isChanged = true;
    		
    	}
    	
    	return isChanged;
    	
    }
	/**
	 * init calls initializeAndroidGlobals and nativeCreateInstance before any stream is created
	 * through the calls below.
	 */
	public static native boolean initializeAndroidGlobals(Object context);
	public native int nativeCreateInstance();
	public native int nativeCreateVideoStream(int width,int height, int framerateBase, int bitrateK);
	public native int nativeCreateAudioStream(int samplerate, int channels, int bitrate);
    public native void nativeReleaseInstance();
	public native void nativeReleaseStream();
	
    public native void nativeSetFilterDescr(String wm_descr, String beauty_descr);

    public native  VideoCapturerAndroid nativeGetCaptureObject();
    public native void nativeSetAudioMute(int bln);
    public native void nativeSetCameraPos(int id);
    
	public native void nativeSetup(String camera);
	public native void nativeStart(String url,int orientation, int id);
	public native void nativeStop();
	//获取上传速度
	public native int  nativeGetUploadSpeed();

}
