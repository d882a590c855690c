/*
 * Tests the game screen, Untangle, in each mode it runs: arcade, challenge, practice and the bonus
 * round, plus the level screen and the in-game drawer. Games are opened from the menu through
 * GameDriver or built directly with a game type and index. The tests solve boards on the static
 * Untangle.p1 and advance the main looper clock to run the timers. Results are read from the
 * game-over views, the "PlayGame" preferences and DBAdapter's score rows, so each test relies on
 * GameDriver's reset before and after it.
 */
package com.zenrarel.untangle;

import static com.zenrarel.untangle.GameDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import host.StartGame;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The game screen (Untangle) as the menu opens it: arcade, challenge, practice, bonus round, drawer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp")
public class UntangleTest {

	@After
	public void tearDown() {
		reset();
	}

	@Before
	public void setUp() {
		reset();
	}

	private static void idleFor(int seconds) {
		// Moves the main looper clock forward, running the delayed tasks that drive the
		// chronometer and timers.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private static void key(Untangle u, int code) {
		// Calls onKeyDown directly with a key-down event, without dispatching it through the
		// window.
		u.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}

	@Test
	public void arcadeSolvedShowsGameOverNextGrowsExitKeepsTheGameToResume() throws Exception {
		// A saved arcade index makes the arcade button ask to resume; index 8 is shown as "GAME
		// 9".
		RuntimeEnvironment.getApplication().getSharedPreferences("PlayGame", 0).edit()
				.putInt("nLastPlayedLevelArcade", 8).commit();
		PlayGame menu = StartGame.launch();
		Dialog resume = clickForDialog(menu.findViewById(R.id.btn_arcade));
		assertEquals(" Resume Previous Game?", message(resume));
		ActivityController<Untangle> c = open(menu, resume.findViewById(R.id.positiveButton), Untangle.class);
		Untangle u = c.get();
		assertEquals(6, orbs(Untangle.p1).size());
		idleFor(5);
		String time = Untangle.getChronometerTime();
		// Five idled seconds must have moved the chronometer.
		assertNotEquals("00:00", time);
		solve(Untangle.p1);
		assertEquals(View.VISIBLE, u.findViewById(R.id.alert_dialog_gameover).getVisibility());
		assertEquals("GAME 9", text(u, R.id.go_tv_level));
		assertEquals(": " + time, text(u, R.id.go_tv_time_taken_val));
		assertEquals(": 1", text(u, R.id.go_tv_moves_val));
		// The first game's score starts the total, so both read 1800.
		assertEquals(": 1800", text(u, R.id.go_tv_score_val));
		assertEquals(": 1800", text(u, R.id.go_tv_total_score_val));

		u.findViewById(R.id.go_positiveButton).performClick();
		assertEquals(View.INVISIBLE, u.findViewById(R.id.alert_dialog_gameover).getVisibility());
		assertEquals("GAME 10", text(u, R.id.tv_level));
		// The next game adds one orb, going from 6 to 7.
		assertEquals(7, orbs(Untangle.p1).size());
		solve(Untangle.p1);
		u.findViewById(R.id.go_negativeButton).performClick();
		assertTrue(u.isFinishing());
		back(c, menu);

		resume = clickForDialog(menu.findViewById(R.id.btn_arcade));
		resume.findViewById(R.id.positiveButton).performClick();
		// The solved GAME 10 was index 9, so the saved resume point has moved on to index 10.
		assertEquals(10, shadowOf(menu).getNextStartedActivity().getIntExtra("mPlayerLevel", 0));
	}

	@Test
	public void challengeGameKeepsItsBestScoreForTheLevelScreen() throws Exception {
		PlayGame menu = StartGame.launch();
		ActivityController<Untangle> c = open(menu, menu.findViewById(R.id.btn_challenge), Untangle.class);
		assertEquals(1, Untangle.gameType);
		// The first challenge opens straight into index 0.
		assertEquals(0, Untangle.mPlayerLevel);
		idleFor(7);
		String time = Untangle.getChronometerTime();
		solve(Untangle.p1);
		c.get().findViewById(R.id.go_negativeButton).performClick();
		back(c, menu);

		IntermediateScreen s = open(menu, menu.findViewById(R.id.btn_challenge), IntermediateScreen.class).get();
		// Nothing is shown until a game is picked on the level screen.
		assertEquals("-", text(s, R.id.tv_best_scores_value));
		s.findViewById(R.id.img_sl1).performClick();
		assertEquals(": " + time, text(s, R.id.tv_best_time_value));
		assertEquals(": 1", text(s, R.id.tv_best_moves_value));
		assertEquals(": 168", text(s, R.id.tv_best_scores_value));

		// a slower replay counts, but the best stays
		c = open(s, s.findViewById(R.id.btn_play), Untangle.class);
		// This replay is slower than the 7 s run.
		idleFor(30);
		solve(Untangle.p1);
		DBAdapter db = new DBAdapter(s).open();
		// The arguments are game type 1 (challenge) and game index 0.
		Cursor row = db.getScore(1, 0);
		assertTrue(row.moveToFirst());
		// The best score and time stay from the first run, while the play count goes up to 2.
		assertEquals(168, row.getInt(row.getColumnIndex("score")));
		assertEquals(time, row.getString(row.getColumnIndex("besttime")));
		assertEquals(2, row.getInt(row.getColumnIndex("numberoftimes")));
		row.close();
		db.close();
	}

	/** With the largest font the level grid scrolls; scrolling it back must not move the chosen level to the current one. */
	@Test
	public void levelScreenPlaysTheGameChosenInAnEarlierLevel() throws Exception {
		// Doubling the font size makes the level grid tall enough to scroll.
		RuntimeEnvironment.setFontScale(2.0f);
		RuntimeEnvironment.getApplication().getSharedPreferences("PlayGame", 0).edit().putInt("nLastPlayedLevel", 12).commit();
		PlayGame menu = StartGame.launch();
		IntermediateScreen s = open(menu, menu.findViewById(R.id.btn_challenge), IntermediateScreen.class).get();
		GridView grid = s.findViewById(R.id.gv_levels);
		((ViewGroup) grid.getChildAt(1)).findViewById(1).performClick();
		// Scrolling away and back rebinds the grid items; the choice made before must survive
		// that.
		grid.scrollListBy(100);
		grid.scrollListBy(-100);
		shadowOf(Looper.getMainLooper()).idle();
		s.findViewById(R.id.img_sl3).performClick();
		assertEquals("CURRENT GAME : LEVEL 2 : GAME 3", text(s, R.id.tv_current));
		s.findViewById(R.id.btn_play).performClick();
		// Worked number: level 2, game 3 is index (2-1)*5 + (3-1) = 7.
		assertEquals(7, shadowOf(s).getNextStartedActivity().getIntExtra("mPlayerLevel", 0));
	}

	@Test
	public void challengeLevelEndsLiteStopAndLastGame() {
		// Index 4 is the fifth and last game of level 1.
		Untangle u = game(1, 4).get();
		solve(Untangle.p1);
		assertEquals("LEVEL 1 COMPLETED! UP NEXT", text(u, R.id.go_tv_message));
		ImageView next = u.findViewById(R.id.go_img_next_level);
		assertEquals(View.VISIBLE, next.getVisibility());
		assertEquals(R.drawable.next_l2, shadowOf(next.getDrawable()).getCreatedFromResId());

		// In the lite game, index 25 opens straight onto the promo panel.
		u = game(1, 25).get();
		assertEquals(View.VISIBLE, u.findViewById(R.id.promo).getVisibility());
		u.findViewById(R.id.btn_promonotnow).performClick();
		assertTrue(u.isFinishing());

		PlayGame.isInAppPurchased = true;
		// Once purchased, index 49 is reachable; it is the last of 10 levels of 5 games.
		u = game(1, 49).get();
		solve(Untangle.p1);
		assertEquals(View.VISIBLE, u.findViewById(R.id.alert_dialog_challengeover).getVisibility());
		assertEquals("YOU HAVE COMPLETED ALL THE LEVELS", text(u, R.id.co_tv_message));
	}

	@Test
	public void liteChallengeStopsAtNextAfterGame25() {
		// Indices 20 to 24 are the last five games before the lite stop.
		Untangle u = game(1, 20).get();
		for (int g = 0; g < 5; g++) {
			assertEquals(View.INVISIBLE, u.findViewById(R.id.promo).getVisibility());
			solve(Untangle.p1);
			u.findViewById(R.id.go_positiveButton).performClick();
		}
		assertEquals(View.VISIBLE, u.findViewById(R.id.promo).getVisibility());
		assertEquals(1, Untangle.gameType); // no bonus round leading to game 26
	}

	@Test
	public void nextReadsTheNextGameBestScore() {
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
		db.insertScore(1, 1, 1000, "00:42", 7, 1); // game 2: better than any play
		db.insertScore(1, 2, 10, "09:59", 99, 1); // game 3: worse than any play
		Untangle u = game(1, 0).get();
		solve(Untangle.p1);
		// Next opens game 2, which shows its stored best: 7 moves in 00:42.
		u.findViewById(R.id.go_positiveButton).performClick();
		assertEquals(View.VISIBLE, u.findViewById(R.id.tv_moves_best).getVisibility());
		assertEquals("7", text(u, R.id.tv_moves_best));
		assertEquals("00:42", text(u, R.id.tv_time_best));
		// Game 2 keeps its stored 1000, and game 3's stored 10 is replaced by the play's 600.
		int[] kept = { 1000, 600 };
		for (int g = 1; g <= 2; g++) {
			solve(Untangle.p1);
			Cursor row = db.getScore(1, g);
			assertTrue(row.moveToFirst());
			assertEquals(kept[g - 1], row.getInt(row.getColumnIndex("score")));
			row.close();
			// The new-high-score image shows only when the stored score was beaten, which is game
			// 3.
			assertEquals(g == 2 ? View.VISIBLE : View.INVISIBLE, u.findViewById(R.id.go_img_nhs_big).getVisibility());
			u.findViewById(R.id.go_positiveButton).performClick();
		}
		db.close();
	}

	@Test
	public void disturbanceSoundsWhileTheNextGameOverPanelIsUp() throws Exception {
		// Gives every source a playable 60000 ms track so the sounds can start.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		PlayGame menu = StartGame.launch();
		Untangle u = open(menu, menu.findViewById(R.id.btn_challenge), Untangle.class).get();
		solve(Untangle.p1);
		u.findViewById(R.id.go_positiveButton).performClick();
		// While a game is in progress, no disturbance sound plays.
		idleFor(6);
		assertFalse(playing(Global.GAME_SOUND_DISTURBANCE));
		solve(Untangle.p1);
		// Three seconds with the game-over panel up start the disturbance sound.
		idleFor(3);
		assertTrue(playing(Global.GAME_SOUND_DISTURBANCE));
		// Leaving through the negative button stops it.
		u.findViewById(R.id.go_negativeButton).performClick();
		assertFalse(playing(Global.GAME_SOUND_DISTURBANCE));
	}

	@Test
	public void practiceStepsThroughTheTutorialGames() throws Exception {
		PlayGame menu = StartGame.launch();
		ActivityController<Untangle> c = open(menu, menu.findViewById(R.id.btn_demo), Untangle.class);
		// the orb to move and its place on the 20-unit grid that untangles each practice game
		int[][] moves = { { 0, 7, 10 }, { 0, 1, 9 }, { 4, 15, 12 } };
		for (int g = 0; g < moves.length; g++) {
			assertEquals(2, Untangle.gameType);
			assertEquals(g, Untangle.mPlayerLevel);
			GameLayout p = Untangle.p1;
			// Scales the grid coordinates to the board; for example, orb 0 goes to 7/20 of the
			// width and 10/20 of the height.
			drag(p, moves[g][0], (int) (moves[g][1] * p.gameWidth / 20), (int) (moves[g][2] * p.gameHeight / 20));
			Dialog d = ShadowDialog.getLatestDialog();
			// The first two practice games lead to the "harder" message, and the third to the
			// "good to start" message.
			assertEquals(g < 2 ? " now lets try something harder!" : " you are good to start playing!", message(d));
			d.findViewById(R.id.positiveButton).performClick();
		}
		// Confirming after the last practice game closes the screen.
		assertTrue(c.get().isFinishing());
	}

	@Test
	public void bonusRoundAfterFiveChallengeGamesThenBackToTheChallenge() throws Exception {
		// leaving practice by Exit (answered No) must not stop a later bonus round from ending
		Untangle u = game(2, 0).get();
		clickForDialog(u.findViewById(R.id.btn_exit)).findViewById(R.id.negativeButton).performClick();

		u = game(1, 0).get();
		// Five solved challenge games lead into the bonus round, game type 3.
		for (int g = 0; g < 5; g++) {
			assertEquals(1, Untangle.gameType);
			solve(Untangle.p1);
			u.findViewById(R.id.go_positiveButton).performClick();
		}
		assertEquals(3, Untangle.gameType);
		assertEquals("BONUS ROUND", text(u, R.id.tv_level));
		idleFor(0);
		String timer = text(u, R.id.tv_timer_bonus);
		// Which value shows depends on whether a tick ran before the text is read.
		assertTrue(timer, timer.equals("03:00") || timer.equals("02:59"));
		solve(Untangle.p1);
		// One solved bonus game scores 1200.
		assertEquals("POINTS : 1200", text(u, R.id.tv_bonus_points));

		Dialog before = ShadowDialog.getLatestDialog();
		// At 175 s the 3-minute round is still running, so no dialog has appeared.
		idleFor(175);
		assertSame(before, ShadowDialog.getLatestDialog());
		// At 185 s the round is over and its summary dialog shows.
		idleFor(10);
		Dialog end = ShadowDialog.getLatestDialog();
		assertTrue(end instanceof CustomDialogBonus);
		assertEquals(": 1200", text(end, R.id.tv_score_val));
		assertEquals(": 1", text(end, R.id.tv_games_played_val));
		end.findViewById(R.id.positiveButton).performClick();
		assertEquals(1, Untangle.gameType);
		// The challenge resumes at index 5, the first game of level 2.
		assertEquals(5, Untangle.mPlayerLevel);
		assertEquals("LEVEL 2", text(u, R.id.tv_level));
		assertEquals(View.VISIBLE, u.findViewById(R.id.sublevelLinearLayout).getVisibility());
	}

	@Test
	public void restartAndSolutionPutTheOrbsWhereTheyBelong() throws Exception {
		Untangle u = game(1, 0).get();
		GameLayout p = Untangle.p1;
		SurfaceHolder holder = p.getHolder();
		// Starting the surface by hand starts the thread that moves the orbs; the finally block
		// stops it.
		p.surfaceCreated(holder);
		try {
			List<Orb> orbs = orbs(p);
			Orb.Coordinates c0 = orbs.get(0).getCoordinates();
			int x0 = c0.getX(), y0 = c0.getY();
			drag(p, 0, x0 + 10, y0 + 10);
			u.findViewById(R.id.btn_restart).performClick();
			// Waits for up to 10 s for restart to put orb 0 back where it started.
			waitFor(() -> c0.getX() == x0 && c0.getY() == y0);
			assertEquals("0", text(u, R.id.tv_moves));

			drag(p, 0, x0 + 10, y0 + 10);
			// The menu key opens the drawer that holds the solution button.
			key(u, KeyEvent.KEYCODE_MENU);
			u.findViewById(R.id.btn_solution).performClick();
			waitFor(() -> Untangle.hasUsedSolution && Untangle.mGameState == Untangle.GAME_STATE_INPROGRESS);
			p.surfaceDestroyed(holder); // the thread ends after putting the player's layout back
			assertTrue(orbs.get(0).isHasReachedDestination());
			// After the solution, the dragged orb is back at the player's place and every other
			// orb is at its original position.
			assertEquals(x0 + 10, c0.getX());
			assertEquals(y0 + 10, c0.getY());
			for (Orb o : orbs.subList(1, orbs.size())) {
				assertEquals(o.getCoordinates().get_originalx(), o.getCoordinates().getX());
				assertEquals(o.getCoordinates().get_originaly(), o.getCoordinates().getY());
			}
		} finally {
			p.surfaceDestroyed(holder);
		}
	}

	@Test
	public void drawerAndKeysAskBeforeQuittingAndSwitchSound() throws Exception {
		// The saved challenge index is set before the game opens with index 2.
		PlayGame.nLastPlayedLevel = 3;
		Untangle u = game(1, 2).get();
		View drawer = u.findViewById(R.id.drawerButtonsLayout);
		key(u, KeyEvent.KEYCODE_BACK);
		Dialog d = ShadowDialog.getLatestDialog();
		// The back key's message has a leading space; the level button's message below does not.
		assertEquals(" are you sure you want to quit this game? ", message(d));
		d.findViewById(R.id.negativeButton).performClick();

		key(u, KeyEvent.KEYCODE_MENU);
		assertEquals(View.VISIBLE, drawer.getVisibility());
		u.findViewById(R.id.btn_audio).performClick();
		assertFalse(PlayGame.isSoundOn);
		// Switching the sound off also closes the drawer.
		assertEquals(View.GONE, drawer.getVisibility());

		key(u, KeyEvent.KEYCODE_MENU);
		d = clickForDialog(u.findViewById(R.id.btn_level));
		assertEquals("are you sure you want to quit this game? ", message(d));
		d.findViewById(R.id.negativeButton).performClick();
		assertFalse(u.isFinishing());

		key(u, KeyEvent.KEYCODE_MENU);
		d = clickForDialog(u.findViewById(R.id.btn_home));
		assertEquals(" are you sure you want to quit this game? ", message(d));
		d.findViewById(R.id.positiveButton).performClick();
		assertTrue(u.isFinishing());
		// Quitting home confirmed ends the screen with result code 4.
		assertEquals(4, shadowOf(u).getResultCode());
	}
}
