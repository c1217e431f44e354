/*
 * Exercises LiveActivity in Robolectric against the two cameras Host registers and a PortalServer
 * started for each test. Every test opens the screen through open(), which also drives the camera
 * surface. It names a live through createLive when it needs one, and reads the outcome from button
 * backgrounds, toasts, dialogs, saved preferences and CameraPreviewInterface. Host.waitFor polls
 * for up to 10 s, so the helpers that wait assert its result and fail instead of hanging.
 */
package com.nordarex.live;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.nordarex.Host;
import com.nordarex.live.activity.LiveActivity;
import com.nordarex.live.activity.SetupActivity;
import com.nordarex.live.util.CameraPreferences;
import com.nordarex.live.util.LiveVideo;
import com.nordarex.manager.CreateLiveManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import nativeInterface.CameraPreviewInterface;
import nativeInterface.CameraSurfaceView;
import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class LiveActivityTest {
	private PortalServer portal;
	/**
	 * Kept so a test can move the same activity through pause, stop and destroy.
	 */
	private ActivityController<LiveActivity> controller;
	/**
	 * Replaced by each call to open, so view() always looks in the latest screen.
	 */
	private LiveActivity activity;

	@Before
	public void setUp() throws Exception {
		// Host.start runs first so the cameras and singletons are fresh before the portal or any
		// activity uses them.
		Host.start();
		portal = PortalServer.start();
	}

	@After
	public void tearDown() throws Exception {
		// Some tests stop the portal part-way through; stopping here covers the rest.
		portal.stop();
	}

	/** Starts LiveActivity and drives its camera surface as the window system would. */
	private LiveActivity open() {
		// setup() takes the activity through create, start and resume, but the camera surface
		// still has to be shown separately.
		controller = Robolectric.buildActivity(LiveActivity.class).setup();
		activity = controller.get();
		Host.showSurface(activity, R.id.camera_surfaceview);
		return activity;
	}

	private View view(int id) {
		return activity.findViewById(id);
	}

	private void createLive(String name) throws Exception {
		((EditText) view(R.id.live_name_edit_set)).setText(name);
		view(R.id.live_name_set_sure).performClick();
		// Waits for any toast at all; callers then check its text, since success and failure both
		// toast.
		assertTrue(Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
	}

	/** Presses start and waits for the native layer's callback to make the screen live. */
	private void pressStartUntilLive() throws Exception {
		view(R.id.btnStartCapture).performClick();
		// The startlive_ing background only appears after the native layer calls back, so it marks
		// a live push rather than a pressed button.
		assertTrue(Host.waitFor(() -> background(R.id.btnStartCapture) == R.drawable.startlive_ing));
	}

	private int background(int id) {
		// Compares the resource id a drawable was inflated from, so the checks do not depend on
		// the drawable's pixels.
		return shadowOf(view(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void previewOpensAtTheClosestSizeAndFillsThePortraitScreen() {
		open();
		CameraPreviewInterface preview = CameraPreviewInterface.getInstance();
		assertTrue(preview.isPreviewing);
		// the default 640*480 is one of the camera's sizes
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view(R.id.camera_surfaceview).getLayoutParams();
		int screenWidth = CameraPreferences.getInstance(activity).getScreenWidth();
		int screenHeight = CameraPreferences.getInstance(activity).getScreenHeight();
		// The preview is scaled to cover the screen in portrait. For example, a 480×800 screen
		// gives max(1.0, 1.25) = 1.25, so the surface is 600×800 and spills past the sides.
		float scale = Math.max(screenWidth / 480f, screenHeight / 640f);
		assertEquals(Math.round(480 * scale), params.width);
		assertEquals(Math.round(640 * scale), params.height);
	}

	@Test
	public void nameCreatesTheLiveAndSavesIt() throws Exception {
		open();
		assertEquals(View.VISIBLE, view(R.id.set_live_name).getVisibility());
		createLive("我的直播");
		assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, view(R.id.set_live_name).getVisibility());
		LiveVideo saved = CameraPreferences.getInstance(activity).getLiveVideo();
		assertEquals("我的直播", saved.getLiveName());
		// The push address is the one the portal hands back for this name.
		assertTrue(saved.getPushAddr().startsWith("rtmp://localhost:1935/live/"));
		// a new process reads it back
		assertEquals(saved.getReleaseAddr(), new CameraPreferences(activity).getLiveVideo().getReleaseAddr());
	}

	@Test
	public void wrongAccountOrNoPortalToastsAndReopensTheNamePanel() throws Exception {
		open();
		// A wrong key makes the portal reject the login, and the screen shows the credential error
		// toast.
		CreateLiveManager.getInstance().initCreate(activity, "YOUR_APP_ID", "wrong");
		createLive("live");
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, view(R.id.set_live_name).getVisibility());

		// Clears the previous toast; otherwise the second createLive would find it at once and
		// stop waiting.
		ShadowToast.reset();
		// With the portal gone the request fails to connect, which gives the network error rather
		// than the credential one.
		portal.stop();
		CreateLiveManager.getInstance().initCreate(activity, "YOUR_APP_ID", "YOUR_APP_KEY");
		createLive("live");
		assertEquals("网络异常,请检查网络环境是否正常", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, view(R.id.set_live_name).getVisibility());
		// Neither failure may store a live.
		assertNull(CameraPreferences.getInstance(activity).getLiveVideo());
	}

	@Test
	public void startPushesToTheLivesAddressAndASecondPressStops() throws Exception {
		open();
		createLive("push");
		view(R.id.btnStartCapture).performClick();
		// Straight after the click the button shows the prepared state, before any native
		// callback.
		assertEquals(R.drawable.startlive_prepared, background(R.id.btnStartCapture));
		// only the live's push address reaches the portal's push port
		assertTrue(Host.waitFor(() -> background(R.id.btnStartCapture) == R.drawable.startlive_ing));
		assertEquals(View.VISIBLE, view(R.id.live_contains_live).getVisibility());
		// A nonzero upload speed shows data is actually being pushed.
		assertTrue(CameraPreviewInterface.getInstance().nativeGetUploadSpeed() > 0);

		view(R.id.btnStartCapture).performClick();
		// Stopping takes effect during the click itself, with no wait.
		assertEquals(R.drawable.startlive_normal, background(R.id.btnStartCapture));
		assertEquals(View.INVISIBLE, view(R.id.live_contains_live).getVisibility());
		assertEquals(0, CameraPreviewInterface.getInstance().nativeGetUploadSpeed());

		// losing the surface ends the push too
		view(R.id.btnStartCapture).performClick();
		assertTrue(Host.waitFor(() -> CameraPreviewInterface.getInstance().nativeGetUploadSpeed() > 0));
		CameraSurfaceView surface = activity.findViewById(R.id.camera_surfaceview);
		// Destroying the surface is called directly, as the window system would on losing the
		// window.
		surface.surfaceDestroyed(surface.getHolder());
		assertEquals(0, CameraPreviewInterface.getInstance().nativeGetUploadSpeed());
	}

	/** Opens the screen on a saved live whose push address is closed. */
	private void openOnAClosedLive() {
		// Saved before open, so the screen loads this live at creation. Port 1 on localhost has
		// nothing listening, so the push cannot connect.
		LiveVideo unreachable = new LiveVideo();
		unreachable.setLiveName("closed");
		unreachable.setReleaseAddr("http://portal.example:8090/live/1");
		unreachable.setPushAddr("rtmp://localhost:1/live/closed0000");
		CameraPreferences.getInstance(RuntimeEnvironment.getApplication()).saveLiveVideo(unreachable);
		open();
	}

	@Test
	public void aPushThatCannotConnectToastsTheTimeout() throws Exception {
		openOnAClosedLive();
		view(R.id.btnStartCapture).performClick();
		// The timeout toast arrives within the 10 s wait and the button returns to its idle
		// drawable.
		assertTrue(Host.waitFor(() -> "连接超时".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(R.drawable.startlive_normal, background(R.id.btnStartCapture));
	}

	@Test
	public void withoutALiveStartAndShareOpenTheNamePanel() {
		open();
		view(R.id.live_name_set_sure).performClick(); // an empty name creates nothing
		assertEquals(View.GONE, view(R.id.set_live_name).getVisibility());
		for (int id : new int[] { R.id.btnStartCapture, R.id.live_share_sms, R.id.live_share_qq, R.id.live_share_friend }) {
			// Hiding the panel before each click makes the VISIBLE check prove that this click
			// reopened it.
			view(R.id.set_live_name).setVisibility(View.GONE);
			view(id).performClick();
			assertEquals(View.VISIBLE, view(R.id.set_live_name).getVisibility());
		}
		// None of the four actions may open another screen without a live.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void resolutionPickIsStoredAndRefusedWhileLive() throws Exception {
		open();
		view(R.id.btnSetupNow).performClick();
		// Chooses the first resolution option in the dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.fenbianlv_tv1).performClick();
		CameraPreferences preferences = CameraPreferences.getInstance(activity);
		// The stored string carries the 320×240 size, 10 and 100.
		assertEquals("(低)320*240*10*100", preferences.getCurrentResolution());
		assertEquals(320, preferences.getCapturewidth());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// 10 ms of looper time let the preview reopen at the new size.
		Host.idleFor(10);
		assertTrue(CameraPreviewInterface.getInstance().isPreviewing);

		createLive("res");
		view(R.id.btnStartCapture).performClick();
		// Clearing the dialogs makes the null check prove that no new dialog appeared while live.
		ShadowDialog.reset();
		view(R.id.btnSetupNow).performClick();
		assertEquals("正在直播中...", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void switchWaitsForThePreviewAndCoverLocksForThreeSeconds() {
		open();
		CameraPreviewInterface preview = CameraPreviewInterface.getInstance();
		// The back camera's sensor is at 90, so the display orientation is 90 for an upright
		// portrait picture.
		assertEquals(90, shadowOf(preview.nativeGetCaptureObject().getCamera()).getDisplayOrientation());
		View switchButton = view(R.id.btnSwitch);
		switchButton.performClick();
		// The switch button stays unclickable until the preview has reopened on the other camera.
		assertFalse(switchButton.isClickable());
		// In Host's setup, id 1 is the front camera.
		assertEquals(1, preview.id);
		Host.idleFor(10);
		assertTrue(switchButton.isClickable());
		// the front camera's sensor at 270 is shown upright too
		assertEquals(90, shadowOf(preview.nativeGetCaptureObject().getCamera()).getDisplayOrientation());
		// a switch with no listener turns the camera too
		Camera front = preview.nativeGetCaptureObject().getCamera();
		// A null listener must still switch back to camera 0 and open a new Camera object.
		preview.switchCamera(null);
		assertEquals(0, preview.id);
		assertNotSame(front, preview.nativeGetCaptureObject().getCamera());

		Button cover = (Button) view(R.id.btn_cover);
		cover.performClick();
		assertEquals("显示", cover.getText().toString());
		// Covering paints the camera surface opaque black.
		assertEquals(0xff000000, ((ColorDrawable) view(R.id.camera_surfaceview).getBackground()).getColor());
		assertFalse(cover.isEnabled());
		// The cover button is still locked at 2900 ms and enabled after 3100 ms, which places the
		// lock between those two times.
		Host.idleFor(2900);
		assertFalse(cover.isEnabled());
		Host.idleFor(200);
		assertTrue(cover.isEnabled());
		cover.performClick();
		assertEquals("屏蔽", cover.getText().toString());
	}

	@Test
	public void turningTheDeviceTurnsTheButtonsAndPanels() {
		open();
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager shadow = shadowOf(sensors);
		// left edge down: 270 degrees, shown as a quarter turn the other way
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// Gravity along +x reads as 270 degrees. By RotateView's rule, (360 − 270) % 360 = 90,
		// which is the rotation the views then show.
		shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 9.8f, 0, 0 }).build());
		// One second is longer than RotateView's 300 ms animation, so the rotation has settled
		// when it is read.
		Host.idleFor(1000);
		assertEquals(90f, view(R.id.live_share_ll).getRotation(), 0.1f);
		assertEquals(90f, view(R.id.btnSetpup).getRotation(), 0.1f);
		// lying flat keeps the last quadrant
		shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 0, 0, 9.8f }).build());
		Host.idleFor(1000);
		assertEquals(90f, view(R.id.btnShare).getRotation(), 0.1f);
		// the closed screen stops listening
		controller.pause().stop().destroy();
		// After destroy no sensor listener may remain registered.
		assertTrue(shadow.getListeners().isEmpty());
	}

	@Test
	public void shareSendsTheReleaseAddressBySmsAndQq() throws Exception {
		open();
		createLive("share");
		String release = CameraPreferences.getInstance(activity).getLiveVideo().getReleaseAddr();
		view(R.id.btnShare).performClick();
		assertEquals(View.VISIBLE, view(R.id.live_share_ll).getVisibility());
		view(R.id.live_share_sms).performClick();
		Intent sms = shadowOf(activity).getNextStartedActivity();
		// This MIME type opens the platform's SMS composer.
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		// The SMS text may carry a prefix but has to end with the watch address.
		assertTrue(sms.getStringExtra("sms_body").endsWith(release));
		assertEquals(View.GONE, view(R.id.live_share_ll).getVisibility());

		view(R.id.live_share_qq).performClick();
		Intent qq = shadowOf(activity).getNextStartedActivity();
		// QQ sharing targets the QQ app's package and carries the watch address as targetUrl.
		assertEquals("com.tencent.mobileqq", qq.getPackage());
		assertEquals(release, qq.getStringExtra("targetUrl"));

		// WeChat is not on this device, then it is
		view(R.id.live_share_weixin).performClick();
		assertEquals(activity.getString(R.string.wx_notInstall), ShadowToast.getTextOfLatestToast());
		// Installing the package is what the SDK's installed-check looks for, so the second press
		// sends the request.
		Host.installWeChat(activity);
		view(R.id.live_share_weixin).performClick();
		Intent weChat = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.tencent.mm", weChat.getComponent().getPackageName());
		assertEquals(release, weChat.getStringExtra("_wxwebpageobject_webpageUrl"));
		// Scene 0 is a chat session, the choice WxShareService makes for any scene other than 1.
		assertEquals(0, weChat.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
	}

	@Test
	public void mobileNetworkWarnsAndLosingTheNetworkStopsTheLive() throws Exception {
		open();
		// A mobile network triggers the warning dialog; its positive button closes the screen.
		Host.network(activity, "MOBILE");
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("网络检测", shadowOf(warning).getTitle().toString());
		warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idleFor(10);
		assertTrue(activity.isFinishing());

		// Opens a fresh screen, since the first one is finishing.
		open();
		createLive("net");
		pressStartUntilLive();
		// With no active network the screen toasts, resets the button and stops the upload.
		Host.network(activity, null);
		assertEquals("没有网络", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.startlive_normal, background(R.id.btnStartCapture));
		assertEquals(0, CameraPreviewInterface.getInstance().nativeGetUploadSpeed());
		// WiFi back: the screen is idle, so one press pushes again
		Host.network(activity, "WIFI");
		// The screen is idle after the loss, so a single press starts pushing again.
		pressStartUntilLive();
	}

	@Test
	public void aRenameInTheSettingsIsTheLiveThatStartPushes() throws Exception {
		// This starts on the live whose push cannot connect, so reaching the live state later
		// proves the renamed live from the portal is the one pushed.
		openOnAClosedLive();
		view(R.id.btnSetpup).performClick();
		Intent request = shadowOf(activity).getNextStartedActivity();
		SetupActivity setup = Robolectric.buildActivity(SetupActivity.class, request).setup().get();
		setup.findViewById(R.id.setup_live_name).performClick();
		View panel = setup.findViewById(R.id.setup_set_live_name);
		((EditText) panel.findViewById(R.id.live_name_edit_set)).setText("renamed");
		panel.findViewById(R.id.live_name_set_sure).performClick();
		// Renaming creates a new live through the portal and saves it; the wait ends once the new
		// name is stored.
		assertTrue(Host.waitFor(() -> "renamed".equals(CameraPreferences.getInstance(setup).getLiveVideo().getLiveName())));
		setup.findViewById(R.id.setpup_back).performClick();
		// The two activities come from separate controllers, so the setup screen's result is
		// handed back to LiveActivity by hand.
		shadowOf(activity).receiveResult(request, shadowOf(setup).getResultCode(), shadowOf(setup).getResultIntent());

		pressStartUntilLive();
	}

	@Test
	public void setupOpensOnlyWhenNotLive() throws Exception {
		open();
		view(R.id.btnSetpup).performClick();
		assertEquals(SetupActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		createLive("setup");
		pressStartUntilLive();
		// While live, the settings button opens nothing and toasts instead.
		view(R.id.btnSetpup).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("正在直播中...", ShadowToast.getTextOfLatestToast());
	}
}
