/*
 * Walks the main menu to each screen it opens and checks the views those screens bind. follow
 * clears the start queue, clicks a button and waits through Steps.follow for the expected
 * activity, which covers the menu's own delay. back calls PlayGame's onResume so the menu's
 * buttons work again for the next click. The tests share static state such as Untangle.gameType
 * and the "PlayGame" preferences, so the order of steps inside menuReachesEachScreen matters.
 */
package com.zenrarel.untangle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrarel.library.AdLibrary;

import host.StartGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp")
public class ScreensTest {

	@Before
	public void setUp() {
		// Unlike Steps.reset, this leaves http.proxyPort and Global.cc as they are.
		StubServer.start();
		StubServer.reset();
	}

	/** Each screen opens from the menu as the user reaches it, with the views its code binds. */
	@Test
	public void menuReachesEachScreen() throws Exception {
		PlayGame game = StartGame.launch();

		Untangle arcade = follow(game, R.id.btn_arcade, Untangle.class);
		// Arcade sets gameType 0; challenge and practice below give 1 and 2.
		assertEquals(0, Untangle.gameType);
		assertTrue(((LinearLayout) arcade.findViewById(R.id.bodyLayout)).getChildAt(0) instanceof GameLayout);
		assertEquals(View.INVISIBLE, arcade.findViewById(R.id.alert_dialog_gameover).getVisibility());
		assertEquals(View.INVISIBLE, arcade.findViewById(R.id.sublevelLinearLayout).getVisibility());
		back(game);

		// challenge, first time: straight into game 1
		Untangle challenge = follow(game, R.id.btn_challenge, Untangle.class);
		assertEquals(1, Untangle.gameType);
		assertEquals(View.VISIBLE, challenge.findViewById(R.id.sublevelLinearLayout).getVisibility());
		// later (a game was played, as Untangle keeps it): the level choice
		game.getSharedPreferences("PlayGame", Context.MODE_PRIVATE).edit().putInt("nLastPlayedLevel", 7).commit();
		back(game);
		IntermediateScreen levels = follow(game, R.id.btn_challenge, IntermediateScreen.class);
		// The grid holds 10 levels.
		assertEquals(10, ((GridView) levels.findViewById(R.id.gv_levels)).getAdapter().getCount());
		assertEquals("CURRENT GAME : LEVEL 2 : GAME 3", ((TextView) levels.findViewById(R.id.tv_current)).getText().toString());
		assertTrue(levels.findViewById(R.id.img_sl5) instanceof DrawView);
		back(game);

		Untangle practice = follow(game, R.id.btn_demo, Untangle.class);
		assertEquals(2, Untangle.gameType);
		assertEquals(View.VISIBLE, practice.findViewById(R.id.btn_exit).getVisibility());
		assertEquals(View.INVISIBLE, practice.findViewById(R.id.drawerLayout).getVisibility());
		back(game);

		Settings settings = follow(game, R.id.btn_settings, Settings.class);
		assertFalse(((TextView) settings.findViewById(R.id.lbl_st_selected)).getText().toString().isEmpty());
		back(game);

		YourRecord record = follow(game, R.id.btn_scores, YourRecord.class);
		// No game has been played, so the total is 0.
		assertEquals("0", ((TextView) record.findViewById(R.id.tv_total_score_val)).getText().toString());
		assertEquals(View.INVISIBLE, record.findViewById(R.id.alert_dialog_username).getVisibility());

		// A record from another player gives the list exactly one row.
		StubServer.keepScores("other-player", "Ann", "", "US", "0", 5, 6, 7, 8, "1-1-2026");
		Leaderboard board = follow(record, R.id.btn_leaderboard, Leaderboard.class);
		// This is the same wait as Steps.loaded: up to 200 rounds of 50 ms, idling the main looper
		// so the load's posted results run.
		for (int i = 0; i < 200 && board.findViewById(R.id.progress_small0).getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(View.VISIBLE, board.getListView().getVisibility());
		assertEquals(1, board.getListView().getAdapter().getCount());
		assertEquals("ARCADE - WORLD - ALLTIME", ((TextView) board.findViewById(R.id.lbl_lb_category)).getText().toString());
		assertEquals(View.INVISIBLE, board.findViewById(R.id.alert_dialog_category).getVisibility());

		OAuth share = follow(record, R.id.btn_share, OAuth.class);
		// The total here is 0 and the message carries no score; OAuthTest sets the score to 500
		// and gets the score text.
		assertEquals("Playing Untangle Space Out for\tAndroid! Get it at http://market.android.com/details?id=com.zenrarel.untangle",
				((EditText) share.findViewById(R.id.et_message)).getText().toString());

		// other apps, as PlayGame starts it when the config turns them on
		Intent otherApps = new Intent(game, ActivityOtherApps.class).putExtra("showDontShowOften", true);
		ActivityOtherApps apps = Robolectric.buildActivity(ActivityOtherApps.class, otherApps).setup().get();
		// The URL is built on the config host the stub server answers for.
		assertTrue(AdLibrary.otherAppsURL.startsWith("http://config.example/static/config/android/spaceout/otherapps.html?"));
		assertEquals(AdLibrary.otherAppsURL, shadowOf((WebView) apps.findViewById(R.id.wvHelp)).getLastLoadedUrl());
		assertEquals(View.VISIBLE, apps.findViewById(R.id.dontshowoften).getVisibility());
	}

	/** The check-in button (android:onClick="doHeyzapCheckin") reaches the Heyzap check-in. */
	@Test
	public void checkInButtonReachesHeyzap() throws Exception {
		PlayGame game = StartGame.launch();
		// Clearing the queue keeps intents from the launch from being taken for the check-in's.
		shadowOf(game).clearNextStartedActivities();
		game.findViewById(R.id.hzbutton).performClick();
		Intent checkin = shadowOf(game).getNextStartedActivity();
		assertNotNull("the check-in started nothing", checkin);
		assertEquals(Intent.ACTION_VIEW, checkin.getAction());
		assertNotNull(checkin.getData());
	}

	/** Help steps through its pages with the arrows; Info shows the version name. */
	@Test
	public void helpPagesAndInfoVersion() throws Exception {
		PlayGame game = StartGame.launch();
		Help help = follow(game, R.id.btn_help, Help.class);
		TextView header = (TextView) help.findViewById(R.id.tv_helpheader);
		View left = help.findViewById(R.id.btn_arrow_left);
		View right = help.findViewById(R.id.btn_arrow_right);
		assertEquals(help.getString(R.string.help_header1), header.getText().toString());
		assertEquals(View.INVISIBLE, left.getVisibility());
		right.performClick();
		assertEquals(help.getString(R.string.help_header2), header.getText().toString());
		assertEquals(View.VISIBLE, left.getVisibility());
		// Four more clicks from page 2 reach page 6, the last, where the right arrow hides.
		for (int i = 0; i < 4; i++) {
			right.performClick();
		}
		assertEquals(help.getString(R.string.help_header6), header.getText().toString());
		assertEquals(help.getString(R.string.help6), ((TextView) help.findViewById(R.id.tv_helptext)).getText().toString());
		assertEquals(View.INVISIBLE, right.getVisibility());
		left.performClick();
		assertEquals(help.getString(R.string.help_header5), header.getText().toString());
		assertEquals(View.VISIBLE, right.getVisibility());
		back(game);

		Info info = follow(game, R.id.btn_info, Info.class);
		assertEquals("Version 1.9.4", ((TextView) info.findViewById(R.id.version_number)).getText().toString());
	}

	/** Clicks a button and starts the screen it opens (the menu opens it after its own 500 ms timer). */
	static <T extends Activity> T follow(Activity from, int buttonId, Class<T> expected) throws InterruptedException {
		// Clearing first means Steps.follow can only match an activity this click started.
		shadowOf(from).clearNextStartedActivities();
		from.findViewById(buttonId).performClick();
		// Steps.follow polls for up to 10 s, which covers the 500 ms timer.
		return Steps.follow(from, expected);
	}

	/** The user comes back to the menu: PlayGame resumes and enables its buttons again. */
	static void back(PlayGame game) {
		// Idling after the resume runs whatever it posted to the main looper.
		new Instrumentation().callActivityOnResume(game);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
