package com.nordarex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import com.nordarex.live.util.CameraPreferences;
import com.nordarex.manager.CreateLiveManager;
import com.nordarex.renridex.net.ConnectionDetector;
import com.nordarex.showme.util.ClockManager;
import com.nordarex.showme.util.CreateYuyueManager;
import com.nordarex.showme.util.PeopleCount;
import com.nordarex.showme.util.TimeUtil;
import com.renridex.share.QQShareService;
import com.renridex.share.WxShareService;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import nativeInterface.CameraPreviewInterface;
import nativeInterface.CameraSurfaceView;

/**
 * The Android host the tests and the start command give the app: two cameras (back at 90, front
 * at 270), the app's singletons fresh for each new application, and time to let pass.
 */
public final class Host {
	private Host() {
	}

	public static void start() throws Exception {
		ShadowCamera.clearCameraInfo();
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		back.orientation = 90;
		ShadowCamera.addCameraInfo(0, back);
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		front.orientation = 270;
		ShadowCamera.addCameraInfo(1, front);
		// each test is a new application: the singletons must not keep the last one's context
		for (Class<?> c : new Class<?>[] { CameraPreferences.class, CameraPreviewInterface.class,
				CreateLiveManager.class, CreateYuyueManager.class, PeopleCount.class }) {
			clear(c, "mInterface");
		}
		clear(ClockManager.class, "cManager");
		clear(TimeUtil.class, "utils");
		clear(WxShareService.class, "wxService");
		clear(QQShareService.class, "qqService");
		clear(ConnectionDetector.class, "detector");
	}

	private static void clear(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, null);
	}

	/**
	 * Runs the main looper's due tasks until done holds, letting real time pass for native and
	 * network threads. Animation frames move the looper's clock on as they run.
	 */
	public static boolean waitFor(BooleanSupplier done) throws InterruptedException {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			while (!main.isIdle() && main.getNextScheduledTaskTime().toMillis() <= SystemClock.uptimeMillis()) {
				main.runOneTask();
			}
			if (done.getAsBoolean()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}

	/** Makes the network of that type ("WIFI", "MOBILE") the active one, or none for null, and tells the receivers. */
	public static void network(Context context, String typeName) {
		NetworkInfo info = null;
		if (typeName != null) {
			info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
					typeName.equals("WIFI") ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true,
					NetworkInfo.State.CONNECTED);
			ReflectionHelpers.setField(info, "mTypeName", typeName);
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(info);
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idleFor(10);
	}

	/** The window system creates and sizes the activity's camera surface. */
	public static void showSurface(Activity activity, int id) {
		CameraSurfaceView surface = activity.findViewById(id);
		SurfaceHolder holder = surface.getHolder();
		surface.surfaceCreated(holder);
		surface.surfaceChanged(holder, 0, 480, 800);
		idleFor(10);
	}

	/** Puts a WeChat app on the device, as the WeChat SDK looks for it. */
	public static void installWeChat(Context context) {
		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm";
		shadowOf(context.getPackageManager()).installPackage(weChat);
	}

	public static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
