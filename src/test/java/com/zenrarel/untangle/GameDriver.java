package com.zenrarel.untangle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Plays the game for the tests: screens opened as Android opens them, orbs dragged by touch. */
final class GameDriver {

	static final Instrumentation INSTRUMENTATION = ((ActivityThread) RuntimeEnvironment.getActivityThread())
			.getInstrumentation();

	/** Puts back the statics that outlive a test. */
	static void reset() {
		PlayGame.isInAppPurchased = false;
		PlayGame.isMusicOn = true;
		PlayGame.isSoundOn = true;
		PlayGame.nGameSoundCounter = 0;
		PlayGame.nLastPlayedLevel = 0;
		PlayGame.nLastPlayedLevelArcade = 0;
		PlayGame.nTotalArcadeScore = 0;
		PlayGame.nTotalChallengeScore = 0;
		Global.GAME_SOUND_BG = Global.GAME_SOUND_BG_SPACEOUT;
		Global.gamescreen_ad_visible_value = false;
	}

	/** Idles the main looper until cond holds, giving the app's timers and threads up to 10 s. */
	static void waitFor(BooleanSupplier cond) throws InterruptedException {
		assertTrue("timed out", Steps.waitFor(cond));
	}

	/** Clicks a button whose action runs after the app's 500 ms timer and waits for a new dialog. */
	static Dialog clickForDialog(View button) throws InterruptedException {
		Dialog before = ShadowDialog.getLatestDialog();
		button.performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != before);
		return ShadowDialog.getLatestDialog();
	}

	/** The message of one of the game's dialogs, checked to show whole once the dialog is laid out. */
	static String message(Dialog d) {
		shadowOf(Looper.getMainLooper()).idle();
		TextView m = (TextView) d.findViewById(R.id.message);
		assertTrue("message cut: " + m.getText(), m.getLayout().getHeight() <= m.getHeight() - m.getTotalPaddingTop() - m.getTotalPaddingBottom());
		return m.getText().toString();
	}

	/** Whether PlayGame's player for the sound of that name plays. */
	@SuppressWarnings("unchecked")
	static boolean playing(String sound) throws ReflectiveOperationException {
		Field f = PlayGame.class.getDeclaredField("mediaPlayers_");
		f.setAccessible(true);
		MediaPlayer player = ((Map<Integer, MediaPlayer>) f.get(null)).get(Global.gameSounds.get(sound));
		return player != null && player.isPlaying();
	}

	static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Clicks a button of `from` and sets up the activity it starts, pausing `from` as Android does. */
	static <T extends Activity> ActivityController<T> open(Activity from, View button, Class<T> type)
			throws InterruptedException {
		button.performClick();
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		INSTRUMENTATION.callActivityOnPause(from);
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** Back from a finished screen to the one below it. */
	static void back(ActivityController<?> finished, Activity below) {
		finished.pause().stop();
		INSTRUMENTATION.callActivityOnResume(below);
	}

	/** The game screen with the extras PlayGame and IntermediateScreen give it. */
	static ActivityController<Untangle> game(int gameType, int level) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Untangle.class);
		intent.putExtra("gameType", gameType);
		intent.putExtra("mPlayerLevel", level);
		return Robolectric.buildActivity(Untangle.class, intent).setup();
	}

	@SuppressWarnings("unchecked")
	static List<Orb> orbs(GameLayout p) {
		try {
			Field f = GameLayout.class.getDeclaredField("nodes");
			f.setAccessible(true);
			return (List<Orb>) f.get(p);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** GameLayout's own count: for each line, the lines crossing it (so each crossing counts twice). */
	static int crossings(GameLayout p) {
		try {
			Method m = GameLayout.class.getDeclaredMethod("checkForTotalIntersections");
			m.setAccessible(true);
			return (Integer) m.invoke(p);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static void touch(GameLayout p, int action, int x, int y) {
		MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
		p.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Drags orb i by its centre until its top left corner is at (x, y). */
	static void drag(GameLayout p, int i, int x, int y) {
		Orb.Coordinates c = orbs(p).get(i).getCoordinates();
		int hw = p.nodeWidth / 2, hh = p.nodeHeight / 2;
		touch(p, MotionEvent.ACTION_DOWN, c.getX() + hw, c.getY() + hh);
		for (int k = 0; k < p.modValue; k++) {
			touch(p, MotionEvent.ACTION_MOVE, x + hw, y + hh);
		}
		touch(p, MotionEvent.ACTION_UP, x + hw, y + hh);
		assertEquals(x, c.getX());
		assertEquals(y, c.getY());
	}

	/**
	 * Solves the graph on screen: orbs 1.. are put on their solved places as a drag leaves them,
	 * then orb 0 (which a touch always picks first) is dragged to its place. All places move one
	 * pixel right and down, which keeps every crossing as it is, so that an orb solved at the
	 * very edge can still be dropped there.
	 */
	static void solve(GameLayout p) {
		List<Orb> orbs = orbs(p);
		for (int i = orbs.size() - 1; i > 0; i--) {
			Orb.Coordinates c = orbs.get(i).getCoordinates();
			c.setX(c.get_solvedx() + 1);
			c.setY(c.get_solvedy() + 1);
		}
		Orb.Coordinates c = orbs.get(0).getCoordinates();
		drag(p, 0, c.get_solvedx() + 1, c.get_solvedy() + 1);
	}
}
