/*
 * Tests the launch beacon. A successful send is stored as isBeaconSuccess in the activity's
 * preferences and stops later sends. A send to a failing URL leaves the flag unset, so the next
 * call tries again.
 */
package com.zenrarel.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ZenrarelUtilTest {
	private final String beaconUrl = ZenrarelUtil.BEACON_URL;
	private Activity activity;

	@Before
	public void setUp() {
		StubServer.start();
		StubServer.reset();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		// BEACON_URL is a writable static. Restoring it keeps a changed URL from leaking into
		// later tests.
		ZenrarelUtil.BEACON_URL = beaconUrl;
	}

	@Test
	public void launchBeaconIsSentUntilOneSucceeds() throws Exception {
		ZenrarelUtil.sendLaunchBeacon(activity, "1.9.4", "SPACEOUT_LITE_ANDROID");
		waitFor(() -> recorded());
		assertEquals(1, StubServer.beaconHits().size());
		assertTrue(StubServer.beaconHits().get(0).startsWith(
				"http://download-track.example/dtrack?version=1.9.4&appid=SPACEOUT_LITE_ANDROID&platform=android&uuid="));

		ZenrarelUtil.sendLaunchBeacon(activity, "1.9.4", "SPACEOUT_LITE_ANDROID");
		// A fixed sleep is used because nothing should happen. 500 ms gives a second send time to
		// appear if one were made.
		Thread.sleep(500);
		assertEquals(1, StubServer.beaconHits().size());
	}

	@Test
	public void failedBeaconIsNotRecorded() throws Exception {
		ZenrarelUtil.BEACON_URL = "http://config.example/static/none?";
		ZenrarelUtil.sendLaunchBeacon(activity, "1.9.4", "SPACEOUT_LITE_ANDROID");
		// Waits for the single request to the failing URL. The short pause then lets any
		// preference write land before the flag is checked.
		waitFor(() -> StubServer.requests().size() == 1);
		Thread.sleep(200);
		assertFalse(recorded());

		ZenrarelUtil.BEACON_URL = beaconUrl;
		ZenrarelUtil.sendLaunchBeacon(activity, "1.9.4", "SPACEOUT_LITE_ANDROID");
		waitFor(() -> recorded());
		// Only one beacon hit is seen, because the first request went to the other URL and did not
		// count.
		assertEquals(1, StubServer.beaconHits().size());
	}

	private boolean recorded() {
		return activity.getPreferences(Activity.MODE_PRIVATE).getBoolean("isBeaconSuccess", false);
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200 && !condition.call(); i++) {
			Thread.sleep(50);
		}
		assertTrue(condition.call());
	}
}
