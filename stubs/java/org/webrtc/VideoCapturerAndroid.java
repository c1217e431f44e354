/*
 * Stand-in for WebRTC's camera capturer, the device layer the native encoder hands back from
 * nativeGetCaptureObject. It drives android.hardware.Camera directly: once its camera is open
 * (after setup and after each switch) it has CameraPreviewInterface.doStartPreview run on the
 * main thread, as the real capture layer does.
 */
package org.webrtc;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import nativeInterface.CameraPreviewInterface;

public class VideoCapturerAndroid {
	private int id;
	private Camera camera;

	private VideoCapturerAndroid(int id) {
		this.id = id;
		open();
	}

	/** One name per camera, in camera id order. */
	public static String[] getDeviceNames() {
		String[] names = new String[Camera.getNumberOfCameras()];
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < names.length; i++) {
			Camera.getCameraInfo(i, info);
			names[i] = "Camera " + i + ", Facing "
					+ (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? "front" : "back")
					+ ", Orientation " + info.orientation;
		}
		return names;
	}

	/** Called by the native layer's nativeSetup with one of getDeviceNames(). */
	public static VideoCapturerAndroid create(String deviceName) {
		return new VideoCapturerAndroid(java.util.Arrays.asList(getDeviceNames()).indexOf(deviceName));
	}

	private void open() {
		camera = Camera.open(id);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				CameraPreviewInterface.getInstance().doStartPreview();
			}
		});
	}

	public Camera getCamera() {
		return camera;
	}

	/** Moves to the next camera; switchDone, when given, runs once it is open. */
	public boolean switchCamera(Runnable switchDone) {
		camera.stopPreview();
		camera.release();
		id = (id + 1) % Camera.getNumberOfCameras();
		open();
		if (switchDone != null) {
			switchDone.run();
		}
		return true;
	}

	/** Covering stops the frames the camera delivers; uncovering starts them again. */
	public void coverScreen(boolean cover) {
		if (cover) {
			camera.stopPreview();
		} else {
			camera.startPreview();
		}
	}
}
