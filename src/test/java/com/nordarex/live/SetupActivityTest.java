/*
 * Drives the settings screen under Robolectric against a local portal server. setUp starts the
 * Host helpers and a portal, opens the live screen so the preview and a live named 旧名 exist, and
 * only then opens the settings screen. One test checks that the light, mute and resolution
 * controls write through CameraPreferences and that back finishes with result 120. The other
 * checks renaming: a blank name is refused with a toast, and a real one creates a live whose name
 * reaches the screen and the preferences.
 */
package com.nordarex.live;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nordarex.Host;
import com.nordarex.live.activity.LiveActivity;
import com.nordarex.live.activity.SetupActivity;
import com.nordarex.live.util.CameraPreferences;
import com.nordarex.manager.CreateLiveManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class SetupActivityTest {
	/**
	 * Started in setUp and stopped in tearDown, once for each test.
	 */
	private PortalServer portal;
	private SetupActivity activity;

	@Before
	public void setUp() throws Exception {
		Host.start();
		portal = PortalServer.start();
		// the live screen opens the settings: it has set up the preview and the live
		Robolectric.buildActivity(LiveActivity.class).setup();
		// The created live supplies the title and the pre-filled rename text that the second test
		// expects; its result callback is ignored.
		CreateLiveManager.getInstance().creatLiveVideo("旧名", "", (code, msg) -> {
		}, true);
		activity = Robolectric.buildActivity(SetupActivity.class).setup().get();
	}

	@After
	public void tearDown() throws Exception {
		portal.stop();
	}

	private View view(int id) {
		return activity.findViewById(id);
	}

	/**
	 * Casts to TextView, so it only suits ids of text views.
	 */
	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	@Test
	public void lightMuteAndResolutionAreStoredAndBackGivesResult120() {
		CameraPreferences preferences = CameraPreferences.getInstance(activity);
		view(R.id.setup_live_light).performClick();
		assertTrue(preferences.isOpenLight());
		view(R.id.setup_live_voice).performClick();
		assertTrue(preferences.isNoVoice());

		// Before any choice, the label shows 640*480.
		assertEquals(activity.getString(R.string.setup_live_resolutions) + "640*480", text(R.id.setup_current_resolution));
		view(R.id.setup_live_resolutions).performClick();
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		// The list has three entries, and the third (index 2) is the high one; choosing it stores
		// a longer string than the shown item, as the next assertion checks.
		assertEquals(3, list.getListView().getCount());
		assertEquals("(高)1280*720", list.getListView().getItemAtPosition(2));
		shadowOf(list).clickOnItem(2);
		assertEquals("(高)1280*720*15*350", preferences.getCurrentResolution());
		assertEquals(activity.getString(R.string.setup_live_resolutions) + "1280*720", text(R.id.setup_current_resolution));
		preferences.setToken("token1");
		// a new process reads both back
		assertEquals("(高)1280*720*15*350", new CameraPreferences(activity).getCurrentResolution());
		assertEquals("token1", new CameraPreferences(activity).getToken());

		// Back finishes with result code 120 and FROM_SET set to true, which the calling screen
		// can read from the result intent.
		view(R.id.setpup_back).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(120, shadowOf(activity).getResultCode());
		assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra(SetupActivity.FROM_SET, false));
	}

	@Test
	public void renameCreatesANewLiveAndAnEmptyNameIsRefused() throws Exception {
		assertEquals(View.VISIBLE, view(R.id.setup_live_name).getVisibility());
		assertEquals("旧名", text(R.id.setup_show_live_title));
		view(R.id.setup_live_name).performClick();
		assertEquals(View.VISIBLE, view(R.id.setup_set_live_name).getVisibility());
		EditText name = activity.findViewById(R.id.setup_set_live_name).findViewById(R.id.live_name_edit_set);
		assertEquals("旧名", name.getText().toString());
		View sure = activity.findViewById(R.id.setup_set_live_name).findViewById(R.id.live_name_set_sure);

		// Whitespace-only text counts as empty: the toast appears and the edit panel stays
		// visible.
		name.setText("  ");
		sure.performClick();
		assertEquals("直播名称不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, view(R.id.setup_set_live_name).getVisibility());

		name.setText("新名");
		sure.performClick();
		assertEquals(View.GONE, view(R.id.setup_set_live_name).getVisibility());
		// The title changes only once the create has finished, so the test polls with Host.waitFor
		// instead of asserting at once.
		assertTrue(Host.waitFor(() -> "新名".equals(text(R.id.setup_show_live_title))));
		assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
		assertEquals("新名", CameraPreferences.getInstance(activity).getLiveVideo().getLiveName());
	}
}
