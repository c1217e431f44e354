/*
 * Hosts the camera preview and passes its surface events to the shared CameraPreviewInterface. On
 * a surface change, it rebuilds the native streams when the isFromShowme or isFromStop preference
 * is set, and it starts streaming to the stored push address while live sharing is set. Destroying
 * the surface tears the streams down through unPrepared.
 */
package nativeInterface;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.nordarex.live.util.CameraPreferences;

public class CameraSurfaceView extends SurfaceView implements  SurfaceHolder.Callback {
  
	private static final  String TAG = "PreviewSurface";
	SurfaceHolder mSurfaceHolder;
	Context mContext;
	
	public CameraSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// Sets a transparent format and push-buffer type, and registers this view as the holder's
		// callback so the methods below receive surface events.
		mSurfaceHolder = getHolder();
		mSurfaceHolder.setFormat(PixelFormat.TRANSPARENT);
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mSurfaceHolder.addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.i(TAG, "surfaceCreated...");
		
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.i(TAG, "surfaceChanged...");
		
		// 获得关播按钮，停止直播后重新获得直播参数
		if(CameraPreferences.getInstance(mContext).isFromShowme()){
			CameraPreviewInterface.getInstance().CreateAndSetup();
		}else if(CameraPreferences.getInstance(mContext).isFromStop()){
			CameraPreferences.getInstance(mContext).setFromStop(false);
			CameraPreviewInterface.getInstance().CreateAndSetup();
		}
		
		// 分享
		if(CameraPreferences.getInstance(mContext).isLivingShare()){
			// While live sharing is set, start is called on every surface change.
			CameraPreviewInterface.getInstance().start(CameraPreferences.
				getInstance(mContext).getLiveVideo().getPushAddr(),CameraPreviewInterface.PIC_ORIENTATION_90);
		}
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.i(TAG, "surfaceDestroyed...");
		CameraPreviewInterface.getInstance().unPrepared();
	}

	public SurfaceHolder getSurfaceHolder() {
		return mSurfaceHolder;
	}

}
