/*
 * Exercises the video player screen MobilePlayActivity under Robolectric, using ShadowMediaPlayer
 * to give each address a scripted duration, preparation delay, buffer underrun or error. Screens
 * open from an Intent that carries either the launcher's typed address as a Video extra or an
 * ACTION_VIEW data URI. The helpers read the player view's private mediaPlayer field to check its
 * state. The tests cover the loading and buffering indicators, the lifecycle (pause on stop, a new
 * player on resume, release on destroy), release at the end of the media, and the error dialogs
 * whose positive button finishes the screen.
 */
package com.nordarex.liveplayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nordarex.Host;
import com.nordarex.renridex.base.MobilePlayActivity;
import com.nordarex.renridex.entity.Video;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import nativeInterface.RenriDexView;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
	/**
	 * The two addresses differ in scheme, and the timeout test shows that only the stream address
	 * gets the preparation-timeout dialog.
	 */
	private static final String STREAM = "rtmp://portal.example/live/tv";
	private static final String FILE = "file:///sdcard/Movies/clip.mp4";
	/**
	 * Holds the screen last built by play; find and player read from it, so they always refer to
	 * the most recent screen.
	 */
	private ActivityController<MobilePlayActivity> controller;

	@Before
	public void setUp() throws Exception {
		Host.start();
	}

	/**
	 * Registers scripted media for an address: it is 60000 ms long and becomes prepared
	 * preparationDelay ms after preparing starts. The returned MediaInfo lets a test schedule
	 * underruns or errors on it.
	 */
	private static MediaInfo media(String address, int preparationDelay) {
		MediaInfo info = new MediaInfo(60000, preparationDelay);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(address), info);
		return info;
	}

	private MobilePlayActivity play(Intent intent) {
		controller = Robolectric.buildActivity(MobilePlayActivity.class, intent).setup();
		return controller.get();
	}

	private MobilePlayActivity view(String address) {
		return play(new Intent(Intent.ACTION_VIEW, Uri.parse(address)));
	}

	private View find(int id) {
		return controller.get().findViewById(id);
	}

	/**
	 * The view replaces this field when the screen resumes, so call player() again after lifecycle
	 * steps instead of keeping an old reference.
	 */
	private MediaPlayer player() {
		return ReflectionHelpers.getField(find(R.id.mobile_playview_renriDexView), "mediaPlayer");
	}

	/**
	 * Checks the latest AlertDialog's message, presses its positive button, and idles 10 ms so the
	 * work queued by the click runs before isFinishing is checked.
	 */
	private void assertDialogClosesTheScreen(String message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idleFor(10);
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void playOpensTheTypedAddressWhichLoadsBuffersAndPlays() {
		Activity launcher = Robolectric.buildActivity(LivePlayerActivity.class).setup().get();
		((EditText) launcher.findViewById(R.id.edit)).setText(STREAM);
		launcher.findViewById(R.id.playbtn).performClick();
		Intent intent = shadowOf(launcher).getNextStartedActivity();
		assertEquals(MobilePlayActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(STREAM, ((Video) intent.getSerializableExtra("video")).getPlayAddress());

		// Preparation takes 500 ms; at 2000 ms of playback the media stalls for 1000 ms. The idle
		// steps below bracket these times: 600 ms passes preparation, another 2000 ms reaches the
		// stall, and 1100 ms more passes its end.
		media(STREAM, 500).scheduleBufferUnderrunAtOffset(2000, 1000);
		play(intent);
		assertEquals(View.VISIBLE, find(R.id.mobile_playview_video_loading).getVisibility());
		Host.idleFor(600); // prepared: 51, then 54
		assertEquals(View.GONE, find(R.id.mobile_playview_video_loading).getVisibility());
		assertTrue(player().isPlaying());
		Host.idleFor(2000); // buffering: 52
		assertEquals(View.VISIBLE, find(R.id.mobile_playview_video_loading).getVisibility());
		assertEquals("正在缓冲视频...", ((TextView) find(R.id.mobile_playview_load_show)).getText().toString());
		Host.idleFor(1100); // can play again: 54
		assertEquals(View.GONE, find(R.id.mobile_playview_video_loading).getVisibility());

		// stop pauses, resume restarts from the address, destroy releases
		MediaPlayer first = player();
		// Stopping pauses the same player. Resuming releases it (END) and builds a second one,
		// which starts preparing again from the address.
		controller.pause().stop();
		assertEquals(State.PAUSED, shadowOf(first).getState());
		controller.restart().resume();
		assertEquals(State.END, shadowOf(first).getState());
		MediaPlayer second = player();
		assertEquals(State.PREPARING, shadowOf(second).getState());
		controller.pause().stop().destroy();
		assertEquals(State.END, shadowOf(second).getState());
	}

	@Test
	public void theEndOfTheVideoReleasesThePlayer() {
		media(FILE, 100);
		view(FILE);
		Host.idleFor(200);
		MediaPlayer player = player();
		// Idling 60000 ms runs the 60000 ms media to its end, after which the view has released
		// the player.
		Host.idleFor(60000);
		assertEquals(State.END, shadowOf(player).getState());
	}

	@Test
	public void anAddressThatCannotBeOpenedShowsItsDialog() {
		// No media is registered with ShadowMediaPlayer for this address, unlike in the other
		// tests.
		view("rtmp://portal.example/live/none");
		Host.idleFor(10);
		assertEquals(1, ShadowDialog.getShownDialogs().size()); // the restart on resume drops the first report
		assertDialogClosesTheScreen("播放对象不存在!!!");
	}

	@Test
	public void aPlayerErrorShowsItsDialog() {
		media(STREAM, 100).scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		// A Wi-Fi network is reported before opening. Compare the last test, where a stall with no
		// network gives the network dialog instead.
		Host.network(RuntimeEnvironment.getApplication(), "WIFI");
		view(STREAM);
		Host.idleFor(1200);
		assertDialogClosesTheScreen("对不起,无法播放该视频!");
	}

	@Test
	public void preparingPastTheTimeoutShowsItsDialogForAStreamOnly() {
		// A 30000 ms preparation outlasts PREPARE_TIME_OUT plus 100 ms of idling; the file address
		// gets no dialog, while the stream address below does.
		media(FILE, 30000);
		view(FILE);
		Host.idleFor(RenriDexView.PREPARE_TIME_OUT + 100);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		media(STREAM, 30000);
		view(STREAM);
		Host.idleFor(RenriDexView.PREPARE_TIME_OUT + 100);
		assertDialogClosesTheScreen("播放加载超时,请重试!");
	}

	@Test
	public void bufferingWithoutANetworkShowsTheNetworkDialog() {
		// The stall starts at 1000 ms of playback and lasts 5000 ms. The network is dropped at 200
		// ms, yet no dialog appears until the stall, as the next assertions show.
		media(STREAM, 100).scheduleBufferUnderrunAtOffset(1000, 5000);
		view(STREAM);
		Host.idleFor(200);
		Host.network(controller.get(), null);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		Host.idleFor(1000);
		assertDialogClosesTheScreen("请检查您的网络连接是否正常！");
	}
}
