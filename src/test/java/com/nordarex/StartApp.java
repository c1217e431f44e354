/*
 * Drives three screens in one Robolectric run: the camera live screen, the stream player and the
 * booked-live screen. After each step it writes a screenshot. Each step acts on the views, waits
 * through Host for the resulting state, and then calls save. save moves the looper on and paints
 * the window's decor view into a PNG.
 */
package com.nordarex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import com.nordarex.live.activity.LiveActivity;
import com.nordarex.liveplayer.LivePlayerActivity;
import com.nordarex.renridex.base.MobilePlayActivity;
import com.nordarex.showme.R;
import com.nordarex.showme.activity.views.StartLiveAct;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import portal.PortalServer;

/**
 * The start command (see README): runs the app's three launch screens in the Robolectric host
 * with two cameras and the portal stand-in, takes each through its start, and saves a PNG of
 * each screen under target/screens. It is not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
	/**
	 * A relative path, so it resolves against the directory the run starts in.
	 */
	private final File screens = new File("target/screens");

	private void save(Activity activity, String name) throws Exception {
		// The 100 ms of looper time lets posted layout and drawing work run before the view is
		// painted.
		Host.idleFor(100);
		View root = activity.getWindow().getDecorView();
		// Needs a decor view that has already been laid out; a zero width or height makes
		// createBitmap throw.
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		screens.mkdirs();
		File file = new File(screens, name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value 100 has no effect on the file.
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved: " + file.getAbsolutePath());
	}

	@Test
	public void start() throws Exception {
		// Resets the cameras and the app's singletons before any activity is built, so no screen
		// picks up an old application context.
		Host.start();
		PortalServer portal = PortalServer.start();
		try {
			// camera live broadcast: name the live, then go live
			LiveActivity live = Robolectric.buildActivity(LiveActivity.class).setup().get();
			// The camera preview waits for its surface, so the surface has to be created and sized
			// before the first shot.
			Host.showSurface(live, R.id.camera_surfaceview);
			save(live, "live-name");
			((EditText) live.findViewById(R.id.live_name_edit_set)).setText("我的直播");
			live.findViewById(R.id.live_name_set_sure).performClick();
			// The wait's result is not checked here. After 10 s without a toast the script goes
			// on, and the later screenshots show whatever state was reached.
			Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			live.findViewById(R.id.btnStartCapture).performClick();
			Host.waitFor(() -> live.findViewById(R.id.live_contains_live).getVisibility() == View.VISIBLE);
			save(live, "live");
			// The second press ends the push before the player screen opens.
			live.findViewById(R.id.btnStartCapture).performClick();

			// stream player: the typed address plays
			Activity player = Robolectric.buildActivity(LivePlayerActivity.class).setup().get();
			save(player, "player");
			String address = ((EditText) player.findViewById(R.id.edit)).getText().toString();
			// The player only prepares an address that has MediaInfo registered for that exact
			// data source. Here 600000 is the duration in ms and 500 the preparation delay.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(address), new ShadowMediaPlayer.MediaInfo(600000, 500));
			player.findViewById(R.id.playbtn).performClick();
			// The click only starts an intent, and that intent with its extras is what builds the
			// playing screen.
			Intent play = shadowOf(player).getNextStartedActivity();
			Activity playing = Robolectric.buildActivity(MobilePlayActivity.class, play).setup().get();
			save(playing, "player-loading");
			// 600 ms of looper time is past the 500 ms preparation delay, so the next shot shows a
			// prepared player rather than the loading state.
			Host.idleFor(600);
			save(playing, "player-playing");

			// the app's live screen with the saved live
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), StartLiveAct.class).putExtra("FromNative", false);
			Activity showme = Robolectric.buildActivity(StartLiveAct.class, intent).setup().get();
			Host.showSurface(showme, R.id.startlive_surfaceview);
			save(showme, "startlive-tips");
			showme.findViewById(R.id.startlive_start).performClick();
			Host.waitFor(() -> showme.findViewById(R.id.startlive_hide_control_rl).getVisibility() == View.VISIBLE);
			// 3000 ms of looper time pass before the last shot, so the screen's timed changes have
			// run.
			Host.idleFor(3000);
			save(showme, "startlive-live");
		} finally {
			// The finally block frees the portal's ports even when a step throws.
			portal.stop();
		}
	}
}
