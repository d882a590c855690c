/*
 * Tests the ad banner. Launching the game puts one AdWhirlLayout into the menu's ad layout and
 * keeps it in PlayGame.adBannerView, with the keywords puzzle,game. A stored purchase flag leaves
 * that layout empty. Given a fixed config, AdLibrary.getAd shows a 320 x 50 WebView banner under
 * the US locale and a Greystripe BannerView under the French one.
 */
package com.zenrarel.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.adwhirl.AdWhirlLayout;
import com.greystripe.android.sdk.BannerView;
import com.zenrarel.untangle.Global;
import com.zenrarel.untangle.PlayGame;
import com.zenrarel.untangle.R;

import host.StartGame;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp")
public class AdBannerTest {
	/**
	 * The custom event list and the default locale are global. Both are saved here and put back in
	 * tearDown so one test's changes do not reach the next.
	 */
	private final String[] hostEvents = AdWhirlLayout.customEvents;
	private final Locale locale = Locale.getDefault();

	@Before
	public void setUp() {
		StubServer.start();
		StubServer.reset();
		// These statics outlive a test. Clearing them stops an earlier purchase or banner from
		// deciding what this launch shows.
		PlayGame.isInAppPurchased = false;
		PlayGame.adBannerView = null;
	}

	@After
	public void tearDown() {
		AdWhirlLayout.customEvents = hostEvents;
		Locale.setDefault(locale);
	}

	@Test
	public void bannerFromTheConfigIsOnTheMenuShowingAnAd() throws Exception {
		PlayGame game = StartGame.launch();
		ViewGroup adLayout = (ViewGroup) game.findViewById(R.id.layout_ad);
		assertEquals(1, adLayout.getChildCount());
		assertSame(PlayGame.adBannerView, adLayout.getChildAt(0));
		assertEquals("puzzle,game", AdLibrary.adKeywords);
		// the menu's own animations move the clock on, so any network's ad may be up by now
		assertEquals(1, ((AdWhirlLayout) adLayout.getChildAt(0)).getChildCount());
	}

	@Test
	public void noBannerWhenPurchased() throws Exception {
		// commit writes synchronously, so the purchase flag is stored before PlayGame starts and
		// reads its preferences.
		RuntimeEnvironment.getApplication().getSharedPreferences("PlayGame", Context.MODE_PRIVATE).edit()
				.putBoolean("isPayPalSuccess", true).commit();
		PlayGame game = StartGame.launch();
		assertTrue(PlayGame.isInAppPurchased);
		assertEquals(0, ((ViewGroup) game.findViewById(R.id.layout_ad)).getChildCount());
		// With the purchase known, no banner is built at all, not just hidden.
		assertEquals(null, PlayGame.adBannerView);
	}

	@Test
	public void partnerAdShowsWhereItsCountryIsEnabledElseRollsOverToTheNextNetwork() throws Exception {
		// The config text is read from a file and passed straight to getAd, so no config fetch
		// takes part.
		String config = new String(Files.readAllBytes(new File(StubServer.CONFIG_DIR, "SPACEOUT_LITE_ANDROIDv1.9.4.txt").toPath()));
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Replaces the custom event list for this test only, with these two names in this order.
		AdWhirlLayout.customEvents = new String[] { "customMiscCallback", "greystripeCallback" };

		// Only the default locale changes between the two getAd calls, so the locale alone decides
		// which network shows.
		Locale.setDefault(Locale.US);
		View banner = AdLibrary.getAd(activity, Global.adLibDefaultParams, config);
		// Idling runs the work posted to the main looper, which puts the ad view inside the
		// banner.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(((ViewGroup) banner).getChildAt(0) instanceof WebView);
		// a 320 x 50 banner
		assertEquals(320, ((ViewGroup) banner).getChildAt(0).getMinimumWidth());
		assertEquals(50, ((ViewGroup) banner).getChildAt(0).getMinimumHeight());

		Locale.setDefault(Locale.FRANCE);
		banner = AdLibrary.getAd(activity, Global.adLibDefaultParams, config);
		shadowOf(Looper.getMainLooper()).idle();
		// The new banner holds only the Greystripe view, with no WebView left beside it.
		assertEquals(1, ((ViewGroup) banner).getChildCount());
		assertTrue(((ViewGroup) banner).getChildAt(0) instanceof BannerView);
	}
}
