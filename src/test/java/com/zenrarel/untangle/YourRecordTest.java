/*
 * Drives the Your Record screen and the leaderboard upload behind it, against StubServer. It
 * covers switching the scores with the arrows, the name dialog's checks and the server's name
 * suggestion, and the uploads of arcade then challenge scores. It also covers the failures, an
 * unreachable server and an offline phone, which keep the scores pending. Each test starts from
 * Steps.reset. tearDown puts the proxy port back, because serversDown changes a system property
 * that would otherwise reach later tests. The helpers at the end read the four score views, the
 * message of the alert on show, and the submit requests the server recorded.
 */
package com.zenrarel.untangle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import host.StartGame;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp")
public class YourRecordTest {

	@Before
	public void setUp() {
		Steps.reset();
	}

	@After
	public void tearDown() {
		Steps.serversUp();
	}

	/** Scores switched by the arrows; the leaderboard asks a name, takes the server's suggestion, uploads arcade then challenge. */
	@Test
	public void recordShowsScoresAndLeaderboardUploadsThemUnderAFreeName() throws Exception {
		PlayGame game = StartGame.launch();
		// Every arcade and challenge value differs, so the text shown tells which set the arrows
		// picked.
		PlayGame.nDailyArcadeScore = 50; PlayGame.nWeeklyArcadeScore = 150; PlayGame.nMonthlyArcadeScore = 300; PlayGame.nTotalArcadeScore = 500;
		PlayGame.nDailyChallengeScore = 60; PlayGame.nWeeklyChallengeScore = 160; PlayGame.nMonthlyChallengeScore = 360; PlayGame.nTotalChallengeScore = 900;
		PlayGame.shouldUploadFirstArcade = true;
		PlayGame.shouldUploadFirstChallenge = true;
		// This keeps a record with the name Ann under another phone's uuid, so the name check
		// finds Ann taken.
		StubServer.keepScores("another-phone", "Ann", "", "US", "0", 1, 1, 1, 1, "1-1-2026");
		YourRecord record = Steps.openYourRecord(game);
		assertEquals("50 150 300 500", scores(record));
		record.findViewById(R.id.btn_arrow_right).performClick();
		assertEquals("60 160 360 900", scores(record));
		record.findViewById(R.id.btn_arrow_left).performClick();
		assertEquals("50 150 300 500", scores(record));

		record.findViewById(R.id.btn_leaderboard).performClick();
		EditText name = record.findViewById(R.id.et_username);
		// A name of spaces only counts as blank.
		name.setText("   ");
		record.findViewById(R.id.positiveButton).performClick();
		assertEquals("Blank name not allowed. Please re-enter valid player name.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		name.setText("Ann");
		record.findViewById(R.id.positiveButton).performClick();
		// The name check runs off the main thread. waitFor idles the looper until the suggested
		// name has replaced the typed one.
		assertTrue(Steps.waitFor(() -> name.getText().toString().equals("Ann1")));
		assertEquals("Username already exists. Please try another name or use the name suggested.",
				((TextView) record.findViewById(R.id.message)).getText().toString());
		// A second press accepts the suggested name and starts the uploads.
		record.findViewById(R.id.positiveButton).performClick();

		Steps.follow(record, Leaderboard.class);
		assertEquals("Ann1", PlayGame.mStrPlayerName);
		assertFalse(PlayGame.shouldUploadFirstArcade || PlayGame.shouldUploadFirstChallenge);
		List<String> submits = submits();
		assertEquals(2, submits.size());
		// Arcade goes first as mode 0, and challenge follows as mode 1.
		assertTrue(submits.get(0), submits.get(0).contains("sc_daily=50&sc_weekly=150&sc_monthly=300&sc_alltime=500&mode=0&"));
		assertTrue(submits.get(1), submits.get(1).contains("sc_daily=60&sc_weekly=160&sc_monthly=360&sc_alltime=900&mode=1&"));
		assertTrue(submits.get(1).contains("&username=Ann1&"));
		// a progress dialog for the name check and for each upload, all closed
		List<Dialog> progress = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).collect(Collectors.toList());
		// Three progress dialogs are expected: one for the name check and one for each of the two
		// uploads.
		assertEquals(3, progress.size());
		assertTrue(Steps.waitFor(() -> progress.stream().noneMatch(Dialog::isShowing)));
	}

	/** A failed upload: the score server cannot be reached, or the phone is offline; the scores stay pending
	 *  until an upload goes through, as on Wi-Fi on a device with no mobile radio. */
	@Test
	public void uploadThatFailsSaysSoAndKeepsScoresPending() throws Exception {
		PlayGame game = StartGame.launch();
		PlayGame.mStrPlayerName = "Bob";
		PlayGame.nTotalArcadeScore = 500;
		PlayGame.shouldUploadFirstArcade = true;
		YourRecord record = Steps.openYourRecord(game);

		// The network still reports up, but every request goes to a closed port and fails.
		Steps.serversDown();
		record.findViewById(R.id.btn_leaderboard).performClick();
		record.findViewById(R.id.positiveButton).performClick();
		// The alert comes from the upload's thread, so the test waits for it. Its OK still leads
		// on to the leaderboard.
		assertTrue(Steps.waitFor(() -> "Scores could not be uploaded".equals(latestAlertMessage())));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Steps.follow(record, Leaderboard.class);
		// The servers come back before the next step, so that the next failure can only come from
		// the offline check.
		Steps.serversUp();

		Steps.offline();
		record.findViewById(R.id.btn_leaderboard).performClick();
		record.findViewById(R.id.positiveButton).performClick();
		// No wait is needed here: the offline case is caught before any request is sent, so the
		// alert is already showing.
		assertEquals("Unable to connect to the internet", latestAlertMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Steps.follow(record, Leaderboard.class);

		// After both failures the arcade scores are still pending, and no submit reached the
		// server.
		assertTrue(PlayGame.shouldUploadFirstArcade);
		assertEquals(0, submits().size());

		// The mobile network info is null here, and the upload must still go through on Wi-Fi.
		Steps.wifiOnly();
		record.findViewById(R.id.btn_leaderboard).performClick();
		record.findViewById(R.id.positiveButton).performClick();
		Steps.follow(record, Leaderboard.class);
		assertFalse(PlayGame.shouldUploadFirstArcade);
		assertEquals(1, submits().size());
		// the country code the failed upload could not fetch is fetched again
		assertTrue(submits().get(0), submits().get(0).contains("&cc=US&"));
	}

	/** The name check's answers: "N" for this phone's own name takes it; no answer says the server cannot be reached. */
	@Test
	public void nameCheckTakesOwnNameAndReportsNoAnswer() throws Exception {
		PlayGame game = StartGame.launch();
		PlayGame.nTotalArcadeScore = 500;
		PlayGame.shouldUploadFirstArcade = true;
		// This phone's own uuid already holds the name Mia, so the check lets it take the name.
		StubServer.keepScores(Global.uuid, "Mia", "", "US", "0", 1, 1, 1, 1, "1-1-2026");
		YourRecord record = Steps.openYourRecord(game);
		record.findViewById(R.id.btn_leaderboard).performClick();
		EditText name = record.findViewById(R.id.et_username);
		name.setText("Mia");
		record.findViewById(R.id.positiveButton).performClick();
		Steps.follow(record, Leaderboard.class);
		assertEquals("Mia", PlayGame.mStrPlayerName);
		assertEquals(1, submits().size());

		PlayGame.shouldUploadFirstArcade = true;
		record.findViewById(R.id.btn_leaderboard).performClick();
		name.setText("Neo");
		// The servers go down after the name is typed, so only the name check's request fails.
		Steps.serversDown();
		record.findViewById(R.id.positiveButton).performClick();
		// With no answer, a CustomDialog reports it. The name dialog stays open, the old name
		// stays, and no screen is started.
		assertTrue(Steps.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Unable to connect to server at this time.", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		assertEquals(View.VISIBLE, record.findViewById(R.id.alert_dialog_username).getVisibility());
		assertEquals("Mia", PlayGame.mStrPlayerName);
		assertNull(shadowOf(record).getNextStartedActivity());
	}

	private static String scores(YourRecord record) {
		int[] ids = { R.id.tv_daily_score_val, R.id.tv_weekly_score_val, R.id.tv_monthly_score_val, R.id.tv_total_score_val };
		StringBuilder shown = new StringBuilder();
		for (int id : ids) {
			// The four values are joined with single spaces, in the order daily, weekly, monthly,
			// total.
			shown.append(shown.length() == 0 ? "" : " ").append(((TextView) record.findViewById(id)).getText());
		}
		return shown.toString();
	}

	private static String latestAlertMessage() {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// This returns null when no alert exists or the latest one is closed, so a waitFor on it
		// keeps polling until an alert is showing.
		return alert == null || !alert.isShowing() ? null : String.valueOf(shadowOf(alert).getMessage());
	}

	private static List<String> submits() {
		// Only score uploads carry type=submit, so the name checks the server also recorded are
		// left out.
		return StubServer.requests().stream().filter(r -> r.contains("type=submit")).collect(Collectors.toList());
	}
}
