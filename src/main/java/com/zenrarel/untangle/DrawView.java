/*
 * Draws a thumbnail of one challenge graph from Global.nodesChallenge and nodesChallengeConnects,
 * scaled to the view's size, with the selection frame and then the lock overlay drawn on top.
 * setup picks the graph, and setSelectedGame and setLocked set the two states; each of the three
 * triggers a redraw. gameId is only stored for callers to read back. Until setup gives an index of
 * 0 or more, only the frame and lock are drawn.
 */
package com.zenrarel.untangle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * One of the five games of a level on IntermediateScreen: a small picture of the game's starting
 * graph, framed when selected and dimmed under a lock while it cannot be played.
 */
public class DrawView extends View {

	private int gameId = 0;
	private int game = -1;
	private boolean selectedGame = false;
	private boolean locked = false;
	private Drawable lock;

	private Paint pLine = new Paint();
	private Paint pDot = new Paint();
	private Paint pFrame = new Paint();
	private Paint pLock = new Paint();

	public DrawView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pLine.setColor(Color.argb(255, 0, 255, 242));
		pLine.setStrokeWidth(1);
		pLine.setAntiAlias(true);
		pDot.setColor(Color.WHITE);
		pDot.setAntiAlias(true);
		pFrame.setColor(Color.argb(255, 174, 255, 245));
		pFrame.setStyle(Paint.Style.STROKE);
		pFrame.setStrokeWidth(3);
		pLock.setColor(Color.argb(160, 0, 0, 0));
	}

	/** Shows the game with the given index into Global's challenge data. */
	public void setup(Context context, int game) {
		this.game = game;
		invalidate();
	}

	public void setGameId(int gameId) {
		this.gameId = gameId;
	}

	public int getGameId() {
		return gameId;
	}

	public void setSelectedGame(boolean selectedGame) {
		this.selectedGame = selectedGame;
		invalidate();
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
		if (locked && lock == null) {
			// The lock image is loaded once, on first lock, and kept; onDraw relies on it being
			// set whenever locked is true.
			lock = getResources().getDrawable(R.drawable.lock_small);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		if (game >= 0) {
			int[][] nodes = Global.nodesChallenge[game];
			int[][] connects = Global.nodesChallengeConnects[game];
			// Example: a 100-pixel-wide view gets a 10-pixel margin and dots of radius 100/28+1,
			// about 4.6.
			float pad = w / 10f;
			float radius = w / 28f + 1;
			// the grid is 20 units wide, the data keeps to 1 .. 18
			float sx = (w - 2 * pad) / 18f;
			float sy = (h - 2 * pad) / 18f;
			for (int i = 0; i < nodes.length; i++) {
				// Lines are drawn before any dot so that the dots cover the line ends.
				for (int j = 0; j < connects[i].length; j++) {
					int[] other = nodes[connects[i][j]];
					canvas.drawLine(pad + nodes[i][0] * sx, pad + nodes[i][1] * sy, pad + other[0] * sx, pad + other[1] * sy, pLine);
				}
			}
			for (int i = 0; i < nodes.length; i++) {
				canvas.drawCircle(pad + nodes[i][0] * sx, pad + nodes[i][1] * sy, radius, pDot);
			}
		}
		if (selectedGame) {
			// Inset by one pixel so that most of the 3-pixel stroke stays inside the view.
			canvas.drawRect(1, 1, w - 1, h - 1, pFrame);
		}
		if (locked) {
			canvas.drawRect(0, 0, w, h, pLock);
			// The lock is clamped to the view size on each axis and centred; for example, a
			// 40-pixel lock in a 100-pixel view spans 30 to 70.
			int lw = Math.min(lock.getIntrinsicWidth(), w);
			int lh = Math.min(lock.getIntrinsicHeight(), h);
			lock.setBounds((w - lw) / 2, (h - lh) / 2, (w + lw) / 2, (h + lh) / 2);
			lock.draw(canvas);
		}
	}
}
