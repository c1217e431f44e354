/*
 * Drives StartLiveAct, the camera live screen, under Robolectric against a local portal, with a
 * live named 秀场 created in setUp. open builds the screen with a FromNative extra and makes its
 * camera surface appear through Host.showSurface. goLive presses start and waits for the countdown
 * to end in the live controls. The tests cover the tips overlay, the running timer, upload speed,
 * viewer count and battery, a push that cannot connect, a reserved live that cancels its alarm,
 * flash and camera switching, mute and resolution, sharing that stops the push and later resumes
 * it, and network changes.
 */
package com.nordarex.showme;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordarex.Host;
import com.nordarex.live.util.CameraPreferences;
import com.nordarex.live.util.LiveVideo;
import com.nordarex.manager.CreateLiveManager;
import com.nordarex.showme.activity.views.StartLiveAct;
import com.nordarex.showme.util.ClockManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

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
import org.robolectric.shadows.ShadowToast;

import nativeInterface.CameraPreviewInterface;
import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class StartLiveActTest {
	private PortalServer portal;
	private ActivityController<StartLiveAct> controller;
	private StartLiveAct activity;
	/**
	 * The live created in setUp. Tests change its addresses and save it into CameraPreferences
	 * before open, so the screen reads the changed copy.
	 */
	private LiveVideo live;

	@Before
	public void setUp() throws Exception {
		Host.start();
		portal = PortalServer.start();
		Context app = RuntimeEnvironment.getApplication();
		CreateLiveManager.getInstance().initCreate(app, "YOUR_APP_ID", "YOUR_APP_KEY");
		live = CreateLiveManager.getInstance().creatLiveVideo("秀场", "", (code, msg) -> {
		}, true);
	}

	@After
	public void tearDown() throws Exception {
		portal.stop();
	}

	private StartLiveAct open(boolean fromNative) {
		// Tests that pass true save the live as a reservation with saveYuyueVideo first; the
		// others use the live saved by creation or by saveLiveVideo.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StartLiveAct.class).putExtra("FromNative", fromNative);
		controller = Robolectric.buildActivity(StartLiveAct.class, intent).setup();
		activity = controller.get();
		// Shows the camera surface after setup; the sharing test repeats this call after the
		// screen comes back.
		Host.showSurface(activity, R.id.startlive_surfaceview);
		return activity;
	}

	private View view(int id) {
		return activity.findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	/**
	 * Returns the resource id the ImageView's drawable was created from, so icon state can be
	 * compared with R.drawable ids.
	 */
	private int image(int id) {
		return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Parses the hh:mm:ss timer text into seconds: 01:02:03 gives 3600 + 120 + 3 = 3723.
	 */
	private int seconds(int id) {
		String[] hms = text(id).split(":");
		return Integer.parseInt(hms[0]) * 3600 + Integer.parseInt(hms[1]) * 60 + Integer.parseInt(hms[2]);
	}

	/** Presses start; the connection plays the 3-2-1 countdown, which ends in the live controls. */
	private void goLive() throws Exception {
		view(R.id.startlive_start).performClick();
		// Once the animation layout is hidden, its image is left on the countdown_three drawable.
		assertTrue(Host.waitFor(() -> view(R.id.startlive_hide_control_rl).getVisibility() == View.VISIBLE));
		assertEquals(View.GONE, view(R.id.startlive_animation_fl).getVisibility());
		assertEquals(R.drawable.countdown_three, image(R.id.startlive_animation_img));
		assertEquals(View.GONE, view(R.id.startlive_start).getVisibility());
		assertEquals(View.GONE, view(R.id.startlive_control_ll).getVisibility());
	}

	@Test
	public void tipsHideOnTapAndDontShowAgainIsSaved() {
		open(false);
		assertEquals(View.VISIBLE, view(R.id.tips_1).getVisibility());
		((CheckBox) view(R.id.tips_checkBox)).setChecked(true);
		view(R.id.relativelayout_bg).performClick();
		assertEquals(View.GONE, view(R.id.tips_1).getVisibility());
		open(false);
		assertEquals(View.GONE, view(R.id.tips_1).getVisibility());
	}

	@Test
	public void liveShowsTimerSpeedViewersAndBattery() throws Exception {
		open(false);
		goLive();
		assertEquals(View.GONE, view(R.id.tips_1).getVisibility());
		int started = seconds(R.id.startlive_showtime);
		// The timer must gain at least one second over 2000 ms of idling; the loose bound allows
		// for the timer and the idle steps being out of step.
		Host.idleFor(2000);
		assertTrue(seconds(R.id.startlive_showtime) >= started + 1);
		// With the default resolution the upload label reads 200Kb/s; after choosing 1280,
		// muteResolutionAndHiddenControls expects 350Kb/s.
		assertEquals("200Kb/s", text(R.id.live_upload));
		// a viewer opens the live, and the next count shows them
		HttpURLConnection viewer = (HttpURLConnection) new URL(live.getReleaseAddr()).openConnection();
		assertEquals(200, viewer.getResponseCode());
		// The real sleep gives the portal time to register the viewer. The count refreshes on the
		// screen's clock, so each poll advances it 10000 ms until the count reads 1.
		Thread.sleep(500);
		Host.idleFor(10000);
		assertTrue(Host.waitFor(() -> {
			Host.idleFor(10000);
			return text(R.id.living_people_cout).equals("1");
		}));

		// Level 18 of scale 100 shows as 18%, in the red text color.
		activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 18).putExtra("scale", 100));
		Host.idleFor(10);
		assertEquals("18%", text(R.id.startlive_time_show));
		assertEquals(activity.getColor(R.color.red_charactor_show), ((TextView) view(R.id.startlive_time_show)).getCurrentTextColor());
	}

	@Test
	public void aPushThatCannotConnectToastsAndKeepsTheStart() throws Exception {
		// Nothing accepts a push on localhost port 1, so start ends in a 连接超时 toast, with the
		// start button and a zero timer left in place.
		live.setPushAddr("rtmp://localhost:1/live/closed0000");
		CameraPreferences.getInstance(activity).saveLiveVideo(live);
		open(false);
		view(R.id.startlive_start).performClick();
		assertTrue(Host.waitFor(() -> "连接超时".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(View.VISIBLE, view(R.id.startlive_start).getVisibility());
		assertEquals("00:00:00", text(R.id.startlive_showtime));
	}

	@Test
	public void reservedLiveCancelsItsAlarmAndFinishesWithDeleteYuyue() throws Exception {
		live.setYuyueTime("2026-12-24 20:00");
		CameraPreferences.getInstance(activity).saveYuyueVideo(live);
		Context app = RuntimeEnvironment.getApplication();
		// The alarm is scheduled before opening, and going live removes it.
		ClockManager.getInstance(app).addAlarmClock(System.currentTimeMillis() + 3600000, live);
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
		open(true);
		goLive();
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());

		// exiting while live asks first
		view(R.id.startlive_exitlive).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.exit_dialog_sure).performClick();
		assertTrue(activity.isFinishing());
		// Confirming the exit finishes with result 0x45 and deleteYuyue set to true for the
		// caller.
		assertEquals(0x45, shadowOf(activity).getResultCode());
		assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("deleteYuyue", false));
	}

	@Test
	public void flashIsRefusedWithoutOneOrOnTheFrontCamera() {
		open(false);
		view(R.id.startlive_openlight).performClick();
		assertEquals("该设备无闪光灯", ShadowToast.getTextOfLatestToast());
		// Flash works only once the package manager reports FEATURE_CAMERA_FLASH; the capture
		// object's camera is then in torch mode.
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		view(R.id.startlive_openlight).performClick();
		assertEquals(R.drawable.flash_on, image(R.id.startlive_openlight));
		Camera camera = CameraPreviewInterface.getInstance().nativeGetCaptureObject().getCamera();
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());

		// switching away from the back camera puts the light out, and the front one has none
		view(R.id.startlive_changeCamera).performClick();
		// The switch button is unclickable while switching and clickable again after 10 ms of
		// idling, which blocks a second switch in between.
		assertFalse(view(R.id.startlive_changeCamera).isClickable());
		assertEquals(R.drawable.flash_off, image(R.id.startlive_openlight));
		Host.idleFor(10);
		assertTrue(view(R.id.startlive_changeCamera).isClickable());
		view(R.id.startlive_openlight).performClick();
		assertEquals("前置摄像头无闪关灯", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void muteResolutionAndHiddenControls() throws Exception {
		open(false);
		view(R.id.startlive_voice).performClick();
		assertTrue(CameraPreferences.getInstance(activity).isNoVoice());
		assertEquals(R.drawable.live_close_voice, image(R.id.startlive_voice));

		view(R.id.startlive_setup).performClick();
		// fenbianlv_tv3 is the option that stores a 1280 capture width; choosing it also leaves
		// the flash icon off.
		ShadowDialog.getLatestDialog().findViewById(R.id.fenbianlv_tv3).performClick();
		assertEquals(1280, CameraPreferences.getInstance(activity).getCapturewidth());
		assertEquals(R.drawable.flash_off, image(R.id.startlive_openlight));

		goLive();
		assertEquals("350Kb/s", text(R.id.live_upload));
		// Each press of hintControl toggles the control row.
		view(R.id.startlive_hintControl).performClick();
		assertEquals(View.VISIBLE, view(R.id.startlive_control_ll).getVisibility());
		view(R.id.startlive_hintControl).performClick();
		assertEquals(View.GONE, view(R.id.startlive_control_ll).getVisibility());

		// Back while live asks; its cancel keeps the live
		activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		ShadowDialog.getLatestDialog().findViewById(R.id.exit_dialog_cancle).performClick();
		assertFalse(activity.isFinishing());
	}

	@Test
	public void sharingWhileLiveStopsThePushAndKeepsTheTime() throws Exception {
		Host.installWeChat(RuntimeEnvironment.getApplication());
		// A socket on a free local port counts push connections; its thread ends when close makes
		// accept throw.
		ServerSocket pushes = new ServerSocket(0);
		AtomicInteger connections = new AtomicInteger();
		new Thread(() -> {
			try {
				while (true) {
					pushes.accept();
					connections.incrementAndGet();
				}
			} catch (IOException closed) {
			}
		}).start();
		// Pointing the push at the counting socket means every connection the screen opens is
		// counted.
		live.setPushAddr("rtmp://localhost:" + pushes.getLocalPort() + "/live/counted000");
		CameraPreferences.getInstance(RuntimeEnvironment.getApplication()).saveLiveVideo(live);
		open(false);
		goLive();
		Host.idleFor(2000);
		int time = seconds(R.id.startlive_showtime);
		assertTrue(time >= 2);
		view(R.id.startlive_share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.share_friend).performClick();
		// Sharing starts an activity in the package that Host.installWeChat set up, carrying the
		// release address and scene 1 as extras.
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.tencent.mm", share.getComponent().getPackageName());
		assertEquals(live.getReleaseAddr(), share.getStringExtra("_wxwebpageobject_webpageUrl"));
		assertEquals(1, share.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
		// Sharing stops the push: start is shown again and the upload speed is 0, yet the timer
		// keeps its value through 5000 ms of idling.
		assertEquals(View.VISIBLE, view(R.id.startlive_start).getVisibility());
		assertEquals(0, CameraPreviewInterface.getInstance().nativeGetUploadSpeed());
		Host.idleFor(5000);
		assertEquals(time, seconds(R.id.startlive_showtime));

		// back from WeChat the camera surface comes back, its push starts again and the live
		// carries on, with no countdown, on one new connection
		controller.pause().stop().restart().start().resume();
		Host.showSurface(activity, R.id.startlive_surfaceview);
		assertTrue(Host.waitFor(() -> view(R.id.startlive_start).getVisibility() == View.GONE));
		assertEquals(View.VISIBLE, view(R.id.startlive_hide_control_rl).getVisibility());
		Host.idleFor(2000);
		assertTrue(CameraPreviewInterface.getInstance().nativeGetUploadSpeed() > 0);
		assertTrue(seconds(R.id.startlive_showtime) >= time + 1);
		Thread.sleep(500);
		// Two connections, one from goLive and one after returning; the sleep gives the accept
		// thread time to count the second.
		assertEquals(2, connections.get());
		pushes.close();
	}

	@Test
	public void shareWithoutAnAddressToasts() {
		// With both addresses empty, choosing a share target gives the 直播地址不存在 toast.
		live.setReleaseAddr("");
		live.setPushAddr("");
		CameraPreferences.getInstance(RuntimeEnvironment.getApplication()).saveYuyueVideo(live);
		open(true);
		view(R.id.startlive_share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.share_weixin).performClick();
		assertEquals("直播地址不存在", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void mobileNetworkWarnsAndLosingTheNetworkStopsTheLive() throws Exception {
		open(false);
		goLive();
		// Switching to a mobile network shows a 网络检测 dialog, and its negative button keeps the
		// screen open.
		Host.network(activity, "MOBILE");
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("网络检测", shadowOf(warning).getTitle().toString());
		warning.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.idleFor(10);
		assertFalse(activity.isFinishing());

		// Losing the network gives a 没有网络 toast and returns to the state before going live: start
		// is shown and the timer is back at 00:00:00.
		Host.network(activity, null);
		assertEquals("没有网络", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, view(R.id.startlive_start).getVisibility());
		assertEquals("00:00:00", text(R.id.startlive_showtime));
	}
}
