package com.zenrarel.untangle;

import static com.zenrarel.untangle.GameDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The rules the game rests on: GameLayout's crossing count, the score, the level data. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp")
public class GameRulesTest {

	@Before
	public void setUp() {
		reset();
		Untangle.gameType = 1;
		Untangle.mPlayerLevel = 0;
	}

	/** GameLayout's count for orbs at the given places joined by the given pairs of orbs. */
	private static int crossings(GameLayout p, int[][] places, int... lines) {
		List<Orb> orbs = orbs(p);
		orbs.clear();
		for (int[] xy : places) {
			Orb o = new Orb();
			o.getCoordinates().setX(xy[0]);
			o.getCoordinates().setY(xy[1]);
			o.setConnectedNodes(new ArrayList<Integer>());
			orbs.add(o);
		}
		for (int i = 0; i < lines.length; i += 2) {
			orbs.get(lines[i]).getConnectedNodes().add(lines[i + 1]);
		}
		return GameDriver.crossings(p);
	}

	@Test
	public void crossingCountFollowsGameLayoutsRule() {
		GameLayout p = new GameLayout(RuntimeEnvironment.getApplication(), 320, 480, 6);
		int[][] square = { { 0, 0 }, { 100, 100 }, { 0, 100 }, { 100, 0 } };
		// the diagonals cross once, counted from each line
		assertEquals(2, crossings(p, square, 0, 1, 2, 3));
		// lines that meet at an orb, and opposite sides, do not
		assertEquals(0, crossings(p, square, 0, 1, 0, 2, 0, 3));
		assertEquals(0, crossings(p, square, 0, 2, 1, 3));
		// a line that ends on another line counts
		assertEquals(2, crossings(p, new int[][] { { 0, 0 }, { 100, 0 }, { 50, 0 }, { 50, 100 } }, 0, 1, 2, 3));
		// overlapping lines on one straight are not counted
		assertEquals(0, crossings(p, new int[][] { { 0, 0 }, { 100, 0 }, { 50, 0 }, { 150, 0 } }, 0, 1, 2, 3));
		// three lines crossing one: 3 from it, 1 from each of them
		int[][] comb = { { 0, 50 }, { 300, 50 }, { 50, 0 }, { 50, 100 }, { 150, 0 }, { 150, 100 }, { 250, 0 }, { 250, 100 } };
		assertEquals(6, crossings(p, comb, 0, 1, 2, 3, 4, 5, 6, 7));
	}

	/** The score an arcade game shows after the given seconds and moves. */
	private static long score(Untangle u, int seconds, int moves, boolean usedSolution) {
		Untangle.restartTimer();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(seconds * 1000 + 500));
		Untangle.mPlayerMoves = moves;
		Untangle.hasUsedSolution = usedSolution;
		Untangle.startAnotherOrQuit();
		return Long.parseLong(text(u, R.id.go_tv_score_val).substring(2));
	}

	@Test
	public void scoreIsPerGameWithBonusesForTimeAndMoves() {
		Untangle u = game(0, 4).get();
		// game 5: 500, plus 250 each for time and moves, which fade in steps of 3 s and 3 moves
		assertEquals(1000, score(u, 5, 5, false));
		assertEquals(683, score(u, 6, 6, false));
		assertEquals(567, score(u, 9, 9, false));
		assertEquals(841, score(u, 2, 6, false));
		// the solution forfeits both bonuses
		assertEquals(500, score(u, 1, 1, true));
		assertEquals(": " + (1000 + 683 + 567 + 841 + 500), text(u, R.id.go_tv_total_score_val));
	}

	@Test
	public void levelDataMakesSolvableGames() {
		assertEquals(50, Global.nodesChallenge.length);
		assertEquals(50, Global.nodesSolvedChallenge.length);
		assertEquals(50, Global.nodesChallengeConnects.length);
		assertTrue(Global.nodesDemo[0].length >= 4 && Global.nodesDemo[1].length >= 4);
		assertTrue(Global.nodesArcadeIntersections.length >= 16);
		GameLayout p = new GameLayout(RuntimeEnvironment.getApplication(), 320, 480, 6);
		for (int g = 0; g < 50; g++) {
			Untangle.mPlayerLevel = g;
			p.setup(0);
			List<Orb> orbs = orbs(p);
			int n = Global.nodesChallengeConnects[g].length;
			assertEquals("game " + g, n, orbs.size());
			assertTrue("game " + g + " starts without crossings", GameDriver.crossings(p) > 0);
			Set<String> start = new HashSet<String>(), solved = new HashSet<String>();
			boolean[] joined = new boolean[n];
			for (int i = 0; i < n; i++) {
				Orb.Coordinates c = orbs.get(i).getCoordinates();
				start.add(c.getX() + "," + c.getY());
				c.setX(c.get_solvedx());
				c.setY(c.get_solvedy());
				solved.add(c.getX() + "," + c.getY());
				for (int j : Global.nodesChallengeConnects[g][i]) {
					joined[i] = joined[j] = true;
				}
			}
			assertEquals("game " + g + " solved", 0, GameDriver.crossings(p));
			assertEquals("game " + g + " orbs share a start place", n, start.size());
			assertEquals("game " + g + " orbs share a solved place", n, solved.size());
			for (int i = 0; i < n; i++) {
				assertTrue("game " + g + " orb " + i + " has no line", joined[i]);
			}
		}
	}
}
