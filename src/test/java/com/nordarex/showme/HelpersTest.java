/*
 * Tests the helpers that talk to the portal server (CreateLiveManager, CreateYuyueManager and
 * PeopleCount), along with ClockManager's reminder alarms and TimeUtil's date helpers. A
 * PortalServer runs for each test, and CreateLiveManager is initialised in setUp. Callbacks append
 * their result codes to codes, so each test can compare the exact sequence. One test replaces the
 * portal with a recording HttpServer to inspect the raw requests, then starts a new portal for
 * tearDown to stop.
 */
package com.nordarex.showme;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.nordarex.Host;
import com.nordarex.live.util.CameraPreferences;
import com.nordarex.live.util.LiveVideo;
import com.nordarex.manager.CreateLiveManager;
import com.nordarex.showme.activity.ClockRemindActivity;
import com.nordarex.showme.bean.AlarmClockBean;
import com.nordarex.showme.util.ClockManager;
import com.nordarex.showme.util.CreateYuyueManager;
import com.nordarex.showme.util.PeopleCount;
import com.nordarex.showme.util.TimeUtil;

import com.sun.net.httpserver.HttpServer;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
	private PortalServer portal;
	private Context app;
	/**
	 * Collects result codes from the callbacks in order; tests clear it between phases, so each
	 * assertion sees only its own codes.
	 */
	private final List<Integer> codes = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		Host.start();
		portal = PortalServer.start();
		app = RuntimeEnvironment.getApplication();
		CreateLiveManager.getInstance().initCreate(app, "YOUR_APP_ID", "YOUR_APP_KEY");
	}

	@After
	public void tearDown() throws Exception {
		portal.stop();
	}

	/**
	 * Creates through the shared CreateLiveManager and records its callback codes in codes.
	 */
	private LiveVideo createLive(String name) {
		return CreateLiveManager.getInstance().creatLiveVideo(name, "", (code, msg) -> codes.add(code), true);
	}

	@Test
	public void reservationCreatesALiveWithTheHashedPassword() throws Exception {
		CreateYuyueManager.getInstance().initCreate(app, "YOUR_APP_ID", "YOUR_APP_SECRET");
		LiveVideo live = CreateYuyueManager.getInstance().creatLiveVideo("Q&A Morning Talk", (code, msg) -> codes.add(code));
		assertEquals("Q&A Morning Talk", live.getLiveName());
		// The push address is on localhost port 1935 under /live/, with a key of at least ten word
		// characters.
		assertTrue(live.getPushAddr().matches("rtmp://localhost:1935/live/\\w{10,}"));
		// There is exactly one callback, with CREATE_SUCCESS_CODE.
		assertEquals(List.of(CreateYuyueManager.CREATE_SUCCESS_CODE), codes);
		// A successful reservation also saves the live into CameraPreferences.
		assertEquals("Q&A Morning Talk", CameraPreferences.getInstance(app).getLiveVideo().getLiveName());

		// the portal restarts and forgets its tokens: signing in again creates again
		portal.stop();
		portal = PortalServer.start();
		// After the restart, initCreate is called again before creating, and the create must still
		// return a live.
		CreateYuyueManager.getInstance().initCreate(app, "YOUR_APP_ID", "YOUR_APP_SECRET");
		assertNotNull(CreateYuyueManager.getInstance().creatLiveVideo("again", (code, msg) -> codes.add(code)));
	}

	@Test
	public void signInsSendTheirCredentialsInTheBodyNotTheAddress() throws Exception {
		portal.stop();
		List<String> addresses = new ArrayList<>();
		List<String> bodies = new ArrayList<>();
		// Listens where the helpers send their requests, since the test requires all three
		// requests to arrive here.
		HttpServer recorder = HttpServer.create(new InetSocketAddress(InetAddress.getByName("portal.example"), 8090), 0);
		recorder.createContext("/", exchange -> {
			addresses.add(exchange.getRequestURI().toString());
			bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			// Every request gets a 404 with no body; the count of three below shows that each
			// helper call sends one request.
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		});
		recorder.start();
		try {
			CreateLiveManager.getInstance().login((code, msg) -> codes.add(code));
			CreateYuyueManager.getInstance().initCreate(app, "YOUR_APP_ID", "YOUR_APP_SECRET");
			CreateYuyueManager.getInstance().creatLiveVideo("name", (code, msg) -> codes.add(code));
			LiveVideo live = new LiveVideo();
			live.setPushAddr("rtmp://localhost:1935/live/live000001");
			PeopleCount.getInstance().initCreate(app, "YOUR_APP_ID", "YOUR_APP_SECRET");
			PeopleCount.getInstance().getPeopleCount(live, (code, msg) -> codes.add(code));
		} finally {
			recorder.stop(0);
		}
		// Each password field travels form-encoded in the request body and never in the request
		// URI.
		assertEquals(3, addresses.size());
		for (int i = 0; i < 3; i++) {
			assertFalse(addresses.get(i).contains("password"));
			assertTrue(bodies.get(i).contains("pReqQXC.password="));
		}
		// A new portal replaces the stopped one, so tearDown has one to stop.
		portal = PortalServer.start();
	}

	@Test
	public void createLiveReportsEachErrorCode() throws Exception {
		CreateLiveManager manager = CreateLiveManager.getInstance();
		// An empty name fails at once with NO_LIVE_NAME and returns null.
		assertNull(manager.creatLiveVideo("", "", (code, msg) -> codes.add(code), true));
		assertEquals(List.of(CreateLiveManager.NO_LIVE_NAME), codes);

		// a second create while one runs is refused
		codes.clear();
		List<LiveVideo> nested = new ArrayList<>();
		// The second create runs inside the first one's success callback, while the first still
		// counts as running, so it is refused with CREATE_BUSY and returns null.
		manager.creatLiveVideo("first", "", (code, msg) -> {
			codes.add(code);
			if (code == CreateLiveManager.CREATE_SUCCESS_CODE) {
				nested.add(manager.creatLiveVideo("second", "", (c, m) -> codes.add(c), true));
			}
		}, true);
		assertEquals(List.of(CreateLiveManager.CREATE_SUCCESS_CODE, CreateLiveManager.CREATE_BUSY), codes);
		assertNull(nested.get(0));

		codes.clear();
		// An empty key gives NO_USER_PASSWORD; restoring the key lets login report
		// TOKEN_SUCCESS_CODE.
		manager.initCreate(app, "YOUR_APP_ID", "");
		manager.login((code, msg) -> codes.add(code));
		manager.initCreate(app, "YOUR_APP_ID", "YOUR_APP_KEY");
		manager.login((code, msg) -> codes.add(code));
		assertEquals(List.of(CreateLiveManager.NO_USER_PASSWORD, CreateLiveManager.TOKEN_SUCCESS_CODE), codes);

		codes.clear();
		// With the portal stopped, creating reports TIME_OUT_CODE and returns null.
		portal.stop();
		assertNull(createLive("offline"));
		assertEquals(List.of(CreateLiveManager.TIME_OUT_CODE), codes);
		portal = PortalServer.start();
	}

	@Test
	public void viewerCountIsThePeopleWhoOpenedTheLive() throws Exception {
		LiveVideo live = createLive("watched");
		PeopleCount people = PeopleCount.getInstance();
		people.initCreate(app, "YOUR_APP_ID", "YOUR_APP_SECRET");
		// A null live counts 0, and so does a new live that nobody has opened.
		assertEquals(0, people.getPeopleCount(null, (code, msg) -> codes.add(code)));
		assertEquals(0, people.getPeopleCount(live, (code, msg) -> codes.add(code)));
		// Each GET of the release address counts as one viewer, so two requests give 2.
		for (int i = 0; i < 2; i++) {
			HttpURLConnection viewer = (HttpURLConnection) new URL(live.getReleaseAddr()).openConnection();
			assertEquals(200, viewer.getResponseCode());
		}
		assertEquals(2, people.getPeopleCount(live, (code, msg) -> codes.add(code)));
	}

	@Test
	public void reminderAlarmOpensTheRemindScreenAndCancels() {
		LiveVideo live = createLive("约会");
		// The reservation time is display text only; the alarm times come from the clock values
		// passed below.
		live.setYuyueTime("2026-12-24 20:00");
		ClockManager clock = ClockManager.getInstance(app);
		long at = System.currentTimeMillis() + 3600000;
		// The two alarms are an hour apart, so the earlier one is the next to fire.
		clock.addAlarmClock(at, live);
		LiveVideo later = createLive("later");
		clock.addAlarmClock(at + 3600000, later);
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
		assertEquals(at, alarm.getTriggerAtMs());
		// The alarm's PendingIntent resolves to ClockRemindActivity, and the same intent opened
		// directly shows the live's name and reservation time.
		Intent remind = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(ClockRemindActivity.class.getName(),
				app.getPackageManager().resolveActivity(remind, 0).activityInfo.name);

		Activity screen = Robolectric.buildActivity(ClockRemindActivity.class, new Intent(remind)).setup().get();
		assertEquals("约会", ((TextView) screen.findViewById(R.id.content_txt)).getText().toString());
		assertEquals("2026-12-24 20:00", ((TextView) screen.findViewById(R.id.time_txt)).getText().toString());
		screen.findViewById(R.id.clock_sure_btn).performClick();
		assertTrue(screen.isFinishing());

		// Cancelling by live removes only that live's alarm, which leaves the later one next;
		// cancelling that one too empties the list.
		clock.cancelAlarmClock(live);
		assertEquals(at + 3600000, shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs());
		clock.cancelAlarmClock(later);
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
	}

	@Test
	public void remindAndTimeRules() {
		ClockManager clock = ClockManager.getInstance(app);
		// remindTime subtracts an amount chosen by its second argument: 1 takes 300 and 7 takes
		// 172800, so 100000 becomes 99700 and -72800, with no clamping at zero.
		assertEquals(100000 - 300, clock.remindTime(100000, 1));
		assertEquals(100000 - 172800, clock.remindTime(100000, 7));
		// setTimeOut is true for a time two minutes in the past and false for the current time.
		assertTrue(clock.setTimeOut(System.currentTimeMillis() - 120000));
		assertFalse(clock.setTimeOut(System.currentTimeMillis()));

		TimeUtil time = TimeUtil.getInstance(app);
		// With "0" as the first argument, triggerAtTime returns the bean's time; with "x" it
		// returns 0.
		assertEquals(100000, time.triggerAtTime(new AlarmClockBean("0", 100000)));
		assertEquals(0, time.triggerAtTime(new AlarmClockBean("x", 100000)));
		// getWeek gives the Chinese weekday name of a yyyy-MM-dd date, and null when the text
		// doesn't parse.
		assertEquals("星期日", time.getWeek("2026-12-13"));
		assertEquals("星期六", time.getWeek("2026-12-19"));
		assertNull(time.getWeek("not a date"));
		// getTime parses the text into a value that the three formatters turn back into the full
		// text, the date alone, and hour:minute.
		long seconds = time.getTime("2026-12-16 08:30:00");
		assertEquals("2026-12-16 08:30:00", time.getStrDateTime(seconds));
		assertEquals("2026-12-16", time.getStrDate(seconds));
		assertEquals("08:30", time.getStrTime(seconds));
		// moveUpTime's fields agree with each other: date is year, mouth and day joined by dashes,
		// and week is getWeek of that date.
		TimeUtil.Timer now = time.moveUpTime();
		assertEquals(time.getWeek(now.date), now.week);
		assertEquals(now.year + "-" + now.mouth + "-" + now.day, now.date);
	}
}
