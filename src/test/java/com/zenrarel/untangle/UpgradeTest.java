/*
 * Walks the pro upgrade from the menu: the purchase button opens the promo, Buy Now sends a market
 * link, and the in-app upgrade button is expected to answer that billing is not supported and
 * leave the game unpaid. A purchase then reported through ResponseHandler while the menu is paused
 * must unlock the game when the menu resumes, be saved in the PlayGame preferences, and let a
 * challenge game open with no promo and no banner. Setup puts back the statics that outlive a test
 * and turns on both buying flags so that the upgrade is offered.
 */
package com.zenrarel.untangle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.zenrarel.untangle.inapp.Consts;
import com.zenrarel.untangle.inapp.ResponseHandler;

import host.StartGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp")
public class UpgradeTest {

	@Before
	public void setUp() {
		// The server must be running and empty before StartGame.launch, because the launch fetches
		// the config file from it.
		StubServer.start();
		StubServer.reset();
		// Both values stay set between tests, so a purchase left over from another test would
		// unlock this one from the start.
		Consts.inAppButtonClicked = 0;
		PlayGame.isInAppPurchased = false;
		Global.pro_enable_buy_value = true;
		Global.in_app_purchase_enabled_value = true;
	}

	@Test
	public void upgradeIsAnsweredUnpaidThenAReportedPurchaseUnlocks() throws Exception {
		PlayGame game = StartGame.launch();
		game.findViewById(R.id.btn_purchase).performClick();
		assertEquals(View.VISIBLE, game.findViewById(R.id.promo).getVisibility());

		// Buy Now takes an intent for the market page instead of billing, so the test only checks
		// the intent and no screen is opened.
		game.findViewById(R.id.btn_buynow).performClick();
		Intent market = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(Global.pro_url_value, market.getDataString());

		game.findViewById(R.id.btn_promoupgrade).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("InApp Billing not Supported", shadowOf(dialog).getTitle().toString());
		assertEquals("InApp Billing not Supported", ShadowToast.getTextOfLatestToast());
		assertEquals(false, PlayGame.isInAppPurchased);

		// billing reports the purchase while the app waits in the background
		Instrumentation lifecycle = new Instrumentation();
		// The menu is paused first because the screens read Consts.inAppButtonClicked when they
		// resume. The purchase reported in between is only recorded by the resume that follows.
		lifecycle.callActivityOnPause(game);
		ResponseHandler.purchaseResponse(game, Consts.PurchaseState.PURCHASED, "unlocklevels_removeads", "order-1",
				System.currentTimeMillis(), null);
		lifecycle.callActivityOnResume(game);
		assertTrue(PlayGame.isInAppPurchased);
		assertTrue(game.getSharedPreferences("PlayGame", Context.MODE_PRIVATE).getBoolean("isPayPalSuccess", false));
		assertEquals("You've upgraded to the pro version.", ShadowToast.getTextOfLatestToast());

		// challenge game 26 opens, with no banner
		Intent play = new Intent(game, Untangle.class).putExtra("gameType", 1).putExtra("mPlayerLevel", 25);
		Untangle untangle = Robolectric.buildActivity(Untangle.class, play).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotEquals(View.VISIBLE, untangle.findViewById(R.id.promo).getVisibility());
		assertTrue(((ViewGroup) untangle.findViewById(R.id.bodyLayout)).getChildAt(0) instanceof GameLayout);
		// An empty ad layout shows that the purchase also removes the banner.
		assertEquals(0, ((ViewGroup) untangle.findViewById(R.id.layout_ad)).getChildCount());
	}
}
