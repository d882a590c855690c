/*
 * Robolectric tests that run the leaderboard screen against the stub score server. Each test seeds
 * the server with player records through StubServer.keepScores and opens Leaderboard, either
 * through Your Record or directly with buildActivity. It then waits with Steps.loaded until the
 * spinner hides and compares the list, which rows() flattens into one string per screen. setUp and
 * tearDown use Steps to restore the server, proxy port and country code around each test, so a
 * test that cuts the servers cannot leak that state into the next one.
 */
package com.zenrarel.untangle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import host.StartGame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * Every test in the class runs on the same 320x480 dp screen configuration.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp")
public class LeaderboardTest {

	@Before
	public void setUp() {
		// Starts and empties the stub server, points http.proxyPort back at it and clears
		// Global.cc, so the country code is fetched again.
		Steps.reset();
	}

	@After
	public void tearDown() {
		// Puts back the proxy port captured when Steps loaded, which undoes serversDown if an
		// assertion failed before the test restored it.
		Steps.serversUp();
	}

	/** The server's players ranked with medals, platform icons and rank/count; the category panel reloads. */
	@Test
	public void showsRankedPlayersAndCategoryPanelReloads() throws Exception {
		PlayGame game = StartGame.launch();
		// Records with "0" in the fifth argument make up the arcade board; the two with "1" (Dee,
		// Eve) show only after the switch to challenge. For arcade rows the list shows the last
		// number (900), and for Dee it shows the second (300).
		StubServer.keepScores("phone-ann", "Ann", "iphone", "US", "0", 9, 9, 9, 900, "1-1-2026");
		StubServer.keepScores("phone-bob", "Bob", "", "US", "0", 8, 8, 8, 800, "1-1-2026");
		// Global.uuid is this device's id, so "Me" is the player's own row and feeds the rank
		// field.
		StubServer.keepScores(Global.uuid, "Me", "", "US", "0", 8, 8, 8, 800, "1-1-2026");
		StubServer.keepScores("phone-cy", "Cy", "", "FR", "0", 7, 7, 7, 700, "1-1-2026");
		StubServer.keepScores("phone-dee", "Dee", "", "US", "1", 3, 300, 3, 5000, "1-1-2026");
		StubServer.keepScores("phone-eve", "Eve", "android", "FR", "1", 4, 400, 4, 6000, "1-1-2026");
		YourRecord record = Steps.openYourRecord(game);
		record.findViewById(R.id.btn_leaderboard).performClick();
		// Steps.follow waits up to 10 s for Your Record to start Leaderboard and builds it from
		// that intent; loaded then waits for the spinner to hide.
		Leaderboard board = Steps.loaded(Steps.follow(record, Leaderboard.class));

		assertEquals("ARCADE - WORLD - ALLTIME", text(board, R.id.lbl_lb_category));
		// "Me" ties Bob at 800, so it shares place 2 among the 4 arcade players.
		assertEquals("2/4", text(board, R.id.tv_rank_value));
		// "iphone" maps to pt_apple, while both "" and "android" map to pt_android. Bob and Me
		// both get silver because they are tied, so Cy's label reads 4, not 3.
		assertEquals("gold_medal Ann 900 pt_apple|silver_medal Bob 800 pt_android|silver_medal Me 800 pt_android|4 Cy 700 pt_android",
				rows(board));

		board.findViewById(R.id.btn_change).performClick();
		assertEquals(View.VISIBLE, board.findViewById(R.id.alert_dialog_category).getVisibility());
		board.findViewById(R.id.btn_type_challenge).performClick();
		board.findViewById(R.id.btn_region_local).performClick();
		board.findViewById(R.id.btn_duration_weekly).performClick();
		board.findViewById(R.id.positiveButton).performClick();
		// Pressing positive starts a new load, so the test must wait for the spinner again before
		// reading the list.
		Steps.loaded(board);
		assertEquals(View.INVISIBLE, board.findViewById(R.id.alert_dialog_category).getVisibility());
		assertEquals("CHALLENGE - LOCAL - WEEKLY", text(board, R.id.lbl_lb_category));
		// The device's uuid has no challenge record, so there is no rank to show.
		assertEquals("-", text(board, R.id.tv_rank_value));
		// Eve is the only other challenge record, and as an FR player she drops out of the LOCAL
		// board.
		assertEquals("gold_medal Dee 300 pt_android", rows(board));
	}

	/** Ties: equal scores share a place (two golds, then bronze), a tied row below the medals shows its place; scores sort as numbers. */
	@Test
	public void equalScoresSharePlacesAndScoresSortAsNumbers() throws Exception {
		StartGame.launch();
		String[] names = { "Ann", "Bob", "Cy", "Dee", "Eve" };
		// As strings, "95" would sort above "900" and "1000", so Ann coming last proves the sort
		// is numeric.
		long[] scores = { 95, 1000, 900, 1000, 900 };
		for (int i = 0; i < names.length; i++) {
			StubServer.keepScores("phone-" + i, names[i], "", "US", "0", 0, 0, 0, scores[i], "1-1-2026");
		}
		Leaderboard board = Steps.loaded(Robolectric.buildActivity(Leaderboard.class).setup().get());
		// Trace: both 1000s take place 1 (gold) and the first 900 takes place 3 (bronze). Eve,
		// also at 900, shows the shared place 3 as text because only the first rows get medals,
		// and Ann is 5th.
		assertEquals("gold_medal Bob 1000 pt_android|gold_medal Dee 1000 pt_android|bronze_medal Cy 900 pt_android"
				+ "|3 Eve 900 pt_android|5 Ann 95 pt_android", rows(board));
	}

	/** Offline cache: without an answer (server unreachable or phone offline) the category's last answer shows; with none, the dialog.
	 *  A device with no mobile radio asks the server over Wi-Fi. */
	@Test
	public void withoutAnswerShowsCachedCategoryOrNoInternetDialog() throws Exception {
		StartGame.launch();
		StubServer.keepScores("phone-ann", "Ann", "", "US", "0", 0, 0, 0, 900, "1-1-2026");
		// This first load succeeds and becomes the cached answer for the arcade-world-alltime
		// category.
		assertEquals("gold_medal Ann 900 pt_android", rows(Steps.loaded(Robolectric.buildActivity(Leaderboard.class).setup().get())));
		// Bob is added only on the server, so any later list holding only Ann must come from the
		// cache.
		StubServer.keepScores("phone-bob", "Bob", "", "US", "0", 0, 0, 0, 800, "1-1-2026");

		// The network still reports connected, but requests now go to a closed port.
		Steps.serversDown();
		assertEquals("gold_medal Ann 900 pt_android", rows(Steps.loaded(Robolectric.buildActivity(Leaderboard.class).setup().get())));
		Steps.serversUp();
		// This time the connection check itself fails, and the cached list still shows.
		Steps.offline();
		Leaderboard board = Steps.loaded(Robolectric.buildActivity(Leaderboard.class).setup().get());
		assertEquals("gold_medal Ann 900 pt_android", rows(board));
		assertEquals(View.VISIBLE, board.getListView().getVisibility());

		board.findViewById(R.id.btn_change).performClick();
		board.findViewById(R.id.btn_type_challenge).performClick();
		// Challenge has never been loaded, so there is no cache to fall back on.
		board.findViewById(R.id.positiveButton).performClick();
		Steps.loaded(board);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof CustomDialog && dialog.isShowing());
		assertEquals("no internet connection. Scores could not be loaded.", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		assertEquals(View.INVISIBLE, board.getListView().getVisibility());
		assertEquals("-", text(board, R.id.tv_rank_value));

		// With no mobile network info and Wi-Fi connected, the app reaches the restored server and
		// Bob appears.
		Steps.wifiOnly();
		assertEquals("gold_medal Ann 900 pt_android|silver_medal Bob 800 pt_android",
				rows(Steps.loaded(Robolectric.buildActivity(Leaderboard.class).setup().get())));
	}

	private static String text(Leaderboard board, int id) {
		// Throws ClassCastException if the id does not name a TextView.
		return ((TextView) board.findViewById(id)).getText().toString();
	}

	/** The rows as the list shows them: medal or place, name, score, platform icon. */
	private static String rows(Leaderboard board) {
		StringBuilder shown = new StringBuilder();
		ListAdapter list = board.getListAdapter();
		// A null adapter leaves the loop at once and the result is the empty string.
		for (int i = 0; list != null && i < list.getCount(); i++) {
			// Passing null as convertView builds a fresh row each time instead of reusing one.
			View row = list.getView(i, null, board.getListView());
			TextView place = row.findViewById(R.id.text1);
			// Index 0 is the left compound drawable; medal rows carry it, and plain places leave
			// it null and show the number as text.
			Drawable medal = place.getCompoundDrawables()[0];
			shown.append(i == 0 ? "" : "|").append(medal == null ? place.getText() : resource(board, medal)).append(' ')
					.append(((TextView) row.findViewById(R.id.text2)).getText()).append(' ')
					.append(((TextView) row.findViewById(R.id.text3)).getText()).append(' ')
					.append(resource(board, ((ImageView) row.findViewById(R.id.platform)).getDrawable()));
		}
		return shown.toString();
	}

	private static String resource(Leaderboard board, Drawable drawable) {
		// Maps a drawable back to its resource entry name through the resource id Robolectric
		// recorded when it loaded the drawable.
		return board.getResources().getResourceEntryName(shadowOf(drawable).getCreatedFromResId());
	}
}
