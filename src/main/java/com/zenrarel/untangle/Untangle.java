/*
 * Runs one play session of an untangling game in one of four modes (arcade, challenge, practice or
 * bonus), chosen by the gameType intent extra. Most state lives in static fields, partly shared
 * with PlayGame and Global, so the static methods here can reach views and counters without an
 * instance. onCreate wires the heads-up display and the drawer buttons, calls the p1 constructor
 * and starts the chronometer. When a round ends, startAnotherOrQuit scores it and updates totals
 * and stored bests, then either sets up the next bonus round or shows an overlay whose buttons
 * advance the level, start a bonus round or finish with result 4. Lifecycle methods pause and
 * resume the chronometer, the bonus countdown, music and the ad banner, and save progress to the
 * PlayGame preferences; every static helper depends on mContext and the views that onCreate
 * assigns.
 */
package com.zenrarel.untangle;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrarel.library.AdLibrary;
import com.zenrarel.untangle.inapp.BillingService;
import com.zenrarel.untangle.inapp.Consts;
import com.zenrarel.untangle.inapp.InAppBilling;
import com.zenrarel.untangle.inapp.PurchaseDatabase;
import com.flurry.android.FlurryAgent;
import com.heyzap.sdk.HeyzapLib;

import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Views, counters and flags are static so the static helpers below can reach them without an
 * instance; they always refer to the most recently created activity, which onCreate stores in
 * mContext.
 */
public class Untangle extends Activity {

	/**
	 * In arcade mode the count passed to p1.setup is the game index divided by
	 * PLAYER_LEVEL_STEPS_ARCADE plus this value, so indices 0 to 2 pass 4 and indices 3 to 5 pass
	 * 5.
	 */
	public static final int GAME_INITIAL_BALL_COUNT_ARCADE = 4;
	/**
	 * Bonus rounds start at this count and add one every PLAYER_LEVEL_STEPS_BONUS rounds, so bonus
	 * rounds 0 to 3 pass 5 and rounds 4 to 7 pass 6.
	 */
	public static final int GAME_INITIAL_BALL_COUNT_BONUS = 5;

	/**
	 * mPlayerLevel is a zero-based index. In challenge mode each run of this many indices forms
	 * one displayed level, so index 7 shows LEVEL 2 with sub-level remainder 2 and the first three
	 * markers lit.
	 */
	public static final int PLAYER_LEVEL_STEPS_CHALLENGE = 5; // 5 levels
																	// in a row.
	public static final int PLAYER_LEVEL_STEPS_BONUS = 4;
	/**
	 * Besides setting arcade counts, this is the divisor inside both exponents of the score
	 * formula in startAnotherOrQuit. It is also the divisor for the counts passed from onCreate,
	 * practice mode and the bonus-summary button.
	 */
	public static final int PLAYER_LEVEL_STEPS_ARCADE = 3; // 3 levels in a
																// row
	public static final int GAME_STATE_BREAKING = 1;
	public static final int GAME_STATE_INPROGRESS = 2;
	public static final int GAME_STATE_PAUSED = 3;
	public static final int GAME_STATE_RESTART = 4;
	public static final int GAME_STATE_HINT = 5;
	/**
	 * <li>0 - Not Started</li>
	 * <li>1 - Breaking</li>
	 * <li>2 - In Progress</li>
	 * <li>3 - Paused</li>
	 * <li>4 - Restart</li>
	 * <li>5 - Hint</li>
	 * <li>6 - Over</li>
	 * */
	public static int mGameState = 0;
	public static final int GAME_STATE_NOTSTARTED = 0;
	public static final int GAME_STATE_OVER = 6;
	// statics
	public static int mPlayerLevel = 0;
	public static int mPlayerBonusLevel = 0;
	public static int mPlayerMoves = 0;
	// 0 - arcade, 1 - challenge, 2 - practice, 3 - bonus
	public static int gameType = 0;
	public static long lastBonusScore = 0L;
	public static int gamesCount = 0;

	/**
	 * The next-level button on the game-over overlay starts a bonus round whenever gamesCount is a
	 * multiple of this value, zero included.
	 */
	public static int bonusSteps = 5;
	/**
	 * Bonus countdown length in milliseconds (3 * 60000, three minutes). nTimerBonusCurrent is
	 * overwritten on every tick so a countdown cancelled in onPause can restart with the time that
	 * was left.
	 */
	static long nTimerBonus = 3 * 60000;
	static long nTimerBonusCurrent = nTimerBonus;
	public static long bonusScore = 0L;
	public static int bonusGamesPlayed = 0;

	/**
	 * Set true when the arcade or challenge game-over overlay appears, and cleared by the overlay
	 * buttons and by startQuitting.
	 */
	static boolean canPlayDisturbance = false;
	/**
	 * Once true, a finished arcade or challenge round earns only 100 times (index + 1), with no
	 * time or move bonus. The solution button sets it.
	 */
	public static boolean hasUsedSolution = false;

	/**
	 * Stops a second summary from opening. The bonus exit button sets it before its 500 ms delay,
	 * so a countdown that reaches zero within that window skips startQuittingBonus.
	 */
	private static boolean hasStartedQuittingBonus = false;

	// end statics

	private Boolean mBtnDrawerOpen = false;

	// in app
	private BillingService mBillingService;
	private PurchaseDatabase mPurchaseDatabase;

	// ads
	View adBannerView;

	private ImageButton btnUpgradeNow;

	/**
	 * Restores the display after a p1.setup call. It shows the move counter, shows the best-value
	 * widgets for any mode other than arcade, practice or bonus, refreshes the texts, re-enables
	 * restart and restarts the chronometer.
	 */
	private Runnable returnRes = new Runnable() {
		public void run() {
			tvMoves.setVisibility(View.VISIBLE);
			if (gameType != 0 && gameType != 2
					&& gameType != 3) {
				imgMovesBest.setVisibility(View.VISIBLE);
				imgTimeBest.setVisibility(View.VISIBLE);
				tvMovesBest.setVisibility(View.VISIBLE);
				tvTimeBest.setVisibility(View.VISIBLE);
			}
			updateMovesAndLevel();
			mBtnRestart.setEnabled(true);
			startTimer();
		}
	};

	private LinearLayout llDrawerButtonsLayout;
	static ImageButton mBtnDrawer;
	private ImageButton mBtnHome;
	private ImageButton mBtnScores;
	private ImageButton mBtnSettings;
	private ImageButton mBtnLevel;
	private ImageButton mBtnSolution;
	private ImageButton mBtnAudio;
	private ImageButton mBtnInfo;
	private ImageButton mBtnHelp;

	static GameLayout p1;
	ProgressBar progress_small0;
	static LinearLayout llDrawerLayout;
	/**
	 * Bonus countdown, replaced by each setupTimer call and cancelled when the bonus ends or the
	 * activity pauses.
	 */
	private static CountDownTimer cdtBonus;
	static Chronometer mChronometer;
	/**
	 * Milliseconds shown on the chronometer when pauseTimer last ran; resumeTimer moves the base
	 * forward by the paused gap using this value.
	 */
	static long elapsedMillis;
	private static LinearLayout timerLinearLayout;

	private static TextView tv_buy_full1, tv_buy_full2, tv_buy_full3,
			tv_buy_full4, tv_buy_full5, tv_buy_full6, tv_moregames;
	private static ImageButton btnBuyNow, btnNotNow;
	private static ImageView imgMovesBest, imgTimeBest;
	static TextView tvMovesBest, tvTimeBest;
	private static TextView tvMoves;
	static TextView tvLevel;
	private static TextView tvTimer;
	private static ImageView img_sl1;
	private static ImageView img_sl2;
	private static ImageView img_sl3;
	private static ImageView img_sl4;
	private static ImageView img_sl5;
	private SharedPreferences.Editor mEditor_;
	private SharedPreferences mPrefs_;
	private static SharedPreferences.Editor smEditor_;
	private static SharedPreferences smPrefs_;
	private static Untangle mContext;
	static ImageButton mBtnExit;
	static ImageButton mBtnRestart;
	private static View promo;
	static LinearLayout sublevelLinearLayout;
	public static LinearLayout layout_ad_top;
	public static LinearLayout layout_ad;
	private static View alert_challenge_over;
	static View alert_game_over;
	private ImageView img_alpha_sheet;
	/**
	 * State that onPause replaced with PAUSED, put back by onResume.
	 */
	private int mGameStateLast;
	static TextView tvBonusPoints, tvBonusRound;
	/**
	 * Music setting captured at onCreate and at each onPause. onResume compares it with
	 * PlayGame.isMusicOn to notice a change made while the activity was in the background.
	 */
	private boolean tempIsMusicOn;

	// start - receipt of challenge over
	private static String strTotalScore_co, strScore_co, strTimeTaken_co,
			strMessage_co;
	private static String strTotalScore_go, strLevel_go, strScore_go,
			strTimeTaken_go, strMoves_go, strMessage_go;
	private static Boolean isNextLevel_go, isHighScore_go;
	private static int nextLevelImage_go;

	private static ImageButton btnShare_co;
	private static ImageButton btnScores_co;
	private static ImageButton btnExit_co;

	private static ImageButton btnShare_go;
	private static ImageButton btnNext_go;
	private static ImageButton btnExit_go;
	/**
	 * Next-level banners indexed by completed displayed level minus one: finishing index 4 (end of
	 * LEVEL 1) gives 5 / 5 - 1 = 0, and index 44 gives 8, the last entry. The index-49 case is
	 * filtered out before this lookup.
	 */
	private static int[] nextLevelImages = { R.drawable.next_l2,
			R.drawable.next_l3, R.drawable.next_l4, R.drawable.next_l5,
			R.drawable.next_l6, R.drawable.next_l7, R.drawable.next_l8,
			R.drawable.next_l9, R.drawable.next_l10 };
	/**
	 * Stored best score, time and moves for the current challenge level and sub-level, loaded by
	 * readScoresFromSQLite. archScore decides both the high-score badge and whether
	 * saveScoresInSQLite overwrites the stored row.
	 */
	static int archScore = 0;
	static String archBestTime = "";
	static String archMoves = "";
	/**
	 * True when no stored row exists for the current level and sub-level. It gates the
	 * level-complete analytics events and hides the best-value texts.
	 */
	static boolean isFirstPlay = false;

	/**
	 * Starts a fresh one-second countdown of the given length and renders it as minutes and
	 * seconds, turning red at 30 seconds or less. Example: 95000 ms left gives 95 seconds, which
	 * is 1 minute with remainder 35 and shows as 01:35; 8 seconds left shows 00:08.
	 */
	static void setupTimer(long nTimerBonus_) {
		tvTimer.setVisibility(View.VISIBLE);
		cdtBonus = new CountDownTimer(nTimerBonus_, 1000) {

			public void onTick(long millisUntilFinished) {
				// Stored on every tick so that onPause can cancel the countdown and onResume can
				// rebuild it with the remaining time.
				nTimerBonusCurrent = millisUntilFinished;
				long seconds = millisUntilFinished / 1000;
				if (seconds <= 30) {
					tvTimer.setTextColor(Color.RED);
				} else {
					tvTimer.setTextColor(Color.WHITE);
				}
				tvTimer.setText("0" + String.valueOf(seconds / 60) + ":"
						+ ((seconds % 60) < 10 ? "0" : "")
						+ String.valueOf((seconds % 60)));

			}

			// When time runs out the summary opens, unless the exit button has already begun
			// quitting.
			public void onFinish() {
				tvTimer.setText("00:00");
				if (!hasStartedQuittingBonus) {
					startQuittingBonus();
				}
			}
		}.start();
	}

	/**
	 * Only request code 6 is handled. The promo overlay is hidden and, if the purchase flag is now
	 * set, p1.setup gets index / 3 + 4, for example 7 for index 9.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 6) {
			promo.setVisibility(View.INVISIBLE);
			if (PlayGame.isInAppPurchased) {
				p1.setup((mPlayerLevel / PLAYER_LEVEL_STEPS_ARCADE) + 4);
			}
		}
	}

	// Every bonusSteps challenge games a bonus round; startQuittingBonus() returns to the challenge.
	static void startBonusRound() {
		// Switches to bonus mode. It resets bonus score, games played, bonus level and the quit
		// guard, swaps the background loop for the bonus track, and hides sub-level markers,
		// restart, drawer, best values and chronometer. It then shows points and the exit button,
		// starts the three-minute countdown and calls p1.setup with the bonus start count.
		gameType = 3;
		// Cleared so that this round's countdown can open the summary when it expires.
		hasStartedQuittingBonus = false;
		bonusScore = 0L;
		bonusGamesPlayed = 0;
		mPlayerBonusLevel = 0;
		PlayGame.pauseSound(Global.gameSounds.get(Global.GAME_SOUND_BG));
		if (PlayGame.isSoundOn) {
			PlayGame.playSound(Global.gameSounds.get(Global.GAME_SOUND_BG_BONUS), true);
		}
		tvBonusPoints.setText("POINTS : " + String.valueOf(bonusScore));
		tvBonusPoints.setVisibility(View.VISIBLE);
		sublevelLinearLayout.setVisibility(View.INVISIBLE);
		mBtnRestart.setVisibility(View.INVISIBLE);
		mBtnExit.setVisibility(View.VISIBLE);
		mBtnDrawer.setVisibility(View.INVISIBLE);
		llDrawerLayout.setVisibility(View.INVISIBLE);
		tvMovesBest.setVisibility(View.INVISIBLE);
		tvTimeBest.setVisibility(View.INVISIBLE);
		mChronometer.setVisibility(View.INVISIBLE);
		tvLevel.setBackgroundResource(R.drawable.bonus_level_base_gf);
		setupTimer(nTimerBonus);
		p1.setup(GAME_INITIAL_BALL_COUNT_BONUS);
	}

	/**
	 * Ends a bonus round. It adds bonusScore to the total, daily, weekly and monthly challenge
	 * scores, marks the challenge score for upload, cancels the countdown and shows a summary with
	 * the points and rounds played; only its button returns the player to challenge mode.
	 */
	protected static void startQuittingBonus() {
		// Cleared on entry so the next bonus round can quit normally.
		hasStartedQuittingBonus = false;
		PlayGame.nTotalChallengeScore = PlayGame.nTotalChallengeScore
				+ bonusScore;
		PlayGame.nDailyChallengeScore = PlayGame.nDailyChallengeScore
				+ bonusScore;
		PlayGame.nWeeklyChallengeScore = PlayGame.nWeeklyChallengeScore
				+ bonusScore;
		PlayGame.nMonthlyChallengeScore = PlayGame.nMonthlyChallengeScore
				+ bonusScore;
		// Saved with the other progress fields by staticWriteToPrefs and writeToPrefs.
		PlayGame.shouldUploadFirstChallenge = true;
		cdtBonus.cancel();
		// open popup and tell user he has scored; continue with the challenge
		// afterwards.
		CustomDialogBonus.Builder customBuilder = new CustomDialogBonus.Builder(
				mContext);
		customBuilder
				.setDisplayStrings(String.valueOf(bonusScore),
						String.valueOf(bonusGamesPlayed))
				.setPositiveButton(R.drawable.btn_next,R.drawable.btn_next_sel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								PlayGame.pauseSound(Global.gameSounds
										.get(Global.GAME_SOUND_BG_BONUS));
								if (PlayGame.isSoundOn) {
									PlayGame.playSound(
											Global.gameSounds
													.get(Global.GAME_SOUND_BG),
											true);
								}
								// Back in challenge mode, the view changes below undo what
								// startBonusRound hid. The drawer background follows the same
								// bottom-ad rule that onCreate applies.
								gameType = 1;
								tvBonusPoints.setVisibility(View.INVISIBLE);
								sublevelLinearLayout
										.setVisibility(View.VISIBLE);
								mBtnRestart.setVisibility(View.VISIBLE);
								mBtnExit.setVisibility(View.INVISIBLE);
								mBtnDrawer.setVisibility(View.VISIBLE);
								llDrawerLayout.setVisibility(View.VISIBLE);
								if (Global.APP_TYPE == 0
										&& Global.gamescreen_ad_visible_value) {

									// because there is an ad at the bottom...
									llDrawerLayout
											.setBackgroundResource(R.drawable.drawer_dn_50px);

								} else {
									llDrawerLayout
											.setBackgroundResource(R.drawable.drawer_dn);
								}
								tvMovesBest.setVisibility(View.VISIBLE);
								tvTimeBest.setVisibility(View.VISIBLE);
								mChronometer.setVisibility(View.VISIBLE);
								tvLevel.setBackgroundResource(R.drawable.level_base_gf);
								tvTimer.setVisibility(View.INVISIBLE);
								// restart everything...
								restartTimer();
								mPlayerMoves = 0;
								updateMovesAndLevel();
								// Capped at 20 in this path; for example, index 9 gives 9 / 3 + 4
								// = 7 and index 60 gives 24, which becomes 20.
								int nodeCount = (mPlayerLevel /PLAYER_LEVEL_STEPS_ARCADE) + 4;
								if (nodeCount > 20) nodeCount = 20;
								p1.setup(nodeCount);
								PlayGame.playSound(	Global.gameSounds.get(Global.GAME_SOUND_ALERTBUTTON), false);
								dialog.dismiss();
							}
						});

		Dialog dialog = customBuilder.create();
		// The summary is not cancelable, so the player can leave it only through the button that
		// restores challenge state.
		dialog.setCancelable(false);
		PlayGame.playSound(
				Global.gameSounds.get(Global.GAME_SOUND_BONUSOVER), false);
		dialog.show();

	}

	/**
	 * Detaches the chronometer if it is attached, then resets its base to now, starts it and
	 * attaches it to the timer layout. Detaching first stops addView from throwing because the
	 * view already has a parent; any failure is ignored.
	 */
	public static void startTimer() {
		try {
			timerLinearLayout.removeView(mChronometer);
		} catch (Exception e) {
		}
		try {
			mChronometer.setBase(SystemClock.elapsedRealtime());
			mChronometer.start();
			timerLinearLayout.addView(mChronometer);
		} catch (Exception e) {
		}
	}

	/**
	 * Zeroes and restarts the display without touching the layout, so startTimer must have
	 * attached the chronometer at least once.
	 */
	public static void restartTimer() {
		mChronometer.setBase(SystemClock.elapsedRealtime());
		mChronometer.start();
	}

	/**
	 * Returns the displayed text, normally MM:SS. startAnotherOrQuit parses it to seconds, and
	 * saveScoresInSQLite stores it as the best time.
	 */
	public static String getChronometerTime() {
		return mChronometer.getText().toString();
	}

	/**
	 * Covers the game screen with the upgrade overlay and styles its texts. Buy Now opens
	 * Global.pro_url_value in a viewer, and Not Now finishes with result 4. All views are found
	 * through mContext, so onCreate must have set it first.
	 */
	public static void setupPromo() {
		promo.setVisibility(View.VISIBLE);
		// The empty click handler absorbs taps so they do not reach the views underneath the
		// overlay.
		promo.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// do nothing
			}
		});
		tv_buy_full1 = (TextView) mContext.findViewById(R.id.tv_buy_full1);
		tv_buy_full1.setTypeface(PlayGame.termFont);
		tv_buy_full1.setTextSize(14);
		tv_buy_full1.setTextColor(Color.argb(255, 0, 145, 160));

		tv_buy_full2 = (TextView) mContext.findViewById(R.id.tv_buy_full2);
		tv_buy_full2.setTypeface(PlayGame.termFont);
		tv_buy_full2.setTextSize(14);
		tv_buy_full2.setTextColor(Color.argb(255, 255, 44, 75));

		tv_buy_full3 = (TextView) mContext.findViewById(R.id.tv_buy_full3);
		tv_buy_full3.setTypeface(PlayGame.termFont);
		tv_buy_full3.setTextSize(14);
		tv_buy_full3.setTextColor(Color.argb(255, 0, 145, 160));

		tv_buy_full4 = (TextView) mContext.findViewById(R.id.tv_buy_full4);
		tv_buy_full4.setTypeface(PlayGame.termFont);
		tv_buy_full4.setTextSize(14);
		tv_buy_full4.setTextColor(Color.argb(255, 0, 145, 160));

		tv_buy_full5 = (TextView) mContext.findViewById(R.id.tv_buy_full5);
		tv_buy_full5.setTypeface(PlayGame.termFont);
		tv_buy_full5.setTextSize(14);
		tv_buy_full5.setTextColor(Color.argb(255, 0, 145, 160));

		tv_buy_full6 = (TextView) mContext.findViewById(R.id.tv_buy_full6);
		tv_buy_full6.setTypeface(PlayGame.termFont);
		tv_buy_full6.setTextSize(14);
		tv_buy_full6.setTextColor(Color.argb(255, 255, 44, 75));

		tv_moregames = (TextView) mContext.findViewById(R.id.tv_moregames);
		tv_moregames.setTypeface(PlayGame.termFont);
		tv_moregames.setTextSize(10);
		tv_moregames.setTextColor(Color.argb(255, 255, 255, 255));

		btnBuyNow = (ImageButton) mContext.findViewById(R.id.btn_buynow);
		btnBuyNow.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				FlurryAgent.onEvent("PROMO - Buy Now", null);
				if (Global.BUILD_FOR_X == 1) {
					String url = Global.pro_url_value;
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					mContext.startActivity(i);

				} else {
					Intent updateIntent = new Intent(
							Intent.ACTION_VIEW,
							Uri.parse(Global.pro_url_value));
					mContext.startActivity(updateIntent);
				}
			}
		});
		// Swaps the pressed and normal images and returns false so the click listener still fires;
		// every image button in this class uses the same pattern.
		btnBuyNow.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(final View view, final MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btnBuyNow.setImageResource(R.drawable.btn_buynow_sel);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					btnBuyNow.setImageResource(R.drawable.btn_buynow);
				}
				return false;
			}
		});
		btnNotNow = (ImageButton) mContext.findViewById(R.id.btn_promonotnow);
		btnNotNow.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				FlurryAgent.onEvent("Promo - Not Now", null);
				promo.setVisibility(View.INVISIBLE);
				Intent intentDone = new Intent();
				mContext.setResult(4, intentDone);
				mContext.finish();

			}
		});
		btnNotNow.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(final View view, final MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btnNotNow.setImageResource(R.drawable.btn_promonotnow_sel);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					btnNotNow.setImageResource(R.drawable.btn_promonotnow);
				}
				return false;
			}
		});

		// Fades the overlay in from half opacity over 500 ms.
		Animation promoAnimation = new AlphaAnimation(0.5f, 1.0f);
		promoAnimation.setDuration(500);
		promo.startAnimation(promoAnimation);

	}

	/**
	 * Runs when a round ends. It stops the chronometer, turns its text into seconds and computes a
	 * score by mode, adding it to the matching totals. It then sets up the next bonus round at
	 * once, shows the final challenge overlay after index 49, or shows the game-over overlay for
	 * arcade and challenge. Practice only shows a dialog.
	 */
	public static void startAnotherOrQuit() {
		mChronometer.stop();
		String currTime_ = getChronometerTime();

		// Two parts are minutes and seconds, so 02:15 becomes 2 * 60 + 15 = 135. One part is taken
		// as seconds, and any other shape leaves 0.
		String[] arrCurrTime_ = currTime_.split(":");
		int nCurrTimeSecs_ = 0;
		if (arrCurrTime_.length == 2) {
			nCurrTimeSecs_ = Integer.valueOf(arrCurrTime_[0]) * 60 // convert
																	// minutes
																	// to secs.
					+ Integer.valueOf(arrCurrTime_[1]);
		} else if (arrCurrTime_.length == 1) {
			nCurrTimeSecs_ = Integer.valueOf(arrCurrTime_[0]);
		}
		String strLevel_ = "", strMessage_ = "", strTotalScore_ = "";
		long nGameScore_ = 0;
		Boolean isNextLevel_ = false, isHighScore_ = false;
		int nextLevelImg_ = -1; // -1 says no img.
		// Practice: on the last entry of Global.nodesDemo a dialog closes the activity. Earlier
		// entries advance mPlayerLevel, save prefs, reset the chronometer and call p1.setup with
		// index / 3 + 4.
		if (gameType == 2) {
			mGameState = GAME_STATE_NOTSTARTED;
			if (mPlayerLevel == (Global.nodesDemo.length - 1)) {
				// tell player he is good to start playing...
				CustomDialog.Builder customBuilder = new CustomDialog.Builder(
						mContext);
				customBuilder
						.setTitle("Space Out")
						.setMessage(" you are good to start playing!")
						.setPositiveButton(R.drawable.btn_ok,R.drawable.btn_ok_sel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										mContext.finish();
										PlayGame.playSound(
												Global.gameSounds
														.get(Global.GAME_SOUND_ALERTBUTTON),
												false);
										mContext.finish();
										dialog.dismiss();
									}
								});
				Dialog dialog = customBuilder.create();
				dialog.setCancelable(false);
				PlayGame.playSound(
						Global.gameSounds.get(Global.GAME_SOUND_POPUP), false);
				dialog.show();

			} else {
				// tell the user to step up practice levels...
				CustomDialog.Builder customBuilder = new CustomDialog.Builder(
						mContext);
				customBuilder
						.setTitle("Space Out")
						.setMessage(" now lets try something harder!")
						.setPositiveButton(R.drawable.btn_ok,R.drawable.btn_ok_sel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										PlayGame.playSound(
												Global.gameSounds
														.get(Global.GAME_SOUND_ALERTBUTTON),
												false);
										mPlayerMoves = 0;
										updateMoves();
										mPlayerLevel++;

										staticWriteToPrefs();

										restartTimer();
										p1.setup((mPlayerLevel /PLAYER_LEVEL_STEPS_ARCADE) + 4);
										dialog.dismiss();
									}
								});

				Dialog dialog = customBuilder.create();
				dialog.setCancelable(false);
				PlayGame.playSound(
						Global.gameSounds.get(Global.GAME_SOUND_POPUP), false);
				dialog.show();

			}
		} else if (gameType == 1) {
			// Challenge scoring. The title uses the displayed level, and the overlay gets a
			// next-level banner when this index is the last sub-level of any displayed level
			// except the final one.
			strLevel_ = "LEVEL "
					+ String.valueOf((mPlayerLevel /PLAYER_LEVEL_STEPS_CHALLENGE) + 1);
			// Example: index 9 gives (9 + 1) % 5 == 0, so the message reads LEVEL 2 COMPLETED! UP
			// NEXT and the banner index is 10 / 5 - 1 = 1.
			if ((mPlayerLevel + 1) % PLAYER_LEVEL_STEPS_CHALLENGE == 0 && mPlayerLevel != 49) {
				strMessage_ = "LEVEL "
						+ String.valueOf((mPlayerLevel /PLAYER_LEVEL_STEPS_CHALLENGE) + 1)
						+ " COMPLETED! UP NEXT";
				isNextLevel_ = true;
				nextLevelImg_ = nextLevelImages[((mPlayerLevel + 1) /PLAYER_LEVEL_STEPS_CHALLENGE) - 1];
			}

			long x = (mPlayerMoves) * nCurrTimeSecs_;
			if ((mPlayerMoves) * nCurrTimeSecs_ == 0) {
			}
			// Time and moves count only above 3; lower values clamp to 0, which leaves both bonus
			// terms at full weight.
			long tdiff = nCurrTimeSecs_ - 3; // make easy numbers minimum...
			long ndiff = mPlayerMoves - 3;
			if (tdiff < 0)
				tdiff = 0;
			if (ndiff < 0)
				ndiff = 0;
			// Score is 100(i+1) + 50(i+1)e^(-tdiff/3) + 50(i+1)e^(-ndiff/3), with long division
			// inside the exponent. Example: i = 0, 10 seconds and 5 moves give tdiff 7 and ndiff
			// 2, so the exponents are -2 and 0. That is 100 + 6.77 + 50 = 156.77, truncated to
			// 156.
			if (!hasUsedSolution) { // don't give extra points for time and
									// moves if hasUsedSolution...
				nGameScore_ = (long) (100 * (mPlayerLevel + 1)
						+ 50 * (mPlayerLevel + 1) * Math.exp(-tdiff
								/ PLAYER_LEVEL_STEPS_ARCADE)
						+ 50 * (mPlayerLevel + 1) * Math.exp(-ndiff
								/ PLAYER_LEVEL_STEPS_ARCADE));
			} else {
				nGameScore_ = (long) (100) * (long) (mPlayerLevel + 1);
			}

			// Compared with the stored best that updateMovesAndLevel loaded before the round
			// started.
			if (nGameScore_ > archScore) {
				isHighScore_ = true;
			}
			// All four challenge tallies grow together; the total also feeds the overlay text
			// below.
			PlayGame.nTotalChallengeScore = PlayGame.nTotalChallengeScore
					+ nGameScore_;
			PlayGame.nDailyChallengeScore = PlayGame.nDailyChallengeScore
					+ nGameScore_;
			PlayGame.nWeeklyChallengeScore = PlayGame.nWeeklyChallengeScore
					+ nGameScore_;
			PlayGame.nMonthlyChallengeScore = PlayGame.nMonthlyChallengeScore
					+ nGameScore_;
			strTotalScore_ = String.valueOf(PlayGame.nTotalChallengeScore);
			PlayGame.shouldUploadFirstChallenge = true;
			// save in sqlite
			saveScoresInSQLite(nGameScore_);
		} else if (gameType == 0) {
			// Arcade uses the same formula and the same hasUsedSolution rule but adds to the
			// arcade tallies, and it has no stored per-level bests.
			strLevel_ = "GAME " + String.valueOf(mPlayerLevel + 1);
			strMessage_ = "SUCCESSFUL COMPLETION";
			long x = (mPlayerMoves) * nCurrTimeSecs_;
			if ((mPlayerMoves) * nCurrTimeSecs_ == 0) {
			}
			long tdiff = nCurrTimeSecs_ - 3; // make easy numbers minimum...
			long ndiff = mPlayerMoves - 3;
			if (tdiff < 0)
				tdiff = 0;
			if (ndiff < 0)
				ndiff = 0;
			if (!hasUsedSolution) { // don't give extra points for time and moves...
				nGameScore_ = (long) (100 * (mPlayerLevel + 1)
						+ 50 * (mPlayerLevel + 1) * Math.exp(-tdiff
								/ PLAYER_LEVEL_STEPS_ARCADE)
						+ 50 * (mPlayerLevel + 1) * Math.exp(-ndiff
								/ PLAYER_LEVEL_STEPS_ARCADE));
			} else {
				nGameScore_ = (long) (100) * (long) (mPlayerLevel + 1);
			}

			PlayGame.nTotalArcadeScore = PlayGame.nTotalArcadeScore
					+ nGameScore_;
			PlayGame.nDailyArcadeScore = PlayGame.nDailyArcadeScore
					+ nGameScore_;
			PlayGame.nWeeklyArcadeScore = PlayGame.nWeeklyArcadeScore
					+ nGameScore_;
			PlayGame.nMonthlyArcadeScore = PlayGame.nMonthlyArcadeScore
					+ nGameScore_;
			strTotalScore_ = String.valueOf(PlayGame.nTotalArcadeScore);
			PlayGame.shouldUploadFirstArcade = true;
		} else if (gameType == 3) {
			// Bonus scoring always includes the time and move terms. Its level factor is
			// mPlayerLevel, the challenge index, and the result accumulates in bonusScore rather
			// than the challenge tallies.
			long x = (mPlayerMoves) * nCurrTimeSecs_;
			if ((mPlayerMoves) * nCurrTimeSecs_ == 0) {
			}
			long tdiff = nCurrTimeSecs_ - 3; // make easy numbers minimum...
			long ndiff = mPlayerMoves - 3;
			if (tdiff < 0)
				tdiff = 0;
			if (ndiff < 0)
				ndiff = 0;
			nGameScore_ = (long) (100 * (mPlayerLevel + 1)
					+ 50 * (mPlayerLevel + 1) * Math.exp(-tdiff
							/ PLAYER_LEVEL_STEPS_ARCADE)
					+ 50 * (mPlayerLevel + 1) * Math.exp(-ndiff
							/ PLAYER_LEVEL_STEPS_ARCADE));
			bonusScore += nGameScore_;
			bonusGamesPlayed += 1;
		}

		// Bonus rounds skip the overlay: the next round is set up immediately with bonusLevel / 4
		// + 5, so after 8 rounds the count is 8 / 4 + 5 = 7.
		if (gameType == 3) {
			mGameState = GAME_STATE_NOTSTARTED;
			mPlayerMoves = 0;
			mPlayerBonusLevel += 1;
			tvBonusPoints.setText("POINTS : "
					+ String.valueOf(bonusScore));
			updateMovesAndLevel();
			p1.setup((mPlayerBonusLevel / PLAYER_LEVEL_STEPS_BONUS) + GAME_INITIAL_BALL_COUNT_BONUS);
		} else if ((mPlayerLevel == 49)
				&& gameType == 1) { // if there are 50
									// levels the last
									// level is 49.
			mGameState = GAME_STATE_OVER;
			// Index 49 is the final challenge level, so the end-of-challenge overlay takes the
			// place of game-over and slides in from the left over 300 ms.
			String strMessage1_ = "YOU HAVE COMPLETED ALL THE LEVELS";
			PlayGame.playSound(
					Global.gameSounds.get(Global.GAME_SOUND_CHALLENGEOVER),
					false);
			showChallengeOver(strMessage1_, currTime_,
					String.valueOf(nGameScore_), strTotalScore_);
			alert_challenge_over.setVisibility(View.VISIBLE);
			TranslateAnimation animation = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, -1.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f, Animation.ABSOLUTE,
					0.0f, Animation.ABSOLUTE, 0.0f);
			animation.setDuration(300);
			alert_challenge_over.startAnimation(animation);
			// if there is an ad on the bottom of the screen move it to the top
			if (Global.APP_TYPE == 0
					&& !Global.gamescreen_ad_visible_value
					&& !PlayGame.isInAppPurchased) {
				// While an overlay is up the banner sits in the top layout. If it was at the
				// bottom it is removed there first, because a view can have only one parent;
				// errors are ignored.
				if (layout_ad_top != null) {
					try {
						layout_ad_top.addView(PlayGame.adBannerView);
					} catch (Exception e) {
					}
				}

			} else if (Global.APP_TYPE == 0
					&& Global.gamescreen_ad_visible_value
					&& !PlayGame.isInAppPurchased) {
				if (layout_ad_top != null) {
					try {
						layout_ad.removeView(PlayGame.adBannerView);
						layout_ad_top.addView(PlayGame.adBannerView);
					} catch (Exception e) {
					}
				}
			}
		} else if (gameType == 1 || gameType == 0) {

			mGameState = GAME_STATE_OVER;
			// Only arcade and challenge reach this branch; the flag stays true until an overlay
			// button or a quit clears it.
			canPlayDisturbance = true; // gameover goes off only in challenge and
										// arcade...
			PlayGame.playSound(
					Global.gameSounds.get(Global.GAME_SOUND_GAMEOVER), false);
			// showGameOver fills the overlay before it is made visible and animated in.
			showGameOver(strLevel_, strMessage_, currTime_,
					String.valueOf(mPlayerMoves), String.valueOf(nGameScore_),
					strTotalScore_, isNextLevel_, nextLevelImg_, isHighScore_);
			alert_game_over.setVisibility(View.VISIBLE);
			TranslateAnimation animation = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, -1.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f, Animation.ABSOLUTE,
					0.0f, Animation.ABSOLUTE, 0.0f);
			animation.setDuration(300);
			alert_game_over.startAnimation(animation);
			// if there is an ad on the bottom of the screen move it to the top
			if (Global.APP_TYPE == 0
					&& !Global.gamescreen_ad_visible_value
					&& !PlayGame.isInAppPurchased) {
				if (layout_ad_top != null) {
					try {
						layout_ad_top.addView(PlayGame.adBannerView);
					} catch (Exception e) {
					}
				}

			} else if (Global.APP_TYPE == 0
					&& Global.gamescreen_ad_visible_value
					&& !PlayGame.isInAppPurchased) {
				if (layout_ad_top != null) {
					try {
						layout_ad.removeView(PlayGame.adBannerView);
						layout_ad_top.addView(PlayGame.adBannerView);
					} catch (Exception e) {
					}
				}
			}

		}

	}

	/**
	 * Copies the final-challenge values into statics, styles the overlay's text views and binds
	 * the share, exit and scores buttons. The total shown is the cumulative challenge score.
	 */
	public static void showChallengeOver(String _strMessage,
			String _strTimeTaken, String _strScore, String _strTotalScore) {

		strMessage_co = _strMessage;
		strTimeTaken_co = _strTimeTaken;
		strScore_co = _strScore;
		strTotalScore_co = _strTotalScore;
		// Sends level-complete event 10 only when this sub-level had no stored row before.
		if (isFirstPlay) {
			FlurryAgent.onEvent("Game - Level Complete - " + 10, null);
		}
		View layout = alert_challenge_over;
		// hide the heyzap button on old android versions
		if (Integer.parseInt(android.os.Build.VERSION.SDK) < 4 || Global.BUILD_FOR_X == 1)
		{
			// The check-in button is hidden when the SDK level is below 4 or Global.BUILD_FOR_X is
			// 1; a missing view is ignored.
			try {
				layout.findViewById(R.id.hzbutton).setVisibility(View.INVISIBLE);
			} catch (Exception e) {
			}
		}
		((TextView) layout.findViewById(R.id.co_tv_message)).setText(strMessage_co);
		((TextView) layout.findViewById(R.id.co_tv_message))
				.setTypeface(PlayGame.termFont);
		((TextView) layout.findViewById(R.id.co_tv_message)).setTextSize(12);
		((TextView) layout.findViewById(R.id.co_tv_message)).setTextColor(Color
				.argb(255, 0, 150, 128));

		((TextView) layout.findViewById(R.id.co_tv_grand_total))
				.setTypeface(PlayGame.termFont);
		((TextView) layout.findViewById(R.id.co_tv_grand_total)).setTextSize(12);
		((TextView) layout.findViewById(R.id.co_tv_grand_total)).setTextColor(Color
				.argb(255, 0, 150, 128));

		((TextView) layout.findViewById(R.id.co_tv_time_taken))
				.setTypeface(PlayGame.transFont);
		((TextView) layout.findViewById(R.id.co_tv_time_taken)).setTextSize(14);
		((TextView) layout.findViewById(R.id.co_tv_time_taken))
				.setTextColor(Color.argb(255, 86, 86, 86));

		((TextView) layout.findViewById(R.id.co_tv_time_taken_val))
				.setText(": " + strTimeTaken_co);
		((TextView) layout.findViewById(R.id.co_tv_time_taken_val))
				.setTypeface(PlayGame.transFont);
		((TextView) layout.findViewById(R.id.co_tv_time_taken_val))
				.setTextSize(17);
		((TextView) layout.findViewById(R.id.co_tv_time_taken_val))
				.setTextColor(Color.argb(255, 255, 255, 255));

		((TextView) layout.findViewById(R.id.co_tv_score))
				.setTypeface(PlayGame.transFont);
		((TextView) layout.findViewById(R.id.co_tv_score)).setTextSize(14);
		((TextView) layout.findViewById(R.id.co_tv_score)).setTextColor(Color
				.argb(255, 86, 86, 86));

		((TextView) layout.findViewById(R.id.co_tv_score_val))
				.setText(": " + strScore_co);
		((TextView) layout.findViewById(R.id.co_tv_score_val))
				.setTypeface(PlayGame.transFont);
		((TextView) layout.findViewById(R.id.co_tv_score_val)).setTextSize(17);
		((TextView) layout.findViewById(R.id.co_tv_score_val))
				.setTextColor(Color.argb(255, 255, 255, 255));

		((TextView) layout.findViewById(R.id.co_tv_total_score))
				.setTypeface(PlayGame.transFont);
		((TextView) layout.findViewById(R.id.co_tv_total_score))
				.setTextSize(14);
		((TextView) layout.findViewById(R.id.co_tv_total_score))
				.setTextColor(Color.argb(255, 86, 86, 86));

		((TextView) layout.findViewById(R.id.co_tv_total_score_val))
				.setText(": " + strTotalScore_co);
		((TextView) layout.findViewById(R.id.co_tv_total_score_val))
				.setTypeface(PlayGame.transFont);
		((TextView) layout.findViewById(R.id.co_tv_total_score_val))
				.setTextSize(17);
		((TextView) layout.findViewById(R.id.co_tv_total_score_val))
				.setTextColor(Color.argb(255, 255, 255, 255));

		((TextView) layout.findViewById(R.id.co_tv_share_with_friends))
				.setTypeface(PlayGame.transFont);
		((TextView) layout.findViewById(R.id.co_tv_share_with_friends))
				.setTextSize(18);
		((TextView) layout.findViewById(R.id.co_tv_share_with_friends))
				.setTextColor(Color.argb(255, 35, 35, 35));

		btnShare_co = (ImageButton) layout.findViewById(R.id.co_btn_share);
		// Share silences the disturbance sound and opens OAuth for a result. It passes a message
		// built from the configured text, the arcade or challenge total and the configured URL
		// value.
		btnShare_co.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FlurryAgent.onEvent("Game - Alert Share", null);
				PlayGame.pauseSound(Global.gameSounds
						.get(Global.GAME_SOUND_DISTURBANCE));
				Intent twitter1 = new Intent(mContext, OAuth.class);
				twitter1.putExtra(
						"twitterMessage",
						String.valueOf(Global.twitter_message_value) + (gameType == 0 ? PlayGame.nTotalArcadeScore : PlayGame.nTotalChallengeScore) + " "
								+ Global.twitter_app_url_value);
				mContext.startActivityForResult(twitter1,
						Global.REQUEST_TWITTER);
			}
		});
		btnShare_co.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btnShare_co.setImageResource(R.drawable.share_small_sel);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					btnShare_co.setImageResource(R.drawable.share_small);
				}
				return false;
			}
		});

		btnExit_co = (ImageButton) layout.findViewById(R.id.co_negativeButton);
		// Exit moves the banner back to the bottom if it was there before the overlay, then
		// finishes with result 4.
		btnExit_co.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				// CHANGE AD BACK TO BOTTOM IF REQUIRED
				if (Global.APP_TYPE == 0
						&& !Global.gamescreen_ad_visible_value
						&& !PlayGame.isInAppPurchased) {
					if (layout_ad_top != null) {
						try {
							layout_ad_top.removeView(PlayGame.adBannerView);
						} catch (Exception e) {
						}
					}

				} else if (Global.APP_TYPE == 0
						&& Global.gamescreen_ad_visible_value
						&& !PlayGame.isInAppPurchased) {
					if (layout_ad_top != null) {
						try {
							layout_ad_top.removeView(PlayGame.adBannerView);
							layout_ad.addView(PlayGame.adBannerView);
						} catch (Exception e) {
						}
					}

				}
				// done.

				Intent intentDone = new Intent();
				mContext.setResult(4, intentDone);
				mContext.finish();
				PlayGame.playSound(
						Global.gameSounds.get(Global.GAME_SOUND_ALERTBUTTON),
						false);
			}
		});
		btnExit_co.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(final View view, final MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btnExit_co.setImageResource(R.drawable.btn_exit_sel);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					btnExit_co.setImageResource(R.drawable.btn_exit);
				}
				return false;
			}
		});

		btnScores_co = (ImageButton) layout
				.findViewById(R.id.co_positiveButton);
		// Scores restores the banner, hides the overlay without finishing and opens YourRecord
		// with request code 3.
		btnScores_co.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// CHANGE AD BACK TO BOTTOM IF REQUIRED
				if (Global.APP_TYPE == 0
						&& !Global.gamescreen_ad_visible_value
						&& !PlayGame.isInAppPurchased) {
					if (layout_ad_top != null) {
						try {
							layout_ad_top.removeView(PlayGame.adBannerView);
						} catch (Exception e) {
						}
					}

				} else if (Global.APP_TYPE == 0
						&& Global.gamescreen_ad_visible_value
						&& !PlayGame.isInAppPurchased) {
					if (layout_ad_top != null) {
						try {
							layout_ad_top.removeView(PlayGame.adBannerView);
							layout_ad.addView(PlayGame.adBannerView);
						} catch (Exception e) {
						}
					}

				}
				// done
				Untangle.alert_challenge_over.setVisibility(View.INVISIBLE);
				Intent your_record = new Intent(mContext, YourRecord.class);
				mContext.startActivityForResult(your_record, 3);
				PlayGame.playSound(
						Global.gameSounds.get(Global.GAME_SOUND_ALERTBUTTON),
						false);
			}
		});

		btnScores_co.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(final View view, final MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btnScores_co.setImageResource(R.drawable.btn_scores_ch_sel);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					btnScores_co.setImageResource(R.drawable.btn_scores_ch);
				}
				return false;
			}
		});
	}

	/**
	 * Fills the game-over overlay and binds exit, next and share. Arcade hides the sub-level
	 * markers and badges. Challenge first shows them all, then narrows the set by the next-level
	 * and high-score flags.
	 */
	public static void showGameOver(String _strLevel, String _strMessage,
			String _strTimeTaken, String _strMoves, String _strScore,
			String _strTotalScore, Boolean _isNextLevel, int _nextLevelImage,
			Boolean _isHighScore) {

		strLevel_go = _strLevel;
		strMessage_go = _strMessage;
		strTimeTaken_go = _strTimeTaken;
		strMoves_go = _strMoves;
		strScore_go = _strScore;
		strTotalScore_go = _strTotalScore;
		isNextLevel_go = _isNextLevel;
		nextLevelImage_go = _nextLevelImage;
		isHighScore_go = _isHighScore;
		View layout = alert_game_over;
		// hide the heyzap button on old android versions
		if (Integer.parseInt(android.os.Build.VERSION.SDK) < 4 || Global.BUILD_FOR_X == 1)
		{
			try {
				layout.findViewById(R.id.hzbutton).setVisibility(View.INVISIBLE);
			} catch (Exception e) {
			}
		}
		((TextView) layout.findViewById(R.id.go_tv_level)).setText(strLevel_go);
		((TextView) layout.findViewById(R.id.go_tv_level))
				.setTypeface(PlayGame.termFont);
		((TextView) layout.findViewById(R.id.go_tv_level)).setTextSize(13);

		// Arcade rounds have no sub-levels or next-level banner, so the whole group is hidden.
		if (gameType == 0) {
			((LinearLayout) layout.findViewById(R.id.go_sublevelLinearLayout))
					.setVisibility(View.INVISIBLE);
			((ImageView) layout.findViewById(R.id.go_img_nhs_big))
					.setVisibility(View.INVISIBLE);
			((ImageView) layout.findViewById(R.id.go_img_nhs_small))
					.setVisibility(View.INVISIBLE);
			((ImageView) layout.findViewById(R.id.go_img_next_level))
					.setVisibility(View.INVISIBLE);
		} else {
			((LinearLayout) layout.findViewById(R.id.go_sublevelLinearLayout))
					.setVisibility(View.VISIBLE);
			((ImageView) layout.findViewById(R.id.go_img_nhs_big))
					.setVisibility(View.VISIBLE);
			((ImageView) layout.findViewById(R.id.go_img_nhs_small))
					.setVisibility(View.VISIBLE);
			((ImageView) layout.findViewById(R.id.go_img_next_level))
					.setVisibility(View.VISIBLE);

			// What remains visible: next level with a high score keeps the banner and small badge;
			// next level alone keeps only the banner; a high score alone keeps only the big badge;
			// neither hides all three.
			if (isNextLevel_go) { // at the end of the level
				if(isFirstPlay) {
					// Example: finishing index 14 sends level-complete event 15 / 5 = 3, and only
					// on a first completion.
					FlurryAgent.onEvent("Game - Level Complete - " + ((mPlayerLevel + 1) / PLAYER_LEVEL_STEPS_CHALLENGE), null);
				}
				((ImageView) layout.findViewById(R.id.go_img_next_level))
						.setImageResource(nextLevelImage_go);
				if (isHighScore_go) { // top priority
					((ImageView) layout.findViewById(R.id.go_img_nhs_big))
							.setVisibility(View.INVISIBLE);
				} else {

					((ImageView) layout.findViewById(R.id.go_img_nhs_big))
							.setVisibility(View.INVISIBLE);
					((ImageView) layout.findViewById(R.id.go_img_nhs_small))
							.setVisibility(View.INVISIBLE);

				}
			} else {

				if (isHighScore_go) {
					((ImageView) layout.findViewById(R.id.go_img_next_level))
							.setVisibility(View.INVISIBLE);
					((ImageView) layout.findViewById(R.id.go_img_nhs_small))
							.setVisibility(View.INVISIBLE);
				} else {
					((ImageView) layout.findViewById(R.id.go_img_next_level))
							.setVisibility(View.INVISIBLE);
					((ImageView) layout.findViewById(R.id.go_img_nhs_big))
							.setVisibility(View.INVISIBLE);
					((ImageView) layout.findViewById(R.id.go_img_nhs_small))
							.setVisibility(View.INVISIBLE);
				}

			}

			((ImageView) layout.findViewById(R.id.go_img_sl1))
					.setImageResource(mPlayerLevel % PLAYER_LEVEL_STEPS_CHALLENGE  >= 0 ? R.drawable.sub_level_com
							: R.drawable.sub_level_incom);
			((ImageView) layout.findViewById(R.id.go_img_sl2))
					.setImageResource(mPlayerLevel % PLAYER_LEVEL_STEPS_CHALLENGE  >= 1 ? R.drawable.sub_level_com
							: R.drawable.sub_level_incom);
			((ImageView) layout.findViewById(R.id.go_img_sl3))
					.setImageResource(mPlayerLevel % PLAYER_LEVEL_STEPS_CHALLENGE  >= 2 ? R.drawable.sub_level_com
							: R.drawable.sub_level_incom);
			((ImageView) layout.findViewById(R.id.go_img_sl4))
					.setImageResource(mPlayerLevel % PLAYER_LEVEL_STEPS_CHALLENGE  >= 3 ? R.drawable.sub_level_com
							: R.drawable.sub_level_incom);
			((ImageView) layout.findViewById(R.id.go_img_sl5))
					.setImageResource(mPlayerLevel % PLAYER_LEVEL_STEPS_CHALLENGE  == 4 ? R.drawable.sub_level_com
							: R.drawable.sub_level_incom);
		} // end if gametype arcade..

		((TextView) layout.findViewById(R.id.go_tv_message)).setText(strMessage_go);
		((TextView) layout.findViewById(R.id.go_tv_message))
				.setTypeface(PlayGame.termFont);
		((TextView) layout.findViewById(R.id.go_tv_message)).setTextSize(12);
		((TextView) layout.findViewById(R.id.go_tv_message)).setTextColor(Color
				.argb(255, 0, 53, 48));

		((TextView) layout.findViewById(R.id.go_tv_time_taken))
				.setTypeface(PlayGame.transFont);
		((TextView) layout.findViewById(R.id.go_tv_time_taken)).setTextSize(14);
		((TextView) layout.findViewById(R.id.go_tv_time_taken))
				.setTextColor(Color.argb(255, 0, 53, 48));

		((TextView) layout.findViewById(R.id.go_tv_time_taken_val))
				.setText(": " + strTimeTaken_go);
		((TextView) layout.findViewById(R.id.go_tv_time_taken_val))
				.setTypeface(PlayGame.transFont);
		((TextView) layout.findViewById(R.id.go_tv_time_taken_val))
				.setTextSize(17);
		((TextView) layout.findViewById(R.id.go_tv_time_taken_val))
				.setTextColor(Color.argb(255, 255, 255, 255));

		((TextView) layout.findViewById(R.id.go_tv_moves))
				.setTypeface(PlayGame.transFont);
		((TextView) layout.findViewById(R.id.go_tv_moves)).setTextSize(14);
		((TextView) layout.findViewById(R.id.go_tv_moves)).setTextColor(Color
				.argb(255, 0, 53, 48));

		((TextView) layout.findViewById(R.id.go_tv_moves_val))
				.setText(": " + strMoves_go);
		((TextView) layout.findViewById(R.id.go_tv_moves_val))
				.setTypeface(PlayGame.transFont);
		((TextView) layout.findViewById(R.id.go_tv_moves_val)).setTextSize(17);
		((TextView) layout.findViewById(R.id.go_tv_moves_val))
				.setTextColor(Color.argb(255, 255, 255, 255));

		((TextView) layout.findViewById(R.id.go_tv_score))
				.setTypeface(PlayGame.transFont);
		((TextView) layout.findViewById(R.id.go_tv_score)).setTextSize(14);
		((TextView) layout.findViewById(R.id.go_tv_score)).setTextColor(Color
				.argb(255, 0, 53, 48));

		((TextView) layout.findViewById(R.id.go_tv_score_val))
				.setText(": " + strScore_go);
		((TextView) layout.findViewById(R.id.go_tv_score_val))
				.setTypeface(PlayGame.transFont);
		((TextView) layout.findViewById(R.id.go_tv_score_val)).setTextSize(17);
		((TextView) layout.findViewById(R.id.go_tv_score_val))
				.setTextColor(Color.argb(255, 255, 255, 255));

		((TextView) layout.findViewById(R.id.go_tv_total_score))
				.setTypeface(PlayGame.transFont);
		((TextView) layout.findViewById(R.id.go_tv_total_score))
				.setTextSize(14);
		((TextView) layout.findViewById(R.id.go_tv_total_score))
				.setTextColor(Color.argb(255, 0, 53, 48));

		((TextView) layout.findViewById(R.id.go_tv_total_score_val))
				.setText(": " + strTotalScore_go);
		((TextView) layout.findViewById(R.id.go_tv_total_score_val))
				.setTypeface(PlayGame.transFont);
		((TextView) layout.findViewById(R.id.go_tv_total_score_val))
				.setTextSize(17);
		((TextView) layout.findViewById(R.id.go_tv_total_score_val))
				.setTextColor(Color.argb(255, 255, 255, 255));		

		((TextView) layout.findViewById(R.id.go_tv_share_with_friends))
				.setTypeface(PlayGame.transFont);
		((TextView) layout.findViewById(R.id.go_tv_share_with_friends))
				.setTextSize(11);
		((TextView) layout.findViewById(R.id.go_tv_share_with_friends))
				.setTextColor(Color.argb(255, 35, 35, 35));

		// Exit treats the round as passed. It increments mPlayerLevel and saves progress, raises
		// nLastPlayedLevel in challenge or sets nLastPlayedLevelArcade in arcade, then finishes
		// with result 4.
		btnExit_go = (ImageButton) layout.findViewById(R.id.go_negativeButton);
		btnExit_go.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				// CHANGE AD BACK TO BOTTOM IF REQUIRED
				if (Global.APP_TYPE == 0
						&& !Global.gamescreen_ad_visible_value
						&& !PlayGame.isInAppPurchased) {
					if (layout_ad_top != null) {
						try {
							layout_ad_top.removeView(PlayGame.adBannerView);
						} catch (Exception e) {
						}
					}

				} else if (Global.APP_TYPE == 0
						&& Global.gamescreen_ad_visible_value
						&& !PlayGame.isInAppPurchased) {
					if (layout_ad_top != null) {
						try {
							layout_ad_top.removeView(PlayGame.adBannerView);
							layout_ad.addView(PlayGame.adBannerView);
						} catch (Exception e) {
						}
					}

				}
				alert_game_over.setVisibility(View.INVISIBLE);
				canPlayDisturbance = false;
				PlayGame.pauseSound(Global.gameSounds
						.get(Global.GAME_SOUND_DISTURBANCE));

				mPlayerLevel++;
				staticWriteToPrefs();
				if (PlayGame.nLastPlayedLevel < mPlayerLevel
						&& gameType == 1) {
					PlayGame.nLastPlayedLevel = mPlayerLevel;
				}
				if (gameType == 0) {
					PlayGame.nLastPlayedLevelArcade = mPlayerLevel;
				}

				PlayGame.playSound(
						Global.gameSounds.get(Global.GAME_SOUND_ALERTBUTTON),
						false);
				Intent intentDone = new Intent();
				mContext.setResult(4, intentDone);
				mContext.finish();
				PlayGame.playSound(
						Global.gameSounds.get(Global.GAME_SOUND_ALERTBUTTON),
						false);

			}
		});
		btnExit_go.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(final View view, final MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btnExit_go.setImageResource(R.drawable.btn_exit_sel);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					btnExit_go.setImageResource(R.drawable.btn_exit);
				}
				return false;
			}
		});
		btnNext_go = (ImageButton) layout.findViewById(R.id.go_positiveButton);
		// Next continues in this activity. Preferences are written only when a displayed level was
		// just completed.
		btnNext_go.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				// CHANGE AD BACK TO BOTTOM IF REQUIRED
				if (Global.APP_TYPE == 0
						&& !Global.gamescreen_ad_visible_value
						&& !PlayGame.isInAppPurchased) {
					if (layout_ad_top != null) {
						try {
							layout_ad_top.removeView(PlayGame.adBannerView);
						} catch (Exception e) {
						}
					}

				} else if (Global.APP_TYPE == 0
						&& Global.gamescreen_ad_visible_value
						&& !PlayGame.isInAppPurchased) {
					if (layout_ad_top != null) {
						try {
							layout_ad_top.removeView(PlayGame.adBannerView);
							layout_ad.addView(PlayGame.adBannerView);
						} catch (Exception e) {
						}
					}

				}
				alert_game_over.setVisibility(View.INVISIBLE);

				mPlayerLevel++;

				if (isNextLevel_go) { // means player has just completed a level
					staticWriteToPrefs(); // make sure you update scores
					// field...
				}

				canPlayDisturbance = false;
				PlayGame.pauseSound(Global.gameSounds
						.get(Global.GAME_SOUND_DISTURBANCE));

				if (PlayGame.nLastPlayedLevel < mPlayerLevel
						&& gameType == 1) {
					PlayGame.nLastPlayedLevel = mPlayerLevel;
				}
				// The next round is chosen in this order. Arcade passes index / 3 + 4. A free
				// build without the purchase past index 24 shows the promo. A gamesCount that is a
				// multiple of bonusSteps starts a bonus round. Otherwise challenge passes index /
				// 5 + 4, for example 6 for index 12.
				if (gameType == 0) {
					PlayGame.nLastPlayedLevelArcade = mPlayerLevel;
					p1.setup((mPlayerLevel /PLAYER_LEVEL_STEPS_ARCADE) + GAME_INITIAL_BALL_COUNT_ARCADE);
				} else if (Global.APP_TYPE == 0
						&& !PlayGame.isInAppPurchased && mPlayerLevel > 24) {
					setupPromo();
				} else if (gamesCount % bonusSteps == 0) {
					startBonusRound();
				} else {
					p1.setup((mPlayerLevel / PLAYER_LEVEL_STEPS_CHALLENGE) + 4);
				}
				PlayGame.playSound(
						Global.gameSounds.get(Global.GAME_SOUND_ALERTBUTTON),
						false);
				// Moves, display and chronometer reset for the new round whichever branch ran,
				// then PlayGame.sendDelayedDisturbance is called.
				mPlayerMoves = 0;
				updateMovesAndLevel();
				startTimer();
				PlayGame.sendDelayedDisturbance();
			}
		});
		btnNext_go.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(final View view, final MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btnNext_go.setImageResource(R.drawable.btn_next_sel);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					btnNext_go.setImageResource(R.drawable.btn_next);
				}
				return false;
			}
		});
		btnShare_go = (ImageButton) layout.findViewById(R.id.go_btn_share);
		// Works like the challenge-over share button and also clears canPlayDisturbance before
		// opening OAuth.
		btnShare_go.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				FlurryAgent.onEvent("Game - Alert Share", null);
				canPlayDisturbance = false;
				PlayGame.pauseSound(Global.gameSounds
						.get(Global.GAME_SOUND_DISTURBANCE));
				Intent twitter2 = new Intent(mContext, OAuth.class);
				twitter2.putExtra(
						"twitterMessage",
						String.valueOf(Global.twitter_message_value) + (gameType == 0 ? PlayGame.nTotalArcadeScore : PlayGame.nTotalChallengeScore) + " "
								+ Global.twitter_app_url_value);
				mContext.startActivityForResult(twitter2,
						Global.REQUEST_TWITTER);
			}
		});
		btnShare_go.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btnShare_go.setImageResource(R.drawable.share_small_sel);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					btnShare_go.setImageResource(R.drawable.share_small);
				}
				return false;
			}
		});
	}

	/**
	 * Upserts the row for the current displayed level and sub-level; index 7 keys on level 2,
	 * sub-level 2. An existing row gets its play count incremented and takes the new score, time
	 * and moves only when the score beats archScore, otherwise it keeps its stored values. With no
	 * row, a new one starts with a count of 1.
	 */
	private static void saveScoresInSQLite(long nGameScore_) {
		DBAdapter db = new DBAdapter(mContext); 
		db.open();
		int level = (mPlayerLevel /PLAYER_LEVEL_STEPS_CHALLENGE) + 1;
		int sublevel = mPlayerLevel % PLAYER_LEVEL_STEPS_CHALLENGE;
		Cursor cursor = db.getScore(level, sublevel);
		// startAnotherOrQuit stopped the chronometer first, so this text is the round's final
		// time.
		String currTime_ = getChronometerTime();
		if (cursor.moveToFirst()) {
			// score available. modify
			int cscore_ = cursor.getColumnIndex("score");
			int cbesttime_ = cursor.getColumnIndex("besttime");
			int cmoves_ = cursor.getColumnIndex("moves");
			int cnumberoftimes = cursor
					.getColumnIndex("numberoftimes");

			String lastTime_ = cursor.getString(cbesttime_);

			if (nGameScore_ > archScore) {
				db.updateScores(
						level,
						sublevel,
						cursor.getInt(cnumberoftimes) + 1,
						nGameScore_,
						currTime_, mPlayerMoves);
			} else {
				db.updateScores(
						level,
						sublevel,
						cursor.getInt(cnumberoftimes) + 1,
						cursor.getInt(cscore_), lastTime_,
						cursor.getInt(cmoves_));
			}

		} else {
			// score not available. add
			db.insertScore(level, sublevel, nGameScore_, currTime_, mPlayerMoves, 1);
		}
		cursor.close();
		db.close();
	}

	/**
	 * Loads the stored best for the current level and sub-level into the arch fields. With no row,
	 * isFirstPlay is set and archScore becomes 0, so any positive score counts as a high score;
	 * archBestTime and archMoves keep their previous values.
	 */
	private static void readScoresFromSQLite() {
		DBAdapter db = new DBAdapter(mContext);
		db.open();
		int level = (mPlayerLevel /PLAYER_LEVEL_STEPS_CHALLENGE) + 1;
		int sublevel = mPlayerLevel % PLAYER_LEVEL_STEPS_CHALLENGE;
		Cursor cursor = db.getScore(level, sublevel);
		if (cursor.moveToFirst()) {
			// score available. read
			int cscore_ = cursor.getColumnIndex("score");
			int cbesttime_ = cursor.getColumnIndex("besttime");
			int cmoves_ = cursor.getColumnIndex("moves");

			isFirstPlay = false;
			archScore = cursor.getInt(cscore_);
			archBestTime = cursor.getString(cbesttime_);
			archMoves = cursor.getString(cmoves_);
		} else {
			// score not available.
			isFirstPlay = true;
			archScore = 0;
		}
		cursor.close();
		db.close();
	}

	/**
	 * Shows a non-cancelable message with one OK button, with sounds on open and on press.
	 */
	protected static void showAlert(String msg_) {
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(mContext);
		customBuilder.setTitle("Space Out").setMessage(msg_)
				.setPositiveButton(R.drawable.btn_ok,R.drawable.btn_ok_sel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								PlayGame.playSound(
										Global.gameSounds
												.get(Global.GAME_SOUND_ALERTBUTTON),
										false);
								dialog.dismiss();
							}
						});

		Dialog dialog = customBuilder.create();
		dialog.setCancelable(false);
		PlayGame.playSound(Global.gameSounds.get(Global.GAME_SOUND_POPUP),
				false);
		dialog.show();
	}

	/**
	 * Sets the header text by mode. In challenge mode the five markers show progress inside the
	 * displayed level by lighting remainder + 1 of them, so index 13 shows LEVEL 3 with four lit.
	 */
	static void updateLevel() {
		if (gameType == 2) {
			tvLevel.setText("PRACTICE");
		} else if (gameType == 3) {
			tvLevel.setText("BONUS ROUND");
		} else if (gameType == 0) {
			tvLevel.setText("GAME " + String.valueOf(mPlayerLevel + 1));
		} else if (gameType == 1) {
			tvLevel.setText("LEVEL " + String.valueOf((mPlayerLevel /PLAYER_LEVEL_STEPS_CHALLENGE) + 1));
			if (mPlayerLevel % PLAYER_LEVEL_STEPS_CHALLENGE == 0) {
				img_sl1.setImageResource(R.drawable.sub_level_com);
				img_sl2.setImageResource(R.drawable.sub_level_incom);
				img_sl3.setImageResource(R.drawable.sub_level_incom);
				img_sl4.setImageResource(R.drawable.sub_level_incom);
				img_sl5.setImageResource(R.drawable.sub_level_incom);
			} else if (mPlayerLevel %PLAYER_LEVEL_STEPS_CHALLENGE == 1) {
				img_sl1.setImageResource(R.drawable.sub_level_com);
				img_sl2.setImageResource(R.drawable.sub_level_com);
				img_sl3.setImageResource(R.drawable.sub_level_incom);
				img_sl4.setImageResource(R.drawable.sub_level_incom);
				img_sl5.setImageResource(R.drawable.sub_level_incom);
			} else if (mPlayerLevel % PLAYER_LEVEL_STEPS_CHALLENGE  == 2) {
				img_sl1.setImageResource(R.drawable.sub_level_com);
				img_sl2.setImageResource(R.drawable.sub_level_com);
				img_sl3.setImageResource(R.drawable.sub_level_com);
				img_sl4.setImageResource(R.drawable.sub_level_incom);
				img_sl5.setImageResource(R.drawable.sub_level_incom);
			} else if (mPlayerLevel % PLAYER_LEVEL_STEPS_CHALLENGE == 3) {
				img_sl1.setImageResource(R.drawable.sub_level_com);
				img_sl2.setImageResource(R.drawable.sub_level_com);
				img_sl3.setImageResource(R.drawable.sub_level_com);
				img_sl4.setImageResource(R.drawable.sub_level_com);
				img_sl5.setImageResource(R.drawable.sub_level_incom);
			} else if (mPlayerLevel % PLAYER_LEVEL_STEPS_CHALLENGE == 4) {
				img_sl1.setImageResource(R.drawable.sub_level_com);
				img_sl2.setImageResource(R.drawable.sub_level_com);
				img_sl3.setImageResource(R.drawable.sub_level_com);
				img_sl4.setImageResource(R.drawable.sub_level_com);
				img_sl5.setImageResource(R.drawable.sub_level_com);
			}
		}
	}

	/**
	 * Re-reads stored bests on every call, which keeps archScore current for the next score
	 * comparison. In challenge mode it shows those bests, or hides them on a first play, before
	 * refreshing the moves and the header.
	 */
	public static void updateMovesAndLevel() {
		readScoresFromSQLite();
		if (gameType == 1) {
			if (!isFirstPlay) {
				tvMovesBest.setVisibility(View.VISIBLE);
				tvTimeBest.setVisibility(View.VISIBLE);
				tvMovesBest.setText(Untangle.archMoves);
				tvTimeBest.setText(Untangle.archBestTime);
			} else {
				tvMovesBest.setVisibility(View.INVISIBLE);
				tvTimeBest.setVisibility(View.INVISIBLE);
			}
		}
		updateMoves();
		updateLevel();
	}

	/**
	 * Shows the current move count.
	 */
	public static void updateMoves() {
		tvMoves.setText(String.valueOf(mPlayerMoves));
	}

	/**
	 * Disables the drawer and every drawer button so no second tap lands during the 500 ms delays
	 * below; enableAllButtons undoes it.
	 */
	protected void disableAllButtons() {
		mBtnDrawer.setEnabled(false);
		mBtnHome.setEnabled(false);
		mBtnScores.setEnabled(false);
		mBtnSettings.setEnabled(false);
		mBtnLevel.setEnabled(false);
		mBtnSolution.setEnabled(false);
		mBtnAudio.setEnabled(false);
		mBtnInfo.setEnabled(false);
		mBtnHelp.setEnabled(false);
	}

	protected void enableAllButtons() {
		mBtnDrawer.setEnabled(true);
		mBtnHome.setEnabled(true);
		mBtnScores.setEnabled(true);
		mBtnSettings.setEnabled(true);
		mBtnLevel.setEnabled(true);
		mBtnSolution.setEnabled(true);
		mBtnAudio.setEnabled(true);
		mBtnInfo.setEnabled(true);
		mBtnHelp.setEnabled(true);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters here: billing helpers first, then view lookups, then mContext and the
		// gameType and mPlayerLevel extras (both default to 0), then the button wiring, and the p1
		// constructor last, after every view it relies on has been found.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.untangle);
		//
		InAppBilling.Initialize(this);
		mBillingService = new BillingService();
		mBillingService.setContext(this);
		mPurchaseDatabase = new PurchaseDatabase(this);
		//
		nTimerBonus = 3 * 60000;
		nTimerBonusCurrent = nTimerBonus;
		elapsedMillis = 0;

		layout_ad_top = (LinearLayout) findViewById(R.id.layout_ad_top);
		alert_challenge_over = findViewById(R.id.alert_dialog_challengeover);
		alert_game_over = findViewById(R.id.alert_dialog_gameover);

		// hide now to be shown later
		alert_challenge_over.setVisibility(View.INVISIBLE);
		alert_game_over.setVisibility(View.INVISIBLE);

		// With a bottom ad in the free build, the drawer and exit areas get extra bottom padding
		// and a shorter drawer background; otherwise the ad container is hidden.
		if (Global.APP_TYPE == 0
				&& Global.gamescreen_ad_visible_value) {

			((LinearLayout) findViewById(R.id.drawerLayout)).setPadding(0, 0, 0, 35);
			((ImageButton) findViewById(R.id.btn_drawer)).setPadding(0, 0, 0, 10);
			// because there is an ad at the bottom...
			((LinearLayout) findViewById(R.id.drawerLayout))
					.setBackgroundResource(R.drawable.drawer_dn_50px);
			((LinearLayout) findViewById(R.id.exitLayout)).setPadding(0, 0, 0, 50);
		} else {
			((LinearLayout) findViewById(R.id.layout_ad))
					.setVisibility(View.INVISIBLE);
		}

		// Hidden when in-app purchase is disabled; tapping it opens the payment flow for item 1.
		btnUpgradeNow = (ImageButton) findViewById(R.id.btn_promoupgrade);
		if(!Global.in_app_purchase_enabled_value) {
			btnUpgradeNow.setVisibility(View.INVISIBLE);
		}
		btnUpgradeNow.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				FlurryAgent.onEvent("PROMO - Upgrade Now", null);
				PlayGame.playSound(Global.gameSounds.get(Global.GAME_SOUND_WHOOSH), false);
				showPaymentDialog(1);
			}
		});
		btnUpgradeNow.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(final View view, final MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btnUpgradeNow.setImageResource(R.drawable.btn_promoupgrade_sel);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					btnUpgradeNow.setImageResource(R.drawable.btn_promoupgrade);
				}
				return false;
			}
		});		

		// setupPromo, startQuittingBonus, the dialogs and the database helpers all go through
		// mContext, so it must be assigned before any of them can run.
		mContext = this;
		gameType = getIntent().getIntExtra("gameType", 0);
		mPlayerBonusLevel = 0;
		mPlayerMoves = 0;
		mPlayerLevel = getIntent().getIntExtra("mPlayerLevel", 0);

		img_sl1 = (ImageView) findViewById(R.id.img_sl1);
		img_sl2 = (ImageView) findViewById(R.id.img_sl2);
		img_sl3 = (ImageView) findViewById(R.id.img_sl3);
		img_sl4 = (ImageView) findViewById(R.id.img_sl4);
		img_sl5 = (ImageView) findViewById(R.id.img_sl5);
		sublevelLinearLayout = (LinearLayout) findViewById(R.id.sublevelLinearLayout);
		llDrawerLayout = (LinearLayout) findViewById(R.id.drawerLayout);
		llDrawerButtonsLayout = (LinearLayout) findViewById(R.id.drawerButtonsLayout);
		img_alpha_sheet = (ImageView) findViewById(R.id.img_alpha_sheet);
		img_alpha_sheet.setVisibility(View.INVISIBLE);
		// The translucent sheet shown while the drawer is open closes the drawer when tapped.
		img_alpha_sheet.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mBtnDrawer.performClick();
			}
		});

		if (gameType == 0 || gameType == 3
				|| gameType == 2) {
			sublevelLinearLayout.setVisibility(View.INVISIBLE);
		}
		tvTimer = (TextView) findViewById(R.id.tv_timer_bonus);
		tvTimer.setText("-");
		tvTimer.setTypeface(PlayGame.digiFont);
		tvTimer.setGravity(Gravity.RIGHT);
		tvTimer.setTextColor(Color.WHITE);
		tvTimer.setVisibility(View.INVISIBLE); 
		tvTimer.setTextSize(16);

		tvBonusPoints = (TextView) findViewById(R.id.tv_bonus_points);
		tvBonusPoints.setText("-");
		tvBonusPoints.setTypeface(PlayGame.digiFont);
		tvBonusPoints.setGravity(Gravity.LEFT);
		tvBonusPoints.setTextColor(Color.WHITE);
		tvBonusPoints.setVisibility(View.INVISIBLE);
		tvBonusPoints.setTextSize(16);

		// Exit appears only in practice and bonus. After a 500 ms delay it ends the bonus round
		// through the summary, or asks to leave practice.
		mBtnExit = (ImageButton) findViewById(R.id.btn_exit);
		mBtnExit.setVisibility(View.INVISIBLE);
		mBtnExit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				FlurryAgent.onEvent("Game - Drawer Exit", null);
				hasStartedQuittingBonus = true;
				disableAllButtons();
				mBtnExit.setImageResource(R.drawable.btn_exit_sel);
				PlayGame.playSound(
						Global.gameSounds.get(Global.GAME_SOUND_BUTTON), false);
				// delay...
				final Handler handler = new Handler();
				// The Handler is created here on the UI thread, so the Timer thread posts its work
				// back there. Every drawer button uses the same press-image, delay and post
				// pattern.
				Timer t = new Timer();
				t.schedule(new TimerTask() {
					public void run() {
						handler.post(new Runnable() {
							public void run() {
								if (gameType == 3) {
									startQuittingBonus();
								} else {
									startQuitting(" are you sure you want to quit the practice mode? ");
								}
								enableAllButtons();
								mBtnExit.setImageResource(R.drawable.btn_exit);
							}
						});
					}
				}, 500);
			}
		});

		// With a bottom ad, the restart button is the copy inside the drawer; otherwise the
		// standalone one is used and the drawer copy is hidden.
		if (!Global.gamescreen_ad_visible_value) {
			mBtnRestart = (ImageButton) findViewById(R.id.btn_restart);
			((ImageButton) findViewById(R.id.btn_restart_drawer)).setVisibility(View.INVISIBLE);
		} else {
			mBtnRestart = (ImageButton) findViewById(R.id.btn_restart_drawer);
			((ImageButton) findViewById(R.id.btn_restart)).setVisibility(View.INVISIBLE);
		}
		mBtnRestart.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Restart is ignored while an overlay is showing and in bonus or practice. After
				// the delay it closes the drawer if restart is inside it, calls
				// p1.resetToOriginal, zeroes moves and the chronometer and returns to INPROGRESS.
				if (alert_challenge_over.getVisibility() != View.VISIBLE &&
						alert_game_over.getVisibility() != View.VISIBLE &&
						gameType != 3 && gameType != 2) {
					FlurryAgent.onEvent("Game - Restart", null);
					mGameState = GAME_STATE_RESTART;
					disableAllButtons();
					mBtnRestart.setImageResource(R.drawable.restart_btn_sel);
					PlayGame.playSound(
							Global.gameSounds.get(Global.GAME_SOUND_BUTTON),
							false);
					// delay...
					final Handler handler = new Handler();
					Timer t = new Timer();
					t.schedule(new TimerTask() {
						public void run() {
							handler.post(new Runnable() {
								public void run() {
									if (Global.gamescreen_ad_visible_value) // restart button is inside the drawer, so close it
									{
										mBtnDrawer.performClick();
									}
									p1.resetToOriginal();
									restartTimer();
									mPlayerMoves = 0;
									updateMovesAndLevel();
									mGameState = GAME_STATE_INPROGRESS;
									enableAllButtons();
									mBtnRestart.setImageResource(R.drawable.restart_btn);
								}
							});
						}
					}, 500);
				}
			}
		});

		mBtnDrawer = (ImageButton) findViewById(R.id.btn_drawer);
		// Practice and bonus have no drawer or restart; the exit button takes their place.
		if (gameType == 2 || gameType == 3) {
			mBtnRestart.setEnabled(false);
			mBtnDrawer.setEnabled(false);
			llDrawerLayout.setVisibility(View.INVISIBLE);
			mBtnRestart.setVisibility(View.INVISIBLE);
			mBtnExit.setVisibility(View.VISIBLE);
		}
		mBtnDrawer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Drawer toggling is blocked while either overlay is visible.
				if (!(alert_challenge_over.getVisibility() == View.VISIBLE || alert_game_over
						.getVisibility() == View.VISIBLE)) {
					disableAllButtons();
					// Closing resumes the chronometer and returns to INPROGRESS unless a hint is
					// running. This lets the solution button close the drawer without leaving
					// HINT.
					if (mBtnDrawerOpen) {
						PlayGame.playSound(
								Global.gameSounds
										.get(Global.GAME_SOUND_BUTTON), false);
						FlurryAgent.onEvent("Game - Drawer Close", null);
						mBtnDrawer.setImageResource(R.drawable.drawer_up_btn);
						if (Global.APP_TYPE == 0
								&& Global.gamescreen_ad_visible_value) {
							llDrawerLayout
									.setBackgroundResource(R.drawable.drawer_dn_50px);
							((ImageButton) findViewById(R.id.btn_drawer)).setPadding(0, 0, 0, 10);
						} else {
							llDrawerLayout
									.setBackgroundResource(R.drawable.drawer_dn);
						}
						llDrawerButtonsLayout.setVisibility(LinearLayout.GONE);
						mBtnDrawerOpen = false;
						mBtnRestart.setVisibility(View.VISIBLE);
						img_alpha_sheet.setVisibility(View.INVISIBLE);
						resumeTimer();
						if (mGameState != GAME_STATE_HINT)
							mGameState = GAME_STATE_INPROGRESS;
					} else {
						PlayGame.playSound(
								Global.gameSounds
										.get(Global.GAME_SOUND_LONGWHOOSH),
								false);
						FlurryAgent.onEvent("Game - Drawer Open", null);
						mBtnDrawer.setImageResource(R.drawable.drawer_down_sel);
						if (Global.APP_TYPE == 0
								&& Global.gamescreen_ad_visible_value) {
							llDrawerLayout
									.setBackgroundResource(R.drawable.drawer_up_sel_50px);
							((ImageButton) findViewById(R.id.btn_drawer)).setPadding(0, 0, 0, 0);
						} else {
							llDrawerLayout
									.setBackgroundResource(R.drawable.drawer_up_sel);
						}
						llDrawerButtonsLayout.setVisibility(LinearLayout.VISIBLE);
						// Opening slides the drawer up from 100 or 150 pixels below, depending on
						// APP_TYPE. It then shows the dimming sheet, pauses the chronometer and
						// marks the game PAUSED.
						TranslateAnimation animation;
						if (Global.APP_TYPE == 0) {
							animation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 100.0f, Animation.ABSOLUTE, 0.0f);
						} else {
							animation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 150.0f, Animation.ABSOLUTE, 0.0f);
						}
						
						animation.setDuration(500); // duration - half a second
						animation.setFillAfter(true); // keep position after animation

						llDrawerLayout.startAnimation(animation);

						mBtnDrawerOpen = true;
						// Without a bottom ad, the standalone restart button is hidden while the
						// drawer is open and shown again on close.
						if (!Global.gamescreen_ad_visible_value) {
							mBtnRestart.setVisibility(View.INVISIBLE);
						}

						img_alpha_sheet.setVisibility(View.VISIBLE);
						pauseTimer();
						mGameState = GAME_STATE_PAUSED;
					}
					enableAllButtons();
				}
			}
		});

		// Home asks for confirmation after the delay, through the same startQuitting dialog that
		// Back uses.
		mBtnHome = (ImageButton) findViewById(R.id.btn_home);
		mBtnHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				disableAllButtons();
				mBtnHome.setImageResource(R.drawable.home_btn_sel);
				FlurryAgent.onEvent("Game - Drawer Home", null);
				PlayGame.playSound(
						Global.gameSounds.get(Global.GAME_SOUND_BUTTON), false);
				// delay...
				final Handler handler = new Handler();
				Timer t = new Timer();
				t.schedule(new TimerTask() {
					public void run() {
						handler.post(new Runnable() {
							public void run() {
								startQuitting(" are you sure you want to quit this game? ");
								enableAllButtons();
								mBtnHome.setImageResource(R.drawable.home_btn);
							}
						});
					}
				}, 500);
			}
		});

		mBtnScores = (ImageButton) findViewById(R.id.btn_scores);
		mBtnScores.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				disableAllButtons();
				mBtnScores.setImageResource(R.drawable.score_btn_sel);
				FlurryAgent.onEvent("Game - Drawer Scores", null);
				PlayGame.playSound(
						Global.gameSounds.get(Global.GAME_SOUND_BUTTON), false);
				// delay...
				final Handler handler = new Handler();
				Timer t = new Timer();
				t.schedule(new TimerTask() {
					public void run() {
						handler.post(new Runnable() {
							public void run() {
								Intent your_record = new Intent(Untangle.this,
										YourRecord.class);
								startActivityForResult(your_record,
										3);

								enableAllButtons();
								// The drawer click closes the drawer and resumes the chronometer
								// while YourRecord opens on top.
								mBtnDrawer.performClick();
								mBtnScores
										.setImageResource(R.drawable.score_btn);
							}
						});
					}
				}, 500);
			}
		});

		mBtnSettings = (ImageButton) findViewById(R.id.btn_settings);
		mBtnSettings.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				disableAllButtons();
				mBtnSettings.setImageResource(R.drawable.settings_btn_sel);
				FlurryAgent.onEvent("Game - Drawer Settings", null);
				PlayGame.playSound(
						Global.gameSounds.get(Global.GAME_SOUND_BUTTON), false);
				// delay...
				final Handler handler = new Handler();
				Timer t = new Timer();
				t.schedule(new TimerTask() {
					public void run() {
						handler.post(new Runnable() {
							public void run() {
								enableAllButtons();
								mBtnDrawer.performClick();
								mBtnSettings
										.setImageResource(R.drawable.settings_btn);
								PlayGame.playSound(
										Global.gameSounds
												.get(Global.GAME_SOUND_WHOOSH),
										false);
								Intent settings = new Intent(Untangle.this,
										Settings.class);
								startActivityForResult(settings,
										0);
							}
						});
					}
				}, 500);
			}
		});

		mBtnLevel = (ImageButton) findViewById(R.id.btn_level);
		// Level asks for confirmation. Yes finishes without setting a result code, unlike the
		// other quit paths, which return 4.
		mBtnLevel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				disableAllButtons();
				mBtnLevel.setImageResource(R.drawable.level_btn_sel);
				FlurryAgent.onEvent("Game - Drawer Level", null);
				PlayGame.playSound(
						Global.gameSounds.get(Global.GAME_SOUND_BUTTON), false);
				// delay...
				final Handler handler = new Handler();
				Timer t = new Timer();
				t.schedule(new TimerTask() {
					public void run() {
						handler.post(new Runnable() {
							public void run() {
								CustomDialog.Builder customBuilder = new CustomDialog.Builder(
										Untangle.this);
								customBuilder
										.setTitle("Space Out")
										.setMessage(
												"are you sure you want to quit this game? ")
										.setPositiveButton(
												R.drawable.btn_yes,R.drawable.btn_yes_sel,
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {
														finish();
														PlayGame.playSound(
																Global.gameSounds
																		.get(Global.GAME_SOUND_ALERTBUTTON),
																false);

														dialog.dismiss();
													}
												})
										.setNegativeButton(
												R.drawable.btn_no,R.drawable.btn_no_sel,
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {
														PlayGame.playSound(
																Global.gameSounds
																		.get(Global.GAME_SOUND_ALERTBUTTON),
																false);
														dialog.dismiss();
													}
												});
								Dialog dialog = customBuilder.create();
								dialog.setCancelable(false);
								PlayGame.playSound(
										Global.gameSounds
												.get(Global.GAME_SOUND_POPUP),
										false);
								dialog.show();

								enableAllButtons();
								mBtnDrawer.performClick();
								mBtnLevel.setImageResource(R.drawable.level_btn);
							}
						});
					}
				}, 500);
			}
		});

		// Hidden in arcade mode and while PlayGame.nLastPlayedLevel is 0.
		if (gameType == 0 || PlayGame.nLastPlayedLevel == 0) {
			// disable level button...
			mBtnLevel.setVisibility(View.INVISIBLE);
		}

		mBtnSolution = (ImageButton) findViewById(R.id.btn_solution);
		mBtnSolution.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				disableAllButtons();
				mBtnSolution.setImageResource(R.drawable.solution_btn_sel);
				FlurryAgent.onEvent("Game - Drawer Solution", null);
				PlayGame.playSound(Global.gameSounds.get(Global.GAME_SOUND_BUTTON), false);
				// delay...
				final Handler handler = new Handler();
				Timer t = new Timer();
				t.schedule(new TimerTask() {
					public void run() {
						handler.post(new Runnable() {
							public void run() {
								// Applies only in arcade and challenge. It sets hasUsedSolution so
								// the round earns only the base score, zeroes
								// GameLayout.solvedNodesCount and hintModeDelay, clears
								// lastXYSaved and enters HINT.
								if (gameType == 0 || gameType == 1) {
									hasUsedSolution = true;
									GameLayout.solvedNodesCount = 0;
									GameLayout.hintModeDelay = 0;
									GameLayout.lastXYSaved = false;
									mGameState = GAME_STATE_HINT;
									mBtnDrawer.performClick();
								}
								enableAllButtons();
								// Closing the drawer just above resumed the chronometer, so it is
								// paused again here until enableAfterSolution resumes it.
								pauseTimer();
								mBtnSolution
										.setImageResource(R.drawable.solution_btn);
							}
						});
					}
				}, 500);
			}
		});

		mBtnHelp = (ImageButton) findViewById(R.id.btn_help);
		mBtnHelp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				disableAllButtons();
				mBtnHelp.setImageResource(R.drawable.help_sel_gs);
				FlurryAgent.onEvent("Game - Drawer Help", null);
				PlayGame.playSound(
						Global.gameSounds.get(Global.GAME_SOUND_BUTTON), false);
				// delay...
				final Handler handler = new Handler();
				Timer t = new Timer();
				t.schedule(new TimerTask() {
					public void run() {
						handler.post(new Runnable() {
							public void run() {
								enableAllButtons();
								mBtnDrawer.performClick();
								mBtnHelp.setImageResource(R.drawable.help_gs);
								PlayGame.playSound(
										Global.gameSounds
												.get(Global.GAME_SOUND_WHOOSH),
										false);
								Intent help = new Intent(Untangle.this,
										Help.class);
								startActivity(help);
							}
						});
					}
				}, 500);
			}
		});

		mBtnInfo = (ImageButton) findViewById(R.id.btn_info);
		mBtnInfo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				disableAllButtons();
				mBtnInfo.setImageResource(R.drawable.info_sel_gs);
				FlurryAgent.onEvent("Game - Drawer Info", null);
				PlayGame.playSound(
						Global.gameSounds.get(Global.GAME_SOUND_BUTTON), false);
				// delay...
				final Handler handler = new Handler();
				Timer t = new Timer();
				t.schedule(new TimerTask() {
					public void run() {
						handler.post(new Runnable() {
							public void run() {
								PlayGame.playSound(
										Global.gameSounds
												.get(Global.GAME_SOUND_WHOOSH),
										false);
								Intent info = new Intent(Untangle.this,
										Info.class);
								startActivityForResult(info, 0);
								enableAllButtons();
								mBtnDrawer.performClick();
								mBtnInfo.setImageResource(R.drawable.info_gs);
							}
						});
					}
				}, 500);
			}
		});

		mBtnAudio = (ImageButton) findViewById(R.id.btn_audio);
		// The sound switch starts from the stored music setting. Tapping flips only
		// PlayGame.isSoundOn, plays or pauses the background loop and closes the drawer.
		PlayGame.isSoundOn = PlayGame.isMusicOn;
		if (PlayGame.isSoundOn) {
			mBtnAudio.setImageResource(R.drawable.st_btn_sel);
		} else {
			mBtnAudio.setImageResource(R.drawable.st_btn);
		}
		mBtnAudio.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				FlurryAgent.onEvent("Game - Drawer Audio - " + !PlayGame.isMusicOn, null);
				PlayGame.playSound(
						Global.gameSounds.get(Global.GAME_SOUND_BUTTON), false);
				PlayGame.isSoundOn = !PlayGame.isSoundOn;
				if (PlayGame.isSoundOn) {
					mBtnAudio.setImageResource(R.drawable.st_btn_sel);
					PlayGame.playSound(
							Global.gameSounds.get(Global.GAME_SOUND_BG), true);
				} else {
					mBtnAudio.setImageResource(R.drawable.st_btn);
					PlayGame.pauseSound(Global.gameSounds
							.get(Global.GAME_SOUND_BG));
				}
				mBtnDrawer.performClick();
			}
		});

		tvBonusRound = (TextView) findViewById(R.id.tv_bonusround);
		tvBonusRound.setTypeface(PlayGame.termFont);
		tvBonusRound.setTextSize(22);
		tvBonusRound.setTextColor(Color.argb(255, 174, 255, 245));
		tvBonusRound.setVisibility(View.INVISIBLE);

		tvMovesBest = (TextView) findViewById(R.id.tv_moves_best);
		tvMovesBest.setTypeface(PlayGame.digiFont);
		tvMovesBest.setTextSize(14);
		tvMovesBest.setTextColor(Color.argb(255, 174, 255, 245));

		tvTimeBest = (TextView) findViewById(R.id.tv_time_best);
		tvTimeBest.setTypeface(PlayGame.digiFont);
		tvTimeBest.setTextSize(14);
		tvTimeBest.setTextColor(Color.argb(255, 174, 255, 245));

		imgMovesBest = (ImageView) findViewById(R.id.img_moves_best);
		imgTimeBest = (ImageView) findViewById(R.id.img_time_best);

		// Best-value widgets are meaningful only in challenge mode.
		if (gameType == 0 || gameType == 2
				|| gameType == 3) {
			imgMovesBest.setVisibility(View.INVISIBLE);
			imgTimeBest.setVisibility(View.INVISIBLE);
			tvMovesBest.setVisibility(View.INVISIBLE);
			tvTimeBest.setVisibility(View.INVISIBLE);
		}

		tvMoves = (TextView) findViewById(R.id.tv_moves);
		tvMoves.setTypeface(PlayGame.digiFont);
		tvMoves.setTextSize(16);
		tvMoves.setTextColor(Color.WHITE);

		tvLevel = (TextView) findViewById(R.id.tv_level);
		tvLevel.setTypeface(PlayGame.termFont);
		tvLevel.setTextSize(12);
		tvLevel.setTextColor(Color.WHITE);

		updateMovesAndLevel();

		// Built in code and attached later by startTimer, which must run before restartTimer,
		// pauseTimer or resumeTimer can show anything.
		mChronometer = new Chronometer(mContext);
		mChronometer.setTextSize(16);
		mChronometer.setGravity(Gravity.RIGHT);
		mChronometer.setTypeface(PlayGame.digiFont);
		mChronometer.setTextColor(Color.WHITE);
		mChronometer
				.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
					public void onChronometerTick(Chronometer chronometer) {
						if (chronometer.getText().toString().endsWith("0")
								&& !(chronometer.getText().toString()
										.equals("00:00"))) {
							chronometer.setTextColor(Color.WHITE);
						} else {
							chronometer.setTextColor(Color.WHITE);
						}
					}
				});
		timerLinearLayout = (LinearLayout) findViewById(R.id.timerLinearLayout);

		// The display size is passed with the count when p1 is constructed.
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		int height = display.getHeight();
		int width = display.getWidth();

		// Everything is hidden again until the setup below shows what the mode needs.
		imgMovesBest.setVisibility(View.INVISIBLE);
		imgTimeBest.setVisibility(View.INVISIBLE);
		tvMovesBest.setVisibility(View.INVISIBLE);
		tvMoves.setVisibility(View.INVISIBLE);
		tvTimeBest.setVisibility(View.INVISIBLE);

		promo = mContext.findViewById(R.id.promo);
		promo.setVisibility(View.INVISIBLE);
		// Restarts at 0 for each activity; the next-level button tests it against bonusSteps.
		gamesCount = 0;
		// A free build without the purchase shows the promo instead of play once the challenge
		// index passes 24, and this path skips the p1 constructor.
		if (Global.APP_TYPE == 0
				&& !PlayGame.isInAppPurchased && mPlayerLevel > 24
				&& gameType == 1) {
			setupPromo();
		} else {

			try {
				LinearLayout imageLayout = (LinearLayout) findViewById(R.id.bodyLayout);
				// Every mode uses index / 3 + 4 here, so index 10 gives 7.
				p1 = new GameLayout(this, width, height, (mPlayerLevel /PLAYER_LEVEL_STEPS_ARCADE) + 4);
				p1.setFocusable(true);
				p1.setFocusableInTouchMode(true);
				p1.requestFocus();
				imageLayout.setFocusable(true);
				imageLayout.setFocusableInTouchMode(true);
				imageLayout.requestFocus();

				// p1 is inserted as the first child of the body layout.
				imageLayout.addView(p1, 0);
				progress_small0 = (ProgressBar) findViewById(R.id.progress_small0);
				mGameState = GAME_STATE_NOTSTARTED;
				mBtnRestart.setEnabled(false);	// temp disabled, enabled at end of setup..
				
				mGameState = GAME_STATE_INPROGRESS;
				p1.setVisibility(View.VISIBLE);
				p1.setEnabled(true);
				progress_small0.setVisibility(View.INVISIBLE);
				tvMoves.setVisibility(View.VISIBLE);
				if (gameType != 0
						&& gameType != 2
						&& gameType != 3) {
					imgMovesBest.setVisibility(View.VISIBLE);
					imgTimeBest.setVisibility(View.VISIBLE);
					tvMovesBest.setVisibility(View.VISIBLE);
					tvTimeBest.setVisibility(View.VISIBLE);
				}

				updateMovesAndLevel();
				mBtnRestart.setEnabled(true);

				// startTimer attaches and starts the chronometer; restartTimer then resets its
				// base once more.
				startTimer();
				restartTimer(); // restart the timer so it is done once..
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		//
		tempIsMusicOn = PlayGame.isMusicOn;
	}

	/**
	 * Posts returnRes2 to the UI thread, so callers on any thread can resume the chronometer that
	 * the solution button paused.
	 */
	public static void enableAfterSolution() {
		mContext.runOnUiThread(returnRes2);
	}

	private static Runnable returnRes2 = new Runnable() {
		public void run() {

			resumeTimer();

		}
	};

	/**
	 * Attaches the shared banner to the bottom container when in-game ads are on and no purchase
	 * exists. onPause removes it, so each resume adds it back; an add that fails because the
	 * banner already has a parent is ignored.
	 */
	public void setupAd() {
		if (Global.APP_TYPE == 0
				&& Global.gamescreen_ad_visible_value
				&& !PlayGame.isInAppPurchased) {
			AdLibrary.onResume();
			layout_ad = (LinearLayout) findViewById(R.id.layout_ad);
			if (layout_ad != null) {
				try {
					layout_ad.addView(PlayGame.adBannerView);
				} catch (Exception e) {
				}
			}

		}
	}
	@Override
	protected void onDestroy() {
		// Releases the purchase database and billing binding created in onCreate.
		super.onDestroy();
		mPurchaseDatabase.close();
		mBillingService.unbind();
		
		System.gc();
	}

	/**
	 * Snapshots the music setting, detaches the banner and writes progress. It pauses the
	 * chronometer for a running arcade or challenge round or cancels a running bonus countdown,
	 * records the previous state before forcing PAUSED, and pauses the music track for the mode.
	 */
	@Override
	protected void onPause() {
		AdLibrary.onPause();
		super.onPause();
		tempIsMusicOn = PlayGame.isMusicOn;
		if (Global.APP_TYPE == 0 && layout_ad != null
				&& Global.gamescreen_ad_visible_value
				&& !PlayGame.isInAppPurchased) {
			if (layout_ad != null) {
				try {
					layout_ad.removeView(PlayGame.adBannerView);
				} catch (Exception e) {
				}
			}

		}
		writeToPrefs();
		if (mGameState == GAME_STATE_INPROGRESS
				&& (gameType == 0 || gameType == 1)) {
			pauseTimer();
		} else if (mGameState == GAME_STATE_INPROGRESS
				&& gameType == 3) {
			// With a three-minute countdown this check passes for a running bonus. The flag tells
			// onResume to rebuild the countdown from nTimerBonusCurrent.
			if (nTimerBonusCurrent < 300000) { // 5 minutes
				nTimerBonusDidPause = true;
				cdtBonus.cancel();
			}
		}
		mGameStateLast = mGameState;
		mGameState = GAME_STATE_PAUSED;
		if (gameType == 3) {
			PlayGame.pauseSound(Global.gameSounds
					.get(Global.GAME_SOUND_BG_BONUS));
		} else {
			PlayGame.pauseSound(Global.gameSounds.get(Global.GAME_SOUND_BG));
		}
	}

	@Override
	protected void onResume() {
		// Applies any purchase finished while away, then re-adds the banner before sounds and
		// timers resume.
		checkForInappPurchase();
		setupAd();
		//
		if (tempIsMusicOn != PlayGame.isMusicOn) {
			PlayGame.isSoundOn = PlayGame.isMusicOn;
			if (PlayGame.isSoundOn) {
				mBtnAudio.setImageResource(R.drawable.st_btn_sel);
				PlayGame.playSound(
						Global.gameSounds.get(Global.GAME_SOUND_BG), true);
			} else {
				mBtnAudio.setImageResource(R.drawable.st_btn);
			}
		}

		// play sound based on music status.
		if (PlayGame.isSoundOn && gameType != 3) {
			PlayGame.playSound(Global.gameSounds.get(Global.GAME_SOUND_BG),
					true);
		} else if (gameType == 3 && PlayGame.isSoundOn
				&& Global.gameSounds.get(Global.GAME_SOUND_BG) != -1) {
			PlayGame.playSound(
					Global.gameSounds.get(Global.GAME_SOUND_BG_BONUS), true);
		}
		//
		if (mGameState == GAME_STATE_PAUSED) {
			mGameState = mGameStateLast;
		}
		if (mGameState == GAME_STATE_INPROGRESS
				&& (gameType == 0 || gameType == 1)) {
			resumeTimer();
		}
		if (nTimerBonusDidPause && mGameState == GAME_STATE_INPROGRESS
				&& gameType == 3) {
			// A new countdown starts with the remaining time, so 95000 ms left resumes at 01:35.
			setupTimer(nTimerBonusCurrent);
			nTimerBonusDidPause = false;
		}
		super.onResume();
	}

	/**
	 * Set by onPause when it cancels the bonus countdown; cleared once onResume restarts it.
	 */
	static boolean nTimerBonusDidPause = false;

	/**
	 * Stops the display and records elapsed time. Example: base 1000 paused at 31000 gives 30000
	 * ms; resumeTimer at 50000 then sets base 20000 and the display continues from 00:30.
	 */
	protected void pauseTimer() {
		mChronometer.stop();

		elapsedMillis = SystemClock.elapsedRealtime() - mChronometer.getBase();
	}

	public static void resumeTimer() {
		// The base is moved forward by the paused gap, so time spent paused is not counted.
		mChronometer.setBase(SystemClock.elapsedRealtime() - elapsedMillis);
		mChronometer.start();
	}

	/**
	 * Static counterpart of writeToPrefs for the static overlay handlers; both write the same keys
	 * to the PlayGame preferences. nLastPlayedLevel is written only when it equals mPlayerLevel.
	 */
	private static void staticWriteToPrefs() {
		smPrefs_ = mContext.getSharedPreferences("PlayGame",
				Context.MODE_PRIVATE);
		smEditor_ = smPrefs_.edit();

		if (PlayGame.nLastPlayedLevel == mPlayerLevel) {
			smEditor_.putInt("nLastPlayedLevel", mPlayerLevel);
		}
		smEditor_.putInt("nLastPlayedLevelArcade",
				PlayGame.nLastPlayedLevelArcade);
		smEditor_.putBoolean("shouldUploadFirstArcade",
				PlayGame.shouldUploadFirstArcade);
		smEditor_.putBoolean("shouldUploadFirstChallenge",
				PlayGame.shouldUploadFirstChallenge);
		smEditor_.putLong("nTotalArcadeScore", PlayGame.nTotalArcadeScore);
		smEditor_.putLong("nTotalChallengeScore", PlayGame.nTotalChallengeScore);
		smEditor_.putBoolean("isMusicOn", PlayGame.isMusicOn);
		// temp. scores
		smEditor_.putLong("nDailyArcadeScore", PlayGame.nDailyArcadeScore);
		smEditor_.putLong("nWeeklyArcadeScore", PlayGame.nWeeklyArcadeScore);
		smEditor_
				.putLong("nMonthlyArcadeScore", PlayGame.nMonthlyArcadeScore);

		smEditor_.putLong("nDailyChallengeScore",
				PlayGame.nDailyChallengeScore);
		smEditor_.putLong("nWeeklyChallengeScore",
				PlayGame.nWeeklyChallengeScore);
		smEditor_.putLong("nMonthlyChallengeScore",
				PlayGame.nMonthlyChallengeScore);

		// commit writes synchronously, so the values are stored before a finish that may follow.
		smEditor_.commit();
	}

	/**
	 * Instance version used by onPause, writing the same keys as staticWriteToPrefs.
	 */
	private void writeToPrefs() {
		mPrefs_ = getSharedPreferences("PlayGame", Context.MODE_PRIVATE);
		mEditor_ = mPrefs_.edit();

		if (PlayGame.nLastPlayedLevel == mPlayerLevel) {
			mEditor_.putInt("nLastPlayedLevel", mPlayerLevel);
		}
		mEditor_.putInt("nLastPlayedLevelArcade",
				PlayGame.nLastPlayedLevelArcade);
		mEditor_.putBoolean("shouldUploadFirstArcade",
				PlayGame.shouldUploadFirstArcade);
		mEditor_.putBoolean("shouldUploadFirstChallenge",
				PlayGame.shouldUploadFirstChallenge);
		mEditor_.putLong("nTotalArcadeScore", PlayGame.nTotalArcadeScore);
		mEditor_.putLong("nTotalChallengeScore", PlayGame.nTotalChallengeScore);
		mEditor_.putBoolean("isMusicOn", PlayGame.isMusicOn);
		// temp. scores
		mEditor_.putLong("nDailyArcadeScore", PlayGame.nDailyArcadeScore);
		mEditor_.putLong("nWeeklyArcadeScore", PlayGame.nWeeklyArcadeScore);
		mEditor_.putLong("nMonthlyArcadeScore", PlayGame.nMonthlyArcadeScore);

		mEditor_.putLong("nDailyChallengeScore", PlayGame.nDailyChallengeScore);
		mEditor_.putLong("nWeeklyChallengeScore",
				PlayGame.nWeeklyChallengeScore);
		mEditor_.putLong("nMonthlyChallengeScore",
				PlayGame.nMonthlyChallengeScore);

		mEditor_.commit();
	}

	/**
	 * While an overlay is visible, or in bonus or practice, every key is consumed here without
	 * reaching super. Otherwise Back opens the quit dialog unless one is open or the game is over,
	 * Menu toggles the drawer, and other keys go to the default handler.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (alert_challenge_over.getVisibility() == View.VISIBLE
				|| alert_game_over.getVisibility() == View.VISIBLE) {
			// do nothing
		} else {
			if (gameType == 3 || gameType == 2) {
				// do nothing
			} else {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (!isQuitting && mGameState != GAME_STATE_OVER) {
						if (gameType == 2) {
							startQuitting(" are you sure you want to quit the practice mode? ");
						} else {
							startQuitting(" are you sure you want to quit this game? ");
						}
					}
				} else if (keyCode == KeyEvent.KEYCODE_MENU) {
					mBtnDrawer.performClick();
				} else {
					handled = super.onKeyDown(keyCode, event);
				}
			}
		}
		return handled;
	}

	/**
	 * Sets isQuitting so repeated Back presses do not stack dialogs, silences the disturbance
	 * sound and pauses the chronometer for a running arcade, practice or challenge round. Yes
	 * finishes with result 4; No resumes the chronometer under the same condition.
	 */
	private void startQuitting(String _msg) {
		isQuitting = true;
		canPlayDisturbance = false;
		PlayGame.pauseSound(Global.gameSounds
				.get(Global.GAME_SOUND_DISTURBANCE));
		if (mGameState == GAME_STATE_INPROGRESS
				&& (gameType == 0
						|| gameType == 2 || gameType == 1)) {
			pauseTimer();
		}
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
		customBuilder
				.setTitle("Space Out")
				.setMessage(_msg)
				.setPositiveButton(R.drawable.btn_yes,R.drawable.btn_yes_sel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intentDone = new Intent();
								setResult(4, intentDone);
								finish();
								isQuitting = false;
								PlayGame.playSound(
										Global.gameSounds
												.get(Global.GAME_SOUND_ALERTBUTTON),
										false);
								dialog.dismiss();
							}
						})
				.setNegativeButton(R.drawable.btn_no,R.drawable.btn_no_sel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								isQuitting = false;
								PlayGame.playSound(
										Global.gameSounds
												.get(Global.GAME_SOUND_ALERTBUTTON),
										false);
								if (mGameState == GAME_STATE_INPROGRESS
										&& (gameType == 0
												|| gameType == 2 || gameType == 1)) {
									resumeTimer();
								}
								dialog.dismiss();
							}
						});

		// don't forget to create dialog from builder
		Dialog dialog = customBuilder.create();
		dialog.setCancelable(false);
		PlayGame.playSound(Global.gameSounds.get(Global.GAME_SOUND_POPUP),
				false);
		dialog.show();
	}

	/**
	 * True while the quit dialog is open; onKeyDown reads it.
	 */
	Boolean isQuitting = false;

	@Override
	public void onStart() {
		super.onStart();
		
		// Owned purchases are read on a separate thread so the database query stays off the UI
		// thread.
		initializeOwnedItems();
		
		// The analytics session opened here is closed in onStop.
		if (Global.APP_TYPE == 0) {
			FlurryAgent.onStartSession(this, Global.FLURRY_ID); // "context", Flurry API key
		} else {
			FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY"); // "context", Flurry API key
		}
		
	}

	@Override
	public void onStop() {
		FlurryAgent.onEndSession(this);// "context"
		super.onStop();
	}

	/**
	 * Public with a single View argument, the signature a layout onClick attribute needs; it logs
	 * the click and runs a HeyzapLib check-in.
	 */
	public void doHeyzapCheckin(View v) {
		FlurryAgent.onEvent("Heyzap Clicked", null);
		// Heyzap Code
		HeyzapLib.checkin(this);
	}
	
	private void initializeOwnedItems() {
		new Thread(new Runnable() {
			public void run() {
				doInitializeOwnedItems();
			}
		}).start();
	}
	
	private void doInitializeOwnedItems() {
			// Collects the product ids from the _id column of every purchased row into a local
			// set. A null cursor returns early, and the finally block closes the cursor even if
			// the column lookup throws.
			Cursor cursor = mPurchaseDatabase.queryAllPurchasedItems();
			if (cursor == null) {
				return;
			}

			final Set<String> ownedItems = new HashSet<String>();
			try {
				final int productIdCol = cursor.getColumnIndexOrThrow(
						"_id");
				while (cursor.moveToNext()) {
					String productId = cursor.getString(productIdCol);
					ownedItems.add(productId);
				}
			} finally {
				cursor.close();
			}
	}
	/**
	 * Buys the given item only when billing is supported and the active network is both available
	 * and connected; otherwise a toast explains. When billing is unsupported it shows an info
	 * dialog, logs an analytics event and shows a toast.
	 */
	private final void showPaymentDialog(int itemNumber) {
		if (mBillingService.checkBillingSupported()) {
			ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			if (conMgr.getActiveNetworkInfo() != null
					&& conMgr.getActiveNetworkInfo().isAvailable()
					&& conMgr.getActiveNetworkInfo().isConnected()) {
				InAppBilling.buyPurchase(itemNumber);
			} else {
				Toast.makeText(this, "No internet connection.", Toast.LENGTH_SHORT).show();
			}
		} else {
			billingNotSupported();
			FlurryAgent.onEvent("INAPP BILLING NOT SUPPORTED");
			Toast toast = Toast.makeText(this, "InApp Billing not Supported", Toast.LENGTH_SHORT);
			toast.show();
		}
	}
	
	/**
	 * Dialog that lets the player dismiss it or open a help page in the browser.
	 */
	private void billingNotSupported() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("InApp Billing not Supported")
		.setCancelable(true)
		.setIcon(android.R.drawable.ic_dialog_info)
		.setPositiveButton("No Thanks!", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("Steps to upgrade Market", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				@SuppressWarnings("unused")
				Intent updateVersion = new Intent();
				Intent updateIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://support.google.com/androidmarket/bin/answer.py?hl=en&answer=190860"));
				startActivity(updateIntent);
			}
		});
		
		builder.create();
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	private void checkForInappPurchase(){
		
		// A value of 1 marks a completed purchase. PlayGame.isInAppPurchased is set and saved in
		// the PlayGame preferences, and the flag is reset to 0 so the message shows only once.
		if(Consts.inAppButtonClicked == 1){
			Log.d("Untangle","Successfully upgraded to pro");
			Toast toast = Toast.makeText(this, "You've upgraded to the pro version.", Toast.LENGTH_SHORT);
			toast.show();
			
			SharedPreferences mPrefs = getSharedPreferences("PlayGame", Context.MODE_PRIVATE);
			SharedPreferences.Editor mEditor = mPrefs.edit();
			PlayGame.isInAppPurchased = true;
			mEditor.putBoolean("isPayPalSuccess", PlayGame.isInAppPurchased);
			mEditor.commit();
			
			FlurryAgent.onEvent("InApp purchased");
			Consts.inAppButtonClicked = 0;	
		}
	}
}
