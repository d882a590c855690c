package com.zenrarel.untangle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import host.StartGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp")
public class StartTest {
	@Before
	public void setUp() {
		StubServer.start();
		StubServer.reset();
		// the values the config file changes, back at their defaults (buying off, so only the config turns it on)
		Global.twitter_message_value = "I just scored on Untangle Space Out for Android! Score: ";
		Global.gamescreen_ad_visible_value = false;
		Global.pro_enable_buy_value = false;
		Global.in_app_purchase_enabled_value = false;
	}

	/** After the splash the menu shows, with the config server's file applied and the ad banner placed. */
	@Test
	public void startReachesMenuWithConfigApplied() throws Exception {
		PlayGame game = StartGame.launch();

		assertEquals(View.GONE, game.findViewById(R.id.splashscreen).getVisibility());
		for (int id : new int[] { R.id.btn_arcade, R.id.btn_challenge, R.id.btn_settings, R.id.btn_scores, R.id.btn_demo,
				R.id.btn_help, R.id.btn_info, R.id.hzbutton }) {
			View button = game.findViewById(id);
			assertEquals(View.VISIBLE, button.getVisibility());
			assertTrue(button.isEnabled());
		}
		assertTrue(StubServer.requests().contains(
				"GET http://config.example/static/config/android/spaceout/SPACEOUT_LITE_ANDROIDv1.9.4.txt"));
		assertEquals("I just scored on Space Out for Android! Score: ", Global.twitter_message_value);
		assertTrue(Global.gamescreen_ad_visible_value);
		assertEquals(View.VISIBLE, game.findViewById(R.id.btn_purchase).getVisibility());
		LinearLayout adLayout = (LinearLayout) game.findViewById(R.id.layout_ad);
		assertEquals(1, adLayout.getChildCount());
		assertEquals(PlayGame.adBannerView, adLayout.getChildAt(0));
	}

	/** The launch beacon goes out once; its success, kept on pause, stops a later start from sending it again. */
	@Test
	public void launchBeaconSentOnce() throws Exception {
		PlayGame game = StartGame.launch();
		joinBeaconThreads();
		assertEquals(1, StubServer.beaconHits().size());
		assertEquals(Global.BEACON_URL, StubServer.beaconHits().get(0));

		new Instrumentation().callActivityOnPause(game);
		assertTrue(game.getSharedPreferences("PlayGame", Context.MODE_PRIVATE).getBoolean("isBeaconSuccess", false));

		StartGame.launch();
		joinBeaconThreads();
		assertEquals(1, StubServer.beaconHits().size());
	}

	/** Waits for PlayGame's beacon thread (named "MagentoBackground") to end. */
	static void joinBeaconThreads() throws InterruptedException {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().equals("MagentoBackground")) {
				t.join(10000);
			}
		}
	}
}
