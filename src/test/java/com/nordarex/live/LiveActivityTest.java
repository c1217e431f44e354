package com.nordarex.live;

import static org.junit.Assert.*;

import android.view.SurfaceHolder;

import com.nordarex.Host;
import com.nordarex.live.activity.LiveActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import nativeInterface.CameraPreviewInterface;
import nativeInterface.CameraSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class LiveActivityTest {
	@Before
	public void setUp() {
		Host.twoCameras();
	}

	@Test
	public void previewOpens() throws Exception {
		ActivityController<LiveActivity> c = Robolectric.buildActivity(LiveActivity.class).setup();
		CameraSurfaceView surface = c.get().findViewById(R.id.camera_surfaceview);
		SurfaceHolder holder = surface.getHolder();
		surface.surfaceCreated(holder);
		surface.surfaceChanged(holder, 0, 480, 800);
		Host.idleFor(10);
		assertTrue(CameraPreviewInterface.getInstance().isPreviewing);
	}
}
