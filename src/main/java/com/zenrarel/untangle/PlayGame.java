/*
 * Launcher activity that shows a splash image for three seconds and then builds an animated main
 * menu whose buttons open the game modes, settings, scores, help and info screens after a short
 * fly-out animation. onCreate decides lite or paid from the package name in setupApp, then fetches
 * a remote config on a background thread; returnResAds applies it on the UI thread by adding ads,
 * showing purchase buttons and possibly opening the other-apps screen. Player settings and daily,
 * weekly and monthly score counters live in static fields. readFromPrefs loads them on each
 * resume, zeroing any whose GMT day, week or month has changed, and writeToPrefs saves them on
 * pause. Static sound helpers keep one cached MediaPlayer per sound resource, and the in-app
 * purchase state is kept under the "isPayPalSuccess" preference key.
 */
package com.zenrarel.untangle;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrarel.common.ZenrarelUtil;
import com.zenrarel.library.AdLibrary;
import com.zenrarel.common.ConfigLibrary;
import com.zenrarel.common.HttpRequest;
import com.zenrarel.untangle.inapp.BillingService;
import com.zenrarel.untangle.inapp.Consts;
import com.zenrarel.untangle.inapp.InAppBilling;
import com.apperhand.device.android.AndroidSDKProvider;
import com.flurry.android.FlurryAgent;
import com.heyzap.sdk.HeyzapLib;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * This will be called when the first Screen is displayed. It will display an intro screen and then show the Play GAme Screen.
 * 
 */
public class PlayGame extends Activity {

	// The Splash Screen Handler
	private static final long SPLASHTIME = 3000;
	/**
	 * Only message code splashHandler reacts to; onCreate sends it delayed by SPLASHTIME, so the
	 * menu appears 3000 ms after creation.
	 */
	private static final int STOPSPLASH = 0;

	// Preferences and their values
	private SharedPreferences mPrefs_;
	/**
	 * Shared editor slot: writeToPrefs assigns a fresh editor here, and the transfer dialog's Yes
	 * handler commits that same editor again right after calling writeToPrefs.
	 */
	private SharedPreferences.Editor mEditor_;

	// Player Settings
	public static String mStrPlayerName = "";
	/**
	 * Lifetime totals. readFromPrefs sets an upload flag on a period rollover only when the
	 * matching total is non-zero.
	 */
	public static long nTotalArcadeScore = 0;
	public static long nTotalChallengeScore = 0;
	/**
	 * Set true when a day, week or month rolls over with a non-zero total, and persisted by
	 * writeToPrefs so the flag survives a restart.
	 */
	public static boolean shouldUploadFirstArcade = false;
	public static boolean shouldUploadFirstChallenge = false;
	private ProgressDialog mProgressDialogScores;

	// InAppBilling
	public static boolean isInAppPurchased = false;
	/**
	 * Bound to this activity in onCreate and unbound in onDestroy; showPaymentDialog asks it
	 * whether billing is supported before any purchase.
	 */
	private BillingService mBillingService;

	/**
	 * Loaded once from assets in onCreate and kept static so other screens can share them; they
	 * stay null until the first onCreate has run.
	 */
	public static Typeface tahoma;
	public static Typeface digiFont;
	public static Typeface termFont;
	public static Typeface transFont;
	public static Typeface AGENCYR;

	public static boolean isPlayingGame = false;
	/**
	 * isMusicOn gates playSound only; pauseSound and stopSound act whatever its value, so music
	 * can still be paused after it is switched off.
	 */
	public static boolean isSoundOn = true;
	public static boolean isMusicOn = true;
	public static int nGameSoundCounter = 0;
	/**
	 * A non-zero challenge level sends the challenge button through IntermediateScreen, and a
	 * non-zero arcade level makes the arcade button offer to resume.
	 */
	public static int nLastPlayedLevel = 0;
	public static int nLastPlayedLevelArcade = 0;
	/**
	 * Cache keyed by raw sound resource id, filled lazily by playSound and pauseSound. Entries are
	 * only ever added, so each resource gets one player that is reused. Every access locks the
	 * map.
	 */
	private static Map<Integer, MediaPlayer> mediaPlayers_ = new HashMap<Integer, MediaPlayer>(20);

	// the animated splash screen
	private ImageView splash_;
	private ImageView dot_pointer;
	private ImageView earth_map;
	/**
	 * Counter for the other-apps screen. onStop adds one and wraps to 0 past
	 * AdLibrary.otherAppsFreq; with a frequency of 3 it cycles 1, 2, 3, 0. returnResAds may show
	 * the screen when it equals the frequency.
	 */
	private int otherAppsFreqLast = 0;

	// Buttons of this screen
	private ImageButton mBtnArcade;
	private ImageButton mBtnChallenge;
	private ImageButton mBtnSettings;
	private ImageButton mBtnScores;
	private ImageButton mBtnDemo;
	private ImageButton mBtnHelp;
	private ImageButton mBtnInfo;

	// Config & Ads Params
	public static Activity mContext = null;
	/**
	 * Added to adlayout by returnResAds, removed before each child screen is launched and re-added
	 * in onActivityResult for lite builds, so the banner is attached to one parent at a time.
	 */
	public static View adBannerView;
	/**
	 * Raw config text returned by ConfigLibrary and parsed as JSON in returnResAds. It stays null
	 * if the fetch threw.
	 */
	public static String configFile;
	public static Activity mContextGeneric;
	public static LinearLayout adlayout = null;

	// For Beacon
	private boolean isBeaconSuccess = false;

	// Time Stuff Counts
	public static long nDailyArcadeScore = 0;
	public static long nDailyChallengeScore = 0;
	/**
	 * Boxed markers compared with int calendar fields by unboxing. writeToPrefs also unboxes them,
	 * so they must have been loaded by readFromPrefs before a save.
	 */
	public static Integer nDate;
	public static long nWeeklyArcadeScore = 0;
	public static long nWeeklyChallengeScore = 0;
	public static Integer nWeek;
	public static long nMonthlyArcadeScore = 0;
	public static long nMonthlyChallengeScore = 0;
	public static Integer nMonth;
	public static Integer nYear;

	/**
	 * Vibrator service handle, fetched at the end of loadView.
	 */
	Vibrator v;

	// Coordinates
	private float triangle_pointer_x = 55;
	private float triangle_pointer_y = 180;
	private float triangle_up_x = 0;
	private float triangle_up_y = 64;
	private float triangle_down_x = 0;
	private float triangle_down_y = 350;
	private float dot_pointer_x = 0;
	private float dot_pointer_y = 0;
	private float challenge_x = 25;
	private float challenge_y = 40;
	private float arcade_x = 40;
	private float arcade_y = 80;
	private float settings_x = 47;
	private float settings_y = 120;
	private float scores_x = 42;
	private float scores_y = 160;
	private float demo_x = 33;
	private float demo_y = 200;

	/**
	 * Created on the main thread, so STOPSPLASH is handled there. It hides the splash and calls
	 * loadView, which is where the menu buttons are first looked up and wired.
	 */
	private Handler splashHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case STOPSPLASH:
				splash_.setVisibility(View.GONE);
				loadView(); 
				break;
			}
			super.handleMessage(msg);
		}
	};

	private Runnable setupBeacon;
	private Runnable runnableGetConfig;
	private Runnable uploadScores;
	/**
	 * writeToPrefs saves only while this is non-null. It is set to "sample" here and not
	 * reassigned in this file.
	 */
	private String outOfMemoryChecker = "sample";

	/**
	 * Order matters: setupApp must run before the splash and header choices because it sets
	 * Global.APP_TYPE, and setupConfig runs after setContentView because returnResAds looks up
	 * views.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Base
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// In the Beginning
		if (Global.BUILD_FOR_X == 0) {
			// This SDK is initialised only for store build 0.
			AndroidSDKProvider.initSDK(this);
		}

		// Market URL
		if (Global.BUILD_FOR_X == 0) {
			// Use android market
			Global.moreAppsURL = "market://search?q=examplestudio";
			// BUILD_FOR_X 0 picks the first store's search URL and pro link; any other value picks
			// the second store's listing. The buy button later opens pro_url_value.
			Global.pro_url_value = Global.pro_url_value_ANDROIDMARKET;
		} else {
			// Use amazon market
			Global.moreAppsURL = "http://www.amazon.com/gp/mas/dl/android?p=com.zenrarel.apps.photosniffer&showAll=1";
			Global.pro_url_value = Global.pro_url_value_AMAZONMARKET;
		}

		// Setup the promo layout
		promo = findViewById(R.id.promo);
		// The promo overlay stays hidden until the purchase button is tapped; setupPromo wires its
		// buttons.
		promo.setVisibility(View.INVISIBLE);

		// Set the Context
		PlayGame.mContext = this;
		// Static context used by playSound to create players, so every cached MediaPlayer is
		// created from the most recently created instance of this activity.
		Global.versionName = ZenrarelUtil.getVersionName(this);

		// Main important Setup
		setupApp();

		// Set the Fonts
		tahoma = Typeface.createFromAsset(getAssets(), "fonts/tahoma.ttf");
		digiFont = Typeface.createFromAsset(getAssets(), "fonts/LCD-N___.TTF");
		termFont = Typeface.createFromAsset(getAssets(), "fonts/terminator_real_nfi.ttf");
		transFont = Typeface.createFromAsset(getAssets(), "fonts/Transformers.ttf");
		AGENCYR = Typeface.createFromAsset(getAssets(), "fonts/AGENCYR.TTF");

		// InApp Billing
		InAppBilling.Initialize(this);
		// Initialize the service for purchase settings.
		mBillingService = new BillingService();
		// Billing needs a context before showPaymentDialog can call checkBillingSupported;
		// onDestroy unbinds it.
		mBillingService.setContext(this);

		// Set the Screen
		splash_ = (ImageView) findViewById(R.id.splashscreen);
		// APP_TYPE was just set by setupApp: 0 for the lite package and 1 for the paid one.
		if (Global.APP_TYPE == 0) {
			splash_.setBackgroundResource(R.drawable.bg_splash);
		} else {
			splash_.setBackgroundResource(R.drawable.bg_splash_pro);
		}

		// Set header and other specific stuff image at top
		if (Global.APP_TYPE == 0) {
			((ImageView) findViewById(R.id.header)).setImageResource(R.drawable.logo_header);
			((RelativeLayout) findViewById(R.id.bottomButtonsLayout)).setPadding(0, 0, 0, 45);
		} else {
			((ImageView) findViewById(R.id.header)).setImageResource(R.drawable.logo_header_pro);
			((LinearLayout) findViewById(R.id.layout_ad)).setVisibility(View.INVISIBLE);
		}

		// Starts the config fetch now, so the config usually arrives during the 3000 ms splash.
		// loadView and returnResAds can still finish in either order.
		setupConfig();

		// Create the Splash Screen Handler, and ping it in 3 seconds!
		Message msg = new Message();
		msg.what = STOPSPLASH;
		// A fresh Message is posted with a delay, so menu setup always waits the full splash time.
		splashHandler.sendMessageDelayed(msg, SPLASHTIME);
	}

	@Override
	protected void onDestroy() {
		// Releases the billing connection bound in onCreate.
		super.onDestroy();
		// Unbind the billing service.
		mBillingService.unbind();
	}

	/**
	 * Looks up or lazily creates the cached player for the resource, then sets looping and volume
	 * before starting. It does nothing when music is off or the id is -1, and swallows every
	 * exception. Because players are cached, starting a paused player resumes it from where it
	 * stopped.
	 */
	public static void playSound(int sound, boolean loop) {
		try {
			if (isMusicOn && sound != -1) {
				synchronized (mediaPlayers_) {
					try {
						MediaPlayer mediaPlayer = mediaPlayers_.get(sound);
						if (mediaPlayer == null) {
							mediaPlayer = MediaPlayer.create(mContext, sound);
							if (mediaPlayer != null) {
								mediaPlayers_.put(sound, mediaPlayer);
							}
						}
						if (mediaPlayer != null) {
							mediaPlayer.setLooping(loop);
							// Volume is set on every call because the cached player keeps it:
							// game-over and challenge-over sounds play at 0.75, and everything
							// else at full volume.
							if (sound == Global.gameSounds.get(Global.GAME_SOUND_GAMEOVER) || sound == Global.gameSounds.get(Global.GAME_SOUND_CHALLENGEOVER)) {
								mediaPlayer.setVolume(0.75f, 0.75f);
							} else {
								mediaPlayer.setVolume(1.0f, 1.0f);
							}
							mediaPlayer.start();
						}
					} catch (Exception e) {
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Creates and caches the player if needed even though it only pauses, then pauses only when it
	 * is playing. Ids of -1 are ignored and errors are swallowed.
	 */
	public static void pauseSound(int sound) {
		if (sound != -1) {
			try {
				synchronized (mediaPlayers_) {
					try {
						MediaPlayer mediaPlayer = mediaPlayers_.get(sound);
						if (mediaPlayer == null) {
							mediaPlayer = MediaPlayer.create(mContext, sound);
							if (mediaPlayer != null) {
								mediaPlayers_.put(sound, mediaPlayer);
							}
						}
						if (mediaPlayer != null && mediaPlayer.isPlaying()) {
							mediaPlayer.pause();
						}
					} catch (Exception e) {
					}
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Pauses rather than stops, so a later playSound on the same id resumes from the paused
	 * position. An id with no cached player, including -1, does nothing.
	 */
	public static void stopSound(int sound) {
		synchronized (mediaPlayers_) {
			MediaPlayer mediaPlayer = mediaPlayers_.get(sound);
			if (mediaPlayer != null) {
				mediaPlayer.pause();
			}
		}
	}

	/**
	 * Holds the most recent disturbance runnable. Older runnables compare themselves to it and
	 * quit, so only the latest pending Next can ever play the sound.
	 */
	private static Runnable disturbance;

	// Once Next is pressed and the next game-over panel is up (Untangle.canPlayDisturbance), the disturbance
	// sound plays a little later; leaving the panel pauses it. The wait ends with the game screen.
	public static void sendDelayedDisturbance() {
		// The Handler is bound to the calling thread's looper, so this must be called from a
		// thread with a looper such as the main thread.
		final Activity game = (Activity) Untangle.p1.getContext();
		final Handler handler = new Handler();
		disturbance = new Runnable() {
			public void run() {
				if (disturbance != this || game.isFinishing()) {
					return; // a later Next waits instead, or the game screen is gone
				}
				if (Untangle.canPlayDisturbance) {
					playSound(Global.gameSounds.get(Global.GAME_SOUND_DISTURBANCE), false);
				} else {
					// Polls every 3000 ms until Untangle.canPlayDisturbance is true, then plays
					// the sound once and stops rescheduling.
					handler.postDelayed(this, 3000);
				}
			}
		};
		handler.postDelayed(disturbance, 3000);
	}

	/**
	 * This method will be used to setUp the Application Runtime
	 */
	public void setupApp() {

		// Setup all the String and other variable values too.
		mPrefs_ = getSharedPreferences("PlayGame", MODE_WORLD_READABLE);
		// Purchase state comes from "isPayPalSuccess"; readFromPrefs reloads it on every resume
		// and checkForInappPurchase sets it.
		isInAppPurchased = mPrefs_.getBoolean("isPayPalSuccess", false);

		// Setup the country code
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// ISO country code of the current network operator, taken from TelephonyManager.
		Global.COUNTRY_CODE = tm.getNetworkCountryIso();

		Global.uuid = android.provider.Settings.Secure.getString(getBaseContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		// ANDROID_ID can be null, so a fixed "EMULATOR" value keeps the uuid non-null for the HTTP
		// headers and ad parameters below.
		if (Global.uuid == null) {
			Global.uuid = "EMULATOR";
		}

		Global.PACKAGE_NAME = getPackageName();

		// The package name alone selects paid or lite. APPID and version feed the config file name
		// in getConfig; for lite that is "SPACEOUT_LITE_ANDROID" + "v" + "1.9.4" + ".txt".
		if (getPackageName().equals("com.zenrarel.untangle.paid")) {
			// Paid Version
			Global.APP_TYPE = 1;
			Global.APPID = "SPACEOUT_PAID_ANDROID";
			Global.version = "1.0";
			Global.FLURRY_ID = "YOUR_FLURRY_PAID_ID";

			try {
				PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				Global.version_info = pinfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			// Lite Version
			Global.APP_TYPE = 0;
			Global.APPID = "SPACEOUT_LITE_ANDROID";
			Global.version = "1.9.4";
			Global.FLURRY_ID = "YOUR_FLURRY_LITE_ID";

			try {
				PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				Global.version_info = pinfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}

		// Gives the ad library this device's uuid as a default parameter before any ad request is
		// made.
		Global.adLibDefaultParams.put(AdLibrary.ADLIB_PARAM_OAPPS_UUID_DEFAULT, Global.uuid);

		// Setup Headers for all HTTP References.
		HttpRequest.setupHeaders(Global.APPID, Global.version, "android", Global.uuid);

		// Run the Beacon
		mPrefs_ = getSharedPreferences("PlayGame", MODE_WORLD_READABLE);
		// The beacon runs only until it has succeeded once. The thread stores the result in
		// isBeaconSuccess, and writeToPrefs persists it on the next pause.
		isBeaconSuccess = mPrefs_.getBoolean("isBeaconSuccess", false);
		if (!isBeaconSuccess) {
			// perform operation in the background
			setupBeacon = new Runnable() {
				public void run() {
					String response = HttpRequest.makeHttpRequest(Global.BEACON_URL);
					if (response.equals("Successful")) {
						isBeaconSuccess = true;
					} else {
						isBeaconSuccess = false;
					}
				}
			};
			// A plain background thread, so the network call stays off the UI thread.
			Thread thread = new Thread(null, setupBeacon, "MagentoBackground");
			thread.start();
		}
	}

	/**
	 * This will be called when trying to start the Activity from Intent and wai tfor the results.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes 0 and 1 and the intermediate code are used by the menu launches. Lite
		// builds re-add the banner removed before launch, and any addView failure, such as a null
		// or still-attached banner, is swallowed.
		if ((requestCode == 0 || requestCode == 6 || requestCode == 1 || requestCode == Global.REQUEST_PLAYGAME_INTERMEDIATE) && Global.APP_TYPE == 0) {
			try {
				adlayout.addView(adBannerView);
			} catch (Exception e) {
			}
		}

		// Code 6 also hides the promo overlay on return.
		if (requestCode == 6) {
			promo.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Setup the buttons for Promo in one find
	 */
	private ImageButton btnBuyNow;
	private ImageButton btnUpgradeNow;
	private ImageButton btnNotNow;
	private TextView tv_buy_full1;
	private TextView tv_buy_full2;
	private TextView tv_buy_full3;
	private TextView tv_buy_full4;
	private TextView tv_buy_full5;
	private TextView tv_buy_full6;
	private TextView tv_moregames;
	private View promo;

	/**
	 * Called from loadView only when pro buying is enabled and nothing has been purchased. The
	 * empty click listener makes the overlay consume taps so they do not reach the menu
	 * underneath.
	 */
	public void setupPromo() {
		promo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
			}
		});

		tv_buy_full1 = (TextView) findViewById(R.id.tv_buy_full1);
		tv_buy_full1.setTypeface(PlayGame.termFont);
		tv_buy_full1.setTextSize(14f);
		tv_buy_full1.setTextColor(Color.argb(255, 0, 145, 160));
		tv_buy_full2 = (TextView) findViewById(R.id.tv_buy_full2);
		tv_buy_full2.setTypeface(PlayGame.termFont);
		tv_buy_full2.setTextSize(14f);
		tv_buy_full2.setTextColor(Color.argb(255, 255, 44, 75));
		tv_buy_full3 = (TextView) findViewById(R.id.tv_buy_full3);
		tv_buy_full3.setTypeface(PlayGame.termFont);
		tv_buy_full3.setTextSize(14f);
		tv_buy_full3.setTextColor(Color.argb(255, 0, 145, 160));
		// mContext was set to this activity in onCreate, so these lookups search the same layout
		// as findViewById.
		tv_buy_full4 = (TextView) PlayGame.mContext.findViewById(R.id.tv_buy_full4);
		tv_buy_full4.setTypeface(PlayGame.termFont);
		tv_buy_full4.setTextSize(14f);
		tv_buy_full4.setTextColor(Color.argb(255, 0, 145, 160));
		tv_buy_full5 = (TextView) PlayGame.mContext.findViewById(R.id.tv_buy_full5);
		tv_buy_full5.setTypeface(PlayGame.termFont);
		tv_buy_full5.setTextSize(14f);
		tv_buy_full5.setTextColor(Color.argb(255, 0, 145, 160));
		tv_buy_full6 = (TextView) PlayGame.mContext.findViewById(R.id.tv_buy_full6);
		tv_buy_full6.setTypeface(PlayGame.termFont);
		tv_buy_full6.setTextSize(14f);
		tv_buy_full6.setTextColor(Color.argb(255, 255, 44, 75));

		tv_moregames = (TextView) findViewById(R.id.tv_moregames);
		tv_moregames.setTypeface(PlayGame.termFont);
		tv_moregames.setTextSize(10f);
		tv_moregames.setTextColor(Color.argb(255, 255, 255, 255));

		btnBuyNow = (ImageButton) findViewById(R.id.btn_buynow);
		btnBuyNow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FlurryAgent.onEvent("PROMO - Buy Now", null);
				// Both branches open pro_url_value with a VIEW intent; only the way the intent is
				// built differs.
				if (Global.BUILD_FOR_X == 1) {
					String url = Global.pro_url_value;

					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					startActivity(i);
				} else {
					Intent updateIntent = new Intent("android.intent.action.VIEW", Uri.parse(Global.pro_url_value));
					startActivity(updateIntent);
				}
			}
		});
		// Swaps to the pressed image on down and back on up. It returns false so the click
		// listener still fires.
		btnBuyNow.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btnBuyNow.setImageResource(R.drawable.btn_buynow_sel);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					btnBuyNow.setImageResource(R.drawable.btn_buynow);
				}
				return false;
			}
		});

		btnUpgradeNow = (ImageButton) findViewById(R.id.btn_promoupgrade);
		// in_app_purchase_enabled_value is filled from the config by returnResAds, so this uses
		// whatever value it holds when loadView runs.
		if (!Global.in_app_purchase_enabled_value) {
			btnUpgradeNow.setVisibility(View.INVISIBLE);
			tv_buy_full4.setVisibility(View.INVISIBLE);
			tv_buy_full5.setVisibility(View.INVISIBLE);
			tv_buy_full6.setVisibility(View.INVISIBLE);
		}
		btnUpgradeNow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FlurryAgent.onEvent("PROMO - Upgrade Now", null);
				PlayGame.playSound(Global.gameSounds.get(Global.GAME_SOUND_WHOOSH), false);
				try {
					// The banner is detached before the purchase flow starts; the catch covers a
					// null banner or layout.
					adlayout.removeView(adBannerView);
				} catch (Exception e) {
				}
				showPaymentDialog(1);
			}
		});
		btnUpgradeNow.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btnUpgradeNow.setImageResource(R.drawable.btn_promoupgrade_sel);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					btnUpgradeNow.setImageResource(R.drawable.btn_promoupgrade);
				}
				return false;
			}
		});
		btnNotNow = (ImageButton) findViewById(R.id.btn_promonotnow);
		btnNotNow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FlurryAgent.onEvent("Promo - Not Now", null);
				// Only hides the overlay; the purchase button stays available to reopen it.
				promo.setVisibility(View.INVISIBLE);
			}
		});
		btnNotNow.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btnNotNow.setImageResource(R.drawable.btn_promonotnow_sel);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					btnNotNow.setImageResource(R.drawable.btn_promonotnow);
				}
				return false;
			}
		});
	}

	/**
	 * Non-cancelable single-button dialog that plays the popup sound on show and the alert-button
	 * sound on OK.
	 */
	protected void showAlert(String msg_) {
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
		customBuilder.setTitle("Space Out").setMessage(msg_).setPositiveButton(R.drawable.btn_ok, R.drawable.btn_ok_sel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				playSound(Global.gameSounds.get(Global.GAME_SOUND_ALERTBUTTON), false);
				dialog.dismiss();
			}
		});

		Dialog dialog = customBuilder.create();
		dialog.setCancelable(false);
		playSound(Global.gameSounds.get(Global.GAME_SOUND_POPUP), false);
		dialog.show();
	}

	private int animationCount = 0;
	/**
	 * Posted to the UI thread by getConfig after the fetch ends, whether it succeeded or not. It
	 * installs ads or the other-apps list, then applies config flags to the purchase button and
	 * decides whether to open the other-apps screen.
	 */
	private Runnable returnResAds = new Runnable() {
		@Override
		public void run() {
			adlayout = (LinearLayout) findViewById(R.id.layout_ad);
			adlayout.setSelected(false);
			adlayout.setFocusable(false);

			// Paid builds show no banner. If the other-apps URL has no "platform" parameter, app
			// id, version, platform and uuid are appended as a query string and the feature is
			// turned off.
			if (Global.APP_TYPE == 1) {
				AdLibrary.getOtherApps(mContextGeneric, Global.adLibDefaultParams, configFile);

				if (!AdLibrary.otherAppsURL.contains("platform")) {
					AdLibrary.otherAppsURL += "?appid=" + Global.APPID + "&version=" + Global.version + "&platform=" + "android" + "&uuid=" + Global.uuid;
					AdLibrary.otherAppsOn = false;
				}
			} else {
				// Lite builds request a banner only while no purchase is recorded.
				if (adlayout != null && !isInAppPurchased) {
					// Get the existing apps list
					AdLibrary.getOtherApps(mContextGeneric, Global.adLibDefaultParams, configFile);

					// Set up main ad
					adBannerView = AdLibrary.getAd(mContextGeneric, Global.adLibDefaultParams, configFile);
					if (adBannerView != null) {
						try {
							adlayout.addView(adBannerView);
							adlayout.invalidate();
						} catch (Exception e) {
						}
					}
				}
			}

			// Get the config file now
			try {
				// If configFile is null or not valid JSON, the outer catch skips every step below,
				// leaving the purchase button and Global flags as they were.
				JSONObject jsnConfigFile = new JSONObject(configFile);
				// game screen ads status
				try {
					// Each key is read in its own try, so a missing key keeps that Global value
					// and does not stop the keys after it.
					Global.gamescreen_ad_visible_value = jsnConfigFile.getBoolean("gamescreen_ad_visible");
				} catch (Exception e) {
				}

				// hide the upgrade button
				findViewById(R.id.btn_purchase).setVisibility(View.INVISIBLE);

				// buy status
				try {
					Global.pro_enable_buy_value = jsnConfigFile.getBoolean("pro_enable_buy");
				} catch (Exception e) {
				}

				// twitter
				try {
					Global.twitter_message_value = jsnConfigFile.getString(Global.twitter_message);
				} catch (Exception e) {
				}
				// The app-type default is set first, so the config value, when present, overrides
				// it on the next read.
				if (Global.APP_TYPE == 0) {
					Global.twitter_app_url_value = Global.twitter_app_url_value_lite;
				} else {
					Global.twitter_app_url_value = Global.twitter_app_url_value_paid;
				}
				try {
					Global.twitter_app_url_value = jsnConfigFile.getString(Global.twitter_app_url);
				} catch (Exception e) {
				}

				// InApp settings
				try {
					Global.in_app_purchase_enabled_value = jsnConfigFile.getBoolean("in_app_purchase_enabled");
				} catch (Exception e) {
				}
				// buy status
				if (Global.pro_enable_buy_value || (Global.in_app_purchase_enabled_value && !isInAppPurchased)) {
					findViewById(R.id.btn_purchase).setVisibility(View.VISIBLE);
				}

				SharedPreferences settings = getSharedPreferences("PlayGame", MODE_PRIVATE);
				otherAppsFreqLast = settings.getInt("otherAppsFreqLast", 0);
				// Opens the other-apps screen only for store build 0 when the URL is non-empty and
				// the feature is on, and either the frequency flag is on or the stop counter
				// equals otherAppsFreq. With a frequency of 3 and a stored counter of 3, it opens.
				if ((AdLibrary.otherAppsURL != null) && (Global.BUILD_FOR_X == 0) && (!AdLibrary.otherAppsURL.equals("")) && (AdLibrary.otherAppsOn) && (AdLibrary.otherAppsFreqOn || AdLibrary.otherAppsFreq == otherAppsFreqLast)) {
					Intent intentOtherApps = new Intent(mContextGeneric, ActivityOtherApps.class);
					intentOtherApps.putExtra("showDontShowOften", true);
					startActivity(intentOtherApps);
				}
			} catch (Exception e) {
			}
		}
	};

	/**
	 * This will be called to actually present the Main Screen to the user after the Splash Screen has gone away.
	 */
	private void loadView() {
		// Runs once, from the splash handler. Coordinates are scaled in place, so a second call
		// would scale them again.
		adlayout = (LinearLayout) findViewById(R.id.layout_ad);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		float height = display.getHeight();
		float width = display.getWidth();
		// Scale factors from the 320 x 533 reference. On 480 x 800 they are 1.5 and about 1.501.
		float xfactor = width / 320f;
		float yFactor = height / 533f;

		triangle_pointer_x = triangle_pointer_x * xfactor;
		triangle_pointer_y = triangle_pointer_y * yFactor;
		triangle_up_x = triangle_up_x * xfactor;
		triangle_up_y = triangle_up_y * yFactor;
		triangle_down_x = triangle_down_x * xfactor;
		triangle_down_y = triangle_down_y * yFactor;
		dot_pointer_x = dot_pointer_x * xfactor;
		dot_pointer_y = dot_pointer_y * yFactor;

		arcade_x = arcade_x * xfactor;
		arcade_y = arcade_y * yFactor;
		challenge_x = challenge_x * xfactor;
		challenge_y = challenge_y * yFactor;

		settings_x = settings_x * xfactor;
		settings_y = settings_y * yFactor;
		scores_x = scores_x * xfactor;
		scores_y = scores_y * yFactor;
		demo_x = demo_x * xfactor;
		demo_y = demo_y * yFactor;

		// Try to check if we have Heyzap allowed to be used?
		if ((Integer.parseInt(Build.VERSION.SDK) < 4) || (Global.BUILD_FOR_X == 1)) {
			try {
				findViewById(R.id.hzbutton).setVisibility(View.INVISIBLE);
			} catch (Exception e) {
			}
		}

		// set the promo view
		Log.e("PlayGame", "Global.pro_enable_buy_value: " + Global.pro_enable_buy_value);
		// Both values decide whether the promo and purchase button are set up just below.
		Log.e("PlayGame", "PlayGame.isPayPalSuccess: " + isInAppPurchased);
		// Promo wiring happens only here. If returnResAds later makes the button visible while
		// this branch was skipped, the button has no click listener from this method.
		if ((Global.pro_enable_buy_value) && (!isInAppPurchased)) {
			setupPromo();
			findViewById(R.id.btn_purchase).setVisibility(View.VISIBLE);
			// Swaps the pressed image and returns false so the click listener below still runs.
			findViewById(R.id.btn_purchase).setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						((ImageButton) findViewById(R.id.btn_purchase)).setImageResource(R.drawable.upgrade_btn_sel);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						((ImageButton) findViewById(R.id.btn_purchase)).setImageResource(R.drawable.upgrade_btn);
					}
					return false;
				}
			});

			findViewById(R.id.btn_purchase).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Shows the overlay and fades it from half to full opacity over 500 ms.
					promo.setVisibility(View.VISIBLE);
					Animation promoAnimation = new AlphaAnimation(0.5f, 1f);
					promoAnimation.setDuration(500);
					promo.startAnimation(promoAnimation);
				}
			});
		} else {
			findViewById(R.id.btn_purchase).setVisibility(View.INVISIBLE);
		}

		dot_pointer = (ImageView) findViewById(R.id.dot_pointer);

		// Swing the triangle pointer back and forth
		Animation triangleAnimation = new RotateAnimation(-40f, 40f, RotateAnimation.RELATIVE_TO_SELF, -1.3F, RotateAnimation.RELATIVE_TO_SELF, 0.5F);
		// One swing from -40 to 40 degrees takes 30 s, reversing forever. The pivot sits 1.3 view
		// widths left of the image, so it sweeps an arc rather than spinning in place.
		triangleAnimation.setDuration(30000);
		triangleAnimation.setRepeatMode(Animation.REVERSE);
		triangleAnimation.setRepeatCount(Animation.INFINITE);
		((ImageView) findViewById(R.id.triangle_pointer_bg)).startAnimation(triangleAnimation);

		earth_map = (ImageView) findViewById(R.id.earth_map);

		// Slides the map from minus its layout width plus 40 reference pixels scaled to screen
		// width (60 px on a 480-wide screen) back to 0 over 60 s, restarting forever and holding
		// the final frame.
		TranslateAnimation earthAnimation = new TranslateAnimation(Animation.ABSOLUTE, -earth_map.getLayoutParams().width + ((40f * width) / 320f), Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);
		earthAnimation.setRepeatMode(Animation.RESTART);
		earthAnimation.setRepeatCount(Animation.INFINITE);
		earthAnimation.setDuration(60000);
		earthAnimation.setFillAfter(true);
		earth_map.startAnimation(earthAnimation);
		mBtnArcade = (ImageButton) findViewById(R.id.btn_arcade);
		// Arcade flow: disable the menu, move the dot to the arcade target, fly the buttons out,
		// then after 500 ms start the game or offer to resume.
		mBtnArcade.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) { // play_button_pressed
				disableAllButtons();
				mBtnArcade.setImageResource(R.drawable.btn_arcade_b);
				FlurryAgent.onEvent("Home - Arcade Clicked", null);
				playSound(Global.gameSounds.get(Global.GAME_SOUND_BUTTON), false);

				// The animation starts from the stored dot position, which is then set to the
				// target, so the next button tap animates from here. enableAllButtons snaps it
				// back to 0,0.
				TranslateAnimation pointerAnimation = new TranslateAnimation(Animation.ABSOLUTE, dot_pointer_x, Animation.ABSOLUTE, arcade_x, Animation.ABSOLUTE, dot_pointer_y, Animation.ABSOLUTE, arcade_y);
				dot_pointer_x = arcade_x;
				dot_pointer_y = arcade_y;
				pointerAnimation.setDuration(250);
				pointerAnimation.setFillAfter(true);
				dot_pointer.startAnimation(pointerAnimation);

				flyOutButtons();
				final Handler handler = new Handler();
				// The Timer fires on its own thread after 500 ms, so the UI work is posted to the
				// main-thread handler.
				Timer t = new Timer();
				t.schedule(new TimerTask() {

					@Override
					public void run() {
						handler.post(new Runnable() {
							public void run() {
								// A saved arcade level above 0 prompts to resume. Yes passes that
								// level as mPlayerLevel, and No starts gameType 0 without one.
								// Both use request code 0 so the banner is restored on return.
								if (nLastPlayedLevelArcade > 0) {
									CustomDialog.Builder customBuilder = new CustomDialog.Builder(PlayGame.this);
									customBuilder.setTitle("Space Out").setMessage(" Resume Previous Game?").setPositiveButton(R.drawable.btn_yes, R.drawable.btn_yes_sel, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											playSound(Global.gameSounds.get(Global.GAME_SOUND_WHOOSH), false);
											Intent play = new Intent(PlayGame.this, Untangle.class);
											play.putExtra("gameType", 0);
											play.putExtra("mPlayerLevel", nLastPlayedLevelArcade);
											try {
												adlayout.removeView(adBannerView);
											} catch (Exception e) {
											}
											startActivityForResult(play, 0);
											playSound(Global.gameSounds.get(Global.GAME_SOUND_ALERTBUTTON), false);
											dialog.dismiss();
										}
									}).setNegativeButton(R.drawable.btn_no, R.drawable.btn_no_sel, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											playSound(Global.gameSounds.get(Global.GAME_SOUND_WHOOSH), false);
											Intent play = new Intent(PlayGame.this, Untangle.class);
											play.putExtra("gameType", 0);
											try {
												adlayout.removeView(adBannerView);
											} catch (Exception e) {
											}
											startActivityForResult(play, 0);
											playSound(Global.gameSounds.get(Global.GAME_SOUND_ALERTBUTTON), false);
											dialog.dismiss();
										}
									});

									Dialog dialog = customBuilder.create();
									dialog.setCancelable(false);
									dialog.show();
								} else {
									playSound(Global.gameSounds.get(Global.GAME_SOUND_WHOOSH), false);
									Intent play = new Intent(PlayGame.this, Untangle.class);
									play.putExtra("gameType", 0);
									try {
										adlayout.removeView(adBannerView);
									} catch (Exception e) {
									}
									startActivityForResult(play, 0);
								}
							}
						});
					}
				}, 500);
			}
		});

		mBtnChallenge = (ImageButton) findViewById(R.id.btn_challenge);
		// Challenge flow mirrors arcade but plays the whoosh before choosing a target and asks no
		// question.
		mBtnChallenge.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) { // play_button_pressed
				disableAllButtons();
				mBtnChallenge.setImageResource(R.drawable.btn_challenge_b);
				FlurryAgent.onEvent("Home - Challenge Clicked", null);
				playSound(Global.gameSounds.get(Global.GAME_SOUND_BUTTON), false);

				TranslateAnimation pointerAnimation = new TranslateAnimation(Animation.ABSOLUTE, dot_pointer_x, Animation.ABSOLUTE, challenge_x, Animation.ABSOLUTE, dot_pointer_y, Animation.ABSOLUTE, challenge_y);
				dot_pointer_x = challenge_x;
				dot_pointer_y = challenge_y;
				pointerAnimation.setDuration(250);
				pointerAnimation.setFillAfter(true);
				dot_pointer.startAnimation(pointerAnimation);

				flyOutButtons();
				final Handler handler = new Handler();
				Timer t = new Timer();
				t.schedule(new TimerTask() {

					@Override
					public void run() {
						handler.post(new Runnable() {
							public void run() {
								playSound(Global.gameSounds.get(Global.GAME_SOUND_WHOOSH), false);
								// With no saved challenge level the game starts directly with
								// request code 0. Otherwise IntermediateScreen opens with
								// REQUEST_PLAYGAME_INTERMEDIATE, which onActivityResult also
								// treats as a banner-restoring code.
								if (nLastPlayedLevel == 0) {
									Intent play = new Intent(PlayGame.this, Untangle.class);
									play.putExtra("gameType", 1);
									try {
										adlayout.removeView(adBannerView);
									} catch (Exception e) {
									}
									startActivityForResult(play, 0);
								} else {
									Intent play = new Intent(PlayGame.this, IntermediateScreen.class);
									play.putExtra("gameType", 1);
									try {
										adlayout.removeView(adBannerView);
									} catch (Exception e) {
									}
									startActivityForResult(play, Global.REQUEST_PLAYGAME_INTERMEDIATE);
								}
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
				mBtnSettings.setImageResource(R.drawable.btn_settings_b);
				FlurryAgent.onEvent("Home - Settings Clicked", null);
				playSound(Global.gameSounds.get(Global.GAME_SOUND_BUTTON), false);

				TranslateAnimation pointerAnimation = new TranslateAnimation(Animation.ABSOLUTE, dot_pointer_x, Animation.ABSOLUTE, settings_x, Animation.ABSOLUTE, dot_pointer_y, Animation.ABSOLUTE, settings_y);
				dot_pointer_x = settings_x;
				dot_pointer_y = settings_y;
				pointerAnimation.setDuration(250);
				pointerAnimation.setFillAfter(true);
				dot_pointer.startAnimation(pointerAnimation);

				flyOutButtons();
				final Handler handler = new Handler();
				Timer t = new Timer();
				t.schedule(new TimerTask() {

					@Override
					public void run() {
						handler.post(new Runnable() {
							public void run() {
								playSound(Global.gameSounds.get(Global.GAME_SOUND_WHOOSH), false);
								Intent settings = new Intent(PlayGame.this, Settings.class);
								try {
									adlayout.removeView(adBannerView);
								} catch (Exception e) {
								}
								// Request code 0 so the banner is re-added when settings closes.
								startActivityForResult(settings, 0);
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
				mBtnScores.setImageResource(R.drawable.btn_scores_b);
				FlurryAgent.onEvent("Home - Score Clicked", null);
				playSound(Global.gameSounds.get(Global.GAME_SOUND_BUTTON), false);

				TranslateAnimation pointerAnimation = new TranslateAnimation(Animation.ABSOLUTE, dot_pointer_x, Animation.ABSOLUTE, scores_x, Animation.ABSOLUTE, dot_pointer_y, Animation.ABSOLUTE, scores_y);
				dot_pointer_x = scores_x;
				dot_pointer_y = scores_y;
				pointerAnimation.setDuration(250);
				pointerAnimation.setFillAfter(true);
				dot_pointer.startAnimation(pointerAnimation);

				flyOutButtons();
				final Handler handler = new Handler();
				Timer t = new Timer();
				t.schedule(new TimerTask() {

					@Override
					public void run() {
						handler.post(new Runnable() {
							public void run() {
								playSound(Global.gameSounds.get(Global.GAME_SOUND_WHOOSH), false);
								Intent your_record = new Intent(PlayGame.this, YourRecord.class);
								try {
									adlayout.removeView(adBannerView);
								} catch (Exception e) {
								}
								// Scores use request code 1, which onActivityResult also restores
								// the banner for.
								startActivityForResult(your_record, 1);
							}
						});
					}
				}, 500);
			}
		});

		mBtnDemo = (ImageButton) findViewById(R.id.btn_demo);
		mBtnDemo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) { // play_button_pressed
				disableAllButtons();
				mBtnDemo.setImageResource(R.drawable.btn_demo_b);
				FlurryAgent.onEvent("Home - Practice Clicked", null);
				playSound(Global.gameSounds.get(Global.GAME_SOUND_BUTTON), false);

				TranslateAnimation pointerAnimation = new TranslateAnimation(Animation.ABSOLUTE, dot_pointer_x, Animation.ABSOLUTE, demo_x, Animation.ABSOLUTE, dot_pointer_y, Animation.ABSOLUTE, demo_y);
				dot_pointer_x = demo_x;
				dot_pointer_y = demo_y;
				pointerAnimation.setDuration(250);
				pointerAnimation.setFillAfter(true);
				dot_pointer.startAnimation(pointerAnimation);

				flyOutButtons();
				final Handler handler = new Handler();
				Timer t = new Timer();
				t.schedule(new TimerTask() {

					@Override
					public void run() {
						handler.post(new Runnable() {
							public void run() {
								playSound(Global.gameSounds.get(Global.GAME_SOUND_WHOOSH), false);
								Intent play = new Intent(PlayGame.this, Untangle.class);
								// gameType 2 opens Untangle in the mode this button starts; the
								// arcade button uses 0 and challenge uses 1.
								play.putExtra("gameType", 2);
								try {
									adlayout.removeView(adBannerView);
								} catch (Exception e) {
								}
								startActivityForResult(play, 0);
							}
						});
					}
				}, 500);
			}
		});

		mBtnHelp = (ImageButton) findViewById(R.id.btn_help);
		mBtnHelp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Help and info skip the dot and fly-out animations and use startActivity, so the
				// banner is never removed and onActivityResult does not run. The buttons come back
				// through onResume.
				disableAllButtons();
				mBtnHelp.setImageResource(R.drawable.help_sel);
				FlurryAgent.onEvent("Home - Help Clicked", null);
				playSound(Global.gameSounds.get(Global.GAME_SOUND_BUTTON), false);

				final Handler handler = new Handler();
				Timer t = new Timer();
				t.schedule(new TimerTask() {

					@Override
					public void run() {
						handler.post(new Runnable() {
							public void run() {
								playSound(Global.gameSounds.get(Global.GAME_SOUND_WHOOSH), false);
								Intent help = new Intent(PlayGame.this, Help.class);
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
				mBtnInfo.setImageResource(R.drawable.info_sel);
				FlurryAgent.onEvent("Home - Info Clicked", null);
				playSound(Global.gameSounds.get(Global.GAME_SOUND_BUTTON), false);

				final Handler handler = new Handler();
				Timer t = new Timer();
				t.schedule(new TimerTask() {

					@Override
					public void run() {
						handler.post(new Runnable() {
							public void run() {
								playSound(Global.gameSounds.get(Global.GAME_SOUND_WHOOSH), false);
								Intent info = new Intent(PlayGame.this, Info.class);
								startActivity(info);
							}
						});
					}
				}, 500);
			}
		});
		v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
	}

	/**
	 * After 250 ms, installs a layout animation that slides each menu button 250 px to the right
	 * in random order, with child starts staggered by 0.25 of the duration, and holds the end
	 * state.
	 */
	private void flyOutButtons() {
		final Handler handler = new Handler();
		Timer t = new Timer();
		t.schedule(new TimerTask() {

			@Override
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						LinearLayout buttonsLayout = ((LinearLayout) findViewById(R.id.buttonsLayout));
						AnimationSet set = new AnimationSet(true);

						set.setFillAfter(true);
						buttonAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 250, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
						buttonAnimation.setDuration(250);
						buttonAnimation.setFillAfter(true);
						set.addAnimation(buttonAnimation);

						LayoutAnimationController controller = new LayoutAnimationController(set, 0.25f);
						controller.setOrder(LayoutAnimationController.ORDER_RANDOM);
						buttonsLayout.setLayoutAnimation(controller);
					}
				});
			}
		}, 250);
	}

	private Animation buttonAnimation;

	/**
	 * Disables all seven buttons and swaps in faded images so repeated taps cannot start two
	 * launches. The caller then overrides its own button image with the selected one.
	 */
	protected void disableAllButtons() {
		mBtnArcade.setEnabled(false);
		mBtnChallenge.setEnabled(false);
		mBtnSettings.setEnabled(false);
		mBtnScores.setEnabled(false);
		mBtnDemo.setEnabled(false);
		mBtnHelp.setEnabled(false);
		mBtnInfo.setEnabled(false);

		mBtnArcade.setImageResource(R.drawable.btn_arcade_f);
		mBtnChallenge.setImageResource(R.drawable.btn_challenge_f);
		mBtnSettings.setImageResource(R.drawable.btn_settings_f);
		mBtnScores.setImageResource(R.drawable.btn_scores_f);
		mBtnDemo.setImageResource(R.drawable.btn_demo_f);
		mBtnHelp.setImageResource(R.drawable.help);
		mBtnInfo.setImageResource(R.drawable.info);
	}

	/**
	 * Called from onResume. Re-enables the buttons, restores their normal images and snaps the dot
	 * to 0,0 with a 1 ms animation. A zero-distance layout animation replaces the fly-out one so
	 * the buttons return to place.
	 */
	protected void enableAllButtons() {
		mBtnArcade.setEnabled(true);
		mBtnChallenge.setEnabled(true);
		mBtnSettings.setEnabled(true);
		mBtnScores.setEnabled(true);
		mBtnDemo.setEnabled(true);
		mBtnHelp.setEnabled(true);
		mBtnInfo.setEnabled(true);

		mBtnArcade.setImageResource(R.drawable.btn_arcade);
		mBtnChallenge.setImageResource(R.drawable.btn_challenge);
		mBtnSettings.setImageResource(R.drawable.btn_settings);
		mBtnScores.setImageResource(R.drawable.btn_scores);
		mBtnDemo.setImageResource(R.drawable.btn_demo);
		mBtnHelp.setImageResource(R.drawable.help);
		mBtnInfo.setImageResource(R.drawable.info);

		TranslateAnimation pointerAnimation = new TranslateAnimation(Animation.ABSOLUTE, dot_pointer_x, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, dot_pointer_y, Animation.ABSOLUTE, 0);
		dot_pointer_x = 0;
		dot_pointer_y = 0;
		pointerAnimation.setDuration(1);
		pointerAnimation.setFillAfter(true);
		dot_pointer.startAnimation(pointerAnimation);

		LinearLayout buttonsLayout = ((LinearLayout) findViewById(R.id.buttonsLayout));
		AnimationSet set = new AnimationSet(true);

		set.setFillAfter(true);
		buttonAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
		buttonAnimation.setDuration(1);
		buttonAnimation.setFillAfter(true);
		set.addAnimation(buttonAnimation);

		LayoutAnimationController controller = new LayoutAnimationController(set, 0.25f);
		buttonsLayout.setLayoutAnimation(controller);
	}

	/* Advertisement */
	/**
	 * This method will be called to ask for the config values from the http server in a separate thread.
	 */
	private void setupConfig() {
		// returnResAds uses this static context for the ad library calls.
		mContextGeneric = this;
		this.getConfigRunnable();
	}

	/**
	 * Setup a generic Config thread to perform the task of getting the config file in a separate thread from the server
	 */
	private void getConfigRunnable() {
		// perform operation in the background
		runnableGetConfig = new Runnable() {
			public void run() {
				getConfig();
			}
		};
		Thread thread = new Thread(null, runnableGetConfig, "GetConfig");
		thread.start();
	}

	/**
	 * Runs on the GetConfig thread. The file name is built from APPID and version set in setupApp.
	 * Any exception leaves configFile unchanged, null on a first failure, and returnResAds is
	 * posted either way.
	 */
	private void getConfig() {
		System.out.println("configFile : loc : " + "http://config.example/static/config/android/spaceout/" + Global.APPID + "v" + Global.version + ".txt");
		try {
			configFile = ConfigLibrary.getConfigFile("http://config.example/static/config/android/spaceout/" + Global.APPID + "v" + Global.version + ".txt", mContextGeneric, true);
		} catch (Exception e) {
		}
		this.runOnUiThread(returnResAds);
	}

	// ================== ACTIVITY LIFECYCLE METHODS ================== //
	@Override
	protected void onResume() {
		// The purchase check runs first so readFromPrefs reloads the flag it just saved.
		// readFromPrefs must also run before playSound because it sets Global.GAME_SOUND_BG.
		// Before the splash ends the buttons are still null, so enableAllButtons throws into the
		// catch after the music has already started.
		checkForInappPurchase();
		AdLibrary.onResume();
		super.onResume();
		try {
			isSoundOn = true;
			readFromPrefs();
			this.playSound(Global.gameSounds.get(Global.GAME_SOUND_BG), true);
			enableAllButtons();
		} catch (Exception e) {
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Lite sessions use the id chosen in setupApp; paid sessions pass the paid id directly.
		if (Global.APP_TYPE == 0) {
			FlurryAgent.onStartSession(this, Global.FLURRY_ID);
		} else {
			FlurryAgent.onStartSession(this, "YOUR_FLURRY_PAID_ID");
		}
	}

	@Override
	protected void onPause() {
		// Saves state before pausing the looping background track, so leaving the menu keeps the
		// scores and stops the music.
		AdLibrary.onPause();
		writeToPrefs();
		this.pauseSound(Global.gameSounds.get(Global.GAME_SOUND_BG));
		super.onPause();
	}

	/**
	 * Formats the current local time with the given SimpleDateFormat pattern; the pattern "yyyy"
	 * gives the current year.
	 */
	public static String now(String dateFormat) {
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		return sdf.format(cal.getTime());
	}

	/**
	 * Loads settings and scores, then applies rollovers against the GMT calendar. Example: stored
	 * nDate 14 and today 15 clears the daily scores and sets each upload flag whose total is
	 * non-zero. Week and month are checked on their own, and the markers are then advanced in
	 * memory.
	 */
	private void readFromPrefs() {
		try {
			mPrefs_ = getSharedPreferences("PlayGame", MODE_WORLD_READABLE);
			isInAppPurchased = mPrefs_.getBoolean("isPayPalSuccess", false);
			mStrPlayerName = mPrefs_.getString("mStrPlayerName", "");
			isMusicOn = mPrefs_.getBoolean("isMusicOn", true);
			nGameSoundCounter = mPrefs_.getInt("nGameSoundCounter", 0);
			nLastPlayedLevel = mPrefs_.getInt("nLastPlayedLevel", 0);
			nLastPlayedLevelArcade = mPrefs_.getInt("nLastPlayedLevelArcade", 0);
			nTotalArcadeScore = mPrefs_.getLong("nTotalArcadeScore", 0);
			nTotalChallengeScore = mPrefs_.getLong("nTotalChallengeScore", 0);
			Global.GAME_SOUND_BG = mPrefs_.getString("bg", Global.GAME_SOUND_BG_SPACEOUT);

			// GMT fields keep rollover the same on every device regardless of its time zone.
			Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			int currentDate = calendar.get(Calendar.DAY_OF_MONTH);
			int currentWeek = calendar.get(Calendar.WEEK_OF_YEAR);
			int currentMonth = calendar.get(Calendar.MONTH);
			int currentYear = calendar.get(Calendar.YEAR);

			nDailyArcadeScore = mPrefs_.getLong("nDailyArcadeScore", 0);
			nDailyChallengeScore = mPrefs_.getLong("nDailyChallengeScore", 0);
			nDate = mPrefs_.getInt("nDate", currentDate);
			nWeeklyArcadeScore = mPrefs_.getLong("nWeeklyArcadeScore", 0);
			nWeeklyChallengeScore = mPrefs_.getLong("nWeeklyChallengeScore", 0);
			nWeek = mPrefs_.getInt("nWeek", currentWeek);
			nMonthlyArcadeScore = mPrefs_.getLong("nMonthlyArcadeScore", 0);
			nMonthlyChallengeScore = mPrefs_.getLong("nMonthlyChallengeScore", 0);
			nMonth = mPrefs_.getInt("nMonth", currentMonth);
			nYear = mPrefs_.getInt("nYear", currentYear);

			shouldUploadFirstArcade = mPrefs_.getBoolean("shouldUploadFirstArcade", false);
			shouldUploadFirstChallenge = mPrefs_.getBoolean("shouldUploadFirstChallenge", false);

			// The day test also compares month and year, so day 15 of a new month still counts as
			// a new day.
			if (nDate != currentDate || nMonth != currentMonth || nYear != currentYear) {
				nDailyArcadeScore = 0;
				nDailyChallengeScore = 0;
				if (nTotalArcadeScore != 0)
					shouldUploadFirstArcade = true;
				if (nTotalChallengeScore != 0)
					shouldUploadFirstChallenge = true;
			}
			if (nWeek != currentWeek) {
				nWeeklyArcadeScore = 0;
				nWeeklyChallengeScore = 0;
				if (nTotalArcadeScore != 0)
					shouldUploadFirstArcade = true;
				if (nTotalChallengeScore != 0)
					shouldUploadFirstChallenge = true;
			}
			if (nMonth != currentMonth) {
				nMonthlyArcadeScore = 0;
				nMonthlyChallengeScore = 0;
				if (nTotalArcadeScore != 0)
					shouldUploadFirstArcade = true;
				if (nTotalChallengeScore != 0)
					shouldUploadFirstChallenge = true;
			}

			// The new markers are kept in memory only; writeToPrefs persists them on the next
			// pause.
			nDate = currentDate;
			nMonth = currentMonth;
			nYear = currentYear;
			nWeek = currentWeek;

			// If otherAppsFreqSet is already true, the in-memory frequency flag wins once and the
			// marker is cleared; otherwise the saved value is loaded with a default of true.
			if (!AdLibrary.otherAppsFreqSet) {
				AdLibrary.otherAppsFreqOn = mPrefs_.getBoolean("otherAppsFreqOn", true);
			} else {
				AdLibrary.otherAppsFreqSet = false;
			}
			otherAppsFreqLast = mPrefs_.getInt("otherAppsFreqLast", 0);
		} catch (Exception e) {
		}
	}

	AlertDialog transferAlert;

	/**
	 * For paid builds with no transfer alert showing, loads every setting from the "PlayGame"
	 * preferences of the named package's context and applies the same rollover rules as
	 * readFromPrefs. It then asks about a one-time transfer while the activity-private
	 * "isFreeScoresRestored" value is 0.
	 */
	private void getFreeCredits() {
		try {
			// try to get free scores from Untangle Space Out Free alert
			if (Global.APP_TYPE == 1 && (transferAlert == null || (transferAlert != null && !transferAlert.isShowing()))) {
				Context context = this.createPackageContext("com.zenrarel.untangle.paid", Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
				SharedPreferences prefs = context.getSharedPreferences("PlayGame", MODE_WORLD_READABLE);

				mStrPlayerName = prefs.getString("mStrPlayerName", "");
				isMusicOn = prefs.getBoolean("isMusicOn", true);
				nGameSoundCounter = prefs.getInt("nGameSoundCounter", 0);
				nLastPlayedLevel = prefs.getInt("nLastPlayedLevel", 0);
				nLastPlayedLevelArcade = prefs.getInt("nLastPlayedLevelArcade", 0);
				nTotalArcadeScore = prefs.getLong("nTotalArcadeScore", 0);
				nTotalChallengeScore = prefs.getLong("nTotalChallengeScore", 0);
				Global.GAME_SOUND_BG = prefs.getString("bg", Global.GAME_SOUND_BG_SPACEOUT);

				Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
				int currentDate = calendar.get(Calendar.DAY_OF_MONTH);
				int currentWeek = calendar.get(Calendar.WEEK_OF_YEAR);
				int currentMonth = calendar.get(Calendar.MONTH);
				int currentYear = calendar.get(Calendar.YEAR);

				nDailyArcadeScore = prefs.getLong("nDailyArcadeScore", 0);
				nDailyChallengeScore = prefs.getLong("nDailyChallengeScore", 0);
				nDate = prefs.getInt("nDate", currentDate);
				nWeeklyArcadeScore = prefs.getLong("nWeeklyArcadeScore", 0);
				nWeeklyChallengeScore = prefs.getLong("nWeeklyChallengeScore", 0);
				nWeek = prefs.getInt("nWeek", currentWeek);
				nMonthlyArcadeScore = prefs.getLong("nMonthlyArcadeScore", 0);
				nMonthlyChallengeScore = prefs.getLong("nMonthlyChallengeScore", 0);
				nMonth = prefs.getInt("nMonth", currentMonth);
				nYear = prefs.getInt("nYear", currentYear);

				shouldUploadFirstArcade = prefs.getBoolean("shouldUploadFirstArcade", false);
				shouldUploadFirstChallenge = prefs.getBoolean("shouldUploadFirstChallenge", false);

				if (nDate != currentDate || nMonth != currentMonth || nYear != currentYear) {
					nDailyArcadeScore = 0;
					nDailyChallengeScore = 0;
					if (nTotalArcadeScore != 0)
						shouldUploadFirstArcade = true;
					if (nTotalChallengeScore != 0)
						shouldUploadFirstChallenge = true;
				}
				if (nWeek != currentWeek) {
					nWeeklyArcadeScore = 0;
					nWeeklyChallengeScore = 0;
					if (nTotalArcadeScore != 0)
						shouldUploadFirstArcade = true;
					if (nTotalChallengeScore != 0)
						shouldUploadFirstChallenge = true;
				}
				if (nMonth != currentMonth) {
					nMonthlyArcadeScore = 0;
					nMonthlyChallengeScore = 0;
					if (nTotalArcadeScore != 0)
						shouldUploadFirstArcade = true;
					if (nTotalChallengeScore != 0)
						shouldUploadFirstChallenge = true;
				}

				nDate = currentDate;
				nMonth = currentMonth;
				nYear = currentYear;
				nWeek = currentWeek;

				if (!AdLibrary.otherAppsFreqSet) {
					AdLibrary.otherAppsFreqOn = prefs.getBoolean("otherAppsFreqOn", true);
				} else {
					AdLibrary.otherAppsFreqSet = false;
				}
				otherAppsFreqLast = prefs.getInt("otherAppsFreqLast", 0);

				// Read only once
				mPrefs_ = getPreferences(MODE_WORLD_READABLE);
				int isFreeScoresRestored = mPrefs_.getInt("isFreeScoresRestored", 0);
				// 0 - ask for transfer
				// 2 - never ask again
				if (isFreeScoresRestored == 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setIcon(R.drawable.icon_paid).setTitle("Slot Machine Pro").setMessage("We have detected that you have Untangle Space Out Free installed on your device.\n\nWould you like to do a one time only transfer of scores from Untangle Space Out Free to Untangle Space Out Pro ?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							try {
								Context context = PlayGame.this.createPackageContext("com.zenrarel.untangle.paid", Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
								SharedPreferences prefs = context.getSharedPreferences("PlayGame", MODE_WORLD_READABLE);
								mStrPlayerName = prefs.getString("mStrPlayerName", "");
								isMusicOn = prefs.getBoolean("isMusicOn", true);
								nGameSoundCounter = prefs.getInt("nGameSoundCounter", 0);
								nLastPlayedLevel = prefs.getInt("nLastPlayedLevel", 0);
								nLastPlayedLevelArcade = prefs.getInt("nLastPlayedLevelArcade", 0);
								nTotalArcadeScore = prefs.getLong("nTotalArcadeScore", 0);
								nTotalChallengeScore = prefs.getLong("nTotalChallengeScore", 0);
								Global.GAME_SOUND_BG = prefs.getString("bg", Global.GAME_SOUND_BG_SPACEOUT);

								Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
								int currentDate = calendar.get(Calendar.DAY_OF_MONTH);
								int currentWeek = calendar.get(Calendar.WEEK_OF_YEAR);
								int currentMonth = calendar.get(Calendar.MONTH);
								int currentYear = calendar.get(Calendar.YEAR);

								nDailyArcadeScore = prefs.getLong("nDailyArcadeScore", 0);
								nDailyChallengeScore = prefs.getLong("nDailyChallengeScore", 0);
								nDate = prefs.getInt("nDate", currentDate);
								nWeeklyArcadeScore = prefs.getLong("nWeeklyArcadeScore", 0);
								nWeeklyChallengeScore = prefs.getLong("nWeeklyChallengeScore", 0);
								nWeek = prefs.getInt("nWeek", currentWeek);
								nMonthlyArcadeScore = prefs.getLong("nMonthlyArcadeScore", 0);
								nMonthlyChallengeScore = prefs.getLong("nMonthlyChallengeScore", 0);
								nMonth = prefs.getInt("nMonth", currentMonth);
								nYear = prefs.getInt("nYear", currentYear);

								shouldUploadFirstArcade = prefs.getBoolean("shouldUploadFirstArcade", false);
								shouldUploadFirstChallenge = prefs.getBoolean("shouldUploadFirstChallenge", false);

								// Unlike readFromPrefs, a rollover here sets both upload flags
								// even when the totals are zero.
								if (nDate != currentDate || nMonth != currentMonth || nYear != currentYear) {
									nDailyArcadeScore = 0;
									nDailyChallengeScore = 0;
									shouldUploadFirstArcade = true;
									shouldUploadFirstChallenge = true;
								}
								if (nWeek != currentWeek) {
									nWeeklyArcadeScore = 0;
									nWeeklyChallengeScore = 0;
									shouldUploadFirstArcade = true;
									shouldUploadFirstChallenge = true;
								}
								if (nMonth != currentMonth) {
									nMonthlyArcadeScore = 0;
									nMonthlyChallengeScore = 0;
									shouldUploadFirstArcade = true;
									shouldUploadFirstChallenge = true;
								}

								nDate = currentDate;
								nMonth = currentMonth;
								nYear = currentYear;
								nWeek = currentWeek;

								if (!AdLibrary.otherAppsFreqSet) {
									AdLibrary.otherAppsFreqOn = prefs.getBoolean("otherAppsFreqOn", true);
								} else {
									AdLibrary.otherAppsFreqSet = false;
								}
								otherAppsFreqLast = prefs.getInt("otherAppsFreqLast", 0);

								writeToPrefs();
								// writeToPrefs has just committed this editor; it is committed
								// again here.
								mEditor_.commit();
							} catch (Exception e) {
								e.printStackTrace();
							}
							dialog.cancel();
						}
					}).setNeutralButton("Not Now", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							mEditor_ = getPreferences(MODE_WORLD_READABLE).edit();
							// Storing 0 keeps the question coming back; "Never" stores 2, which
							// the check above never matches.
							mEditor_.putInt("isFreeScoresRestored", 0);
							mEditor_.commit();
							dialog.cancel();
						}
					}).setNegativeButton("Never", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							mEditor_ = getPreferences(MODE_WORLD_READABLE).edit();
							mEditor_.putInt("isFreeScoresRestored", 2);
							mEditor_.commit();
							dialog.cancel();
						}
					});
					transferAlert = builder.create();
					transferAlert.show();
				}
			}
		} catch (PackageManager.NameNotFoundException e1) {
			// If the named package is not installed, its context cannot be created; the error is
			// logged and no dialog appears.
			e1.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Saves the settings and period scores to the shared "PlayGame" file. The purchase flag and
	 * the other-apps counter are written separately by checkForInappPurchase and onStop.
	 */
	private void writeToPrefs() {
		if (outOfMemoryChecker != null) {
			mPrefs_ = getSharedPreferences("PlayGame", MODE_WORLD_READABLE);
			mEditor_ = mPrefs_.edit();

			mEditor_.putString("mStrPlayerName", mStrPlayerName);
			mEditor_.putBoolean("isMusicOn", isMusicOn);
			mEditor_.putLong("nTotalArcadeScore", nTotalArcadeScore);
			mEditor_.putLong("nTotalChallengeScore", nTotalChallengeScore);
			mEditor_.putBoolean("shouldUploadFirstArcade", shouldUploadFirstArcade);
			mEditor_.putBoolean("shouldUploadFirstChallenge", shouldUploadFirstChallenge);
			mEditor_.putInt("nGameSoundCounter", nGameSoundCounter);
			mEditor_.putBoolean("otherAppsFreqOn", AdLibrary.otherAppsFreqOn);
			mEditor_.putBoolean("isBeaconSuccess", isBeaconSuccess);
			mEditor_.putString("bg", Global.GAME_SOUND_BG);

			mEditor_.putLong("nDailyArcadeScore", nDailyArcadeScore);
			mEditor_.putLong("nDailyChallengeScore", nDailyChallengeScore);
			mEditor_.putInt("nDate", nDate);
			mEditor_.putLong("nWeeklyArcadeScore", nWeeklyArcadeScore);
			mEditor_.putLong("nWeeklyChallengeScore", nWeeklyChallengeScore);
			mEditor_.putInt("nWeek", nWeek);
			mEditor_.putLong("nMonthlyArcadeScore", nMonthlyArcadeScore);
			mEditor_.putLong("nMonthlyChallengeScore", nMonthlyChallengeScore);
			mEditor_.putInt("nMonth", nMonth);
			mEditor_.putInt("nYear", nYear);

			mEditor_.commit();
		}
	}

	// =============== QUIT BUTTON HANDLING ============== //
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and turned into a quit confirmation; every other key goes to the
		// default handling.
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// start quit
			startQuitting(" Do you really want to quit? ");
			flag = false;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	private void startQuitting(String _msg) {
		// The disturbance sound is paused before the quit dialog appears.
		PlayGame.pauseSound(Global.gameSounds.get(Global.GAME_SOUND_DISTURBANCE));

		CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
		customBuilder.setTitle("Space Out").setMessage(_msg).setPositiveButton(R.drawable.btn_yes, R.drawable.btn_yes_sel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// finish() runs before the click sound and dismiss. The sound still plays because
				// the player is created from the static mContext cache.
				finish();
				playSound(Global.gameSounds.get(Global.GAME_SOUND_ALERTBUTTON), false);
				dialog.dismiss();
			}
		}).setNegativeButton(R.drawable.btn_no, R.drawable.btn_no_sel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				playSound(Global.gameSounds.get(Global.GAME_SOUND_ALERTBUTTON), false);
				dialog.dismiss();
			}
		});

		Dialog dialog = customBuilder.create();
		dialog.setCancelable(false);
		playSound(Global.gameSounds.get(Global.GAME_SOUND_POPUP), false);
		dialog.show();
	}

	@Override
	public void onStop() {
		// Saves the frequency flag and advances the other-apps counter on every stop. With
		// otherAppsFreq 3 the stored value goes 1, 2, 3, then 0, because 4 exceeds 3.
		mPrefs_ = getSharedPreferences("PlayGame", MODE_WORLD_READABLE);
		mEditor_ = mPrefs_.edit();
		mEditor_.putBoolean("otherAppsFreqOn", AdLibrary.otherAppsFreqOn);
		otherAppsFreqLast += 1;
		if (otherAppsFreqLast > AdLibrary.otherAppsFreq) {
			otherAppsFreqLast = 0;
		}
		mEditor_.putInt("otherAppsFreqLast", otherAppsFreqLast);
		mEditor_.commit();

		FlurryAgent.onEndSession(this);
		super.onStop();
	}

	/* Heyzap Checkin */
	public void doHeyzapCheckin(View v) {
		// Logs the tap, then runs a Heyzap check-in with this activity.
		FlurryAgent.onEvent("Heyzap Clicked", null);
		HeyzapLib.checkin(this);
	}

	/* In App Billing Handlers */
	private void initializeOwnedItems() {
		new Thread(new Runnable() {
			@Override
			public void run() {
			}
		}).start();
	}

	/**
	 * Checks billing support first, then requires an active, available and connected network. Only
	 * then does it start the purchase of itemNumber; the promo upgrade button passes 1. Each
	 * failure shows a toast instead.
	 */
	private final void showPaymentDialog(int itemNumber) {
		if (mBillingService.checkBillingSupported()) {
			// check network connectivity
			ConnectivityManager conMgr = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
			if (conMgr.getActiveNetworkInfo() == null || !conMgr.getActiveNetworkInfo().isAvailable() || !conMgr.getActiveNetworkInfo().isConnected()) {
				Toast.makeText(this, "No internet connection.", Toast.LENGTH_SHORT).show();
			} else {
				InAppBilling.buyPurchase(itemNumber);
			}
		} else {
			billingNotSupported();
			FlurryAgent.onEvent("INAPP BILLING NOT SUPPORTED");
			Toast toast = Toast.makeText(this, "InApp Billing not Supported", Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	/* Not supported handler */

	private void billingNotSupported() {
		// Offers to dismiss or to open a help page in the browser about updating the store app.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("InApp Billing not Supported").setCancelable(true).setIcon(android.R.drawable.ic_dialog_info).setPositiveButton("No Thanks!", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("Steps to upgrade Market", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				new Intent();
				Intent update = new Intent("android.intent.action.VIEW", Uri.parse("http://support.google.com/androidmarket/bin/answer.py?hl=en&answer=190860"));
				startActivity(update);

			}
		});
		builder.create();
		AlertDialog alert = builder.create();
		alert.show();
	}

	/* In App Purchasing */

	private void checkForInappPurchase() {
		// When the shared flag is 1, it records the purchase in memory and in "isPayPalSuccess",
		// logs an event and shows a toast. It then resets the flag to 0 so a later resume does not
		// repeat this.
		if (Consts.inAppButtonClicked == 1) {
			Log.d("PlayGame", "Successfully upgraded to pro");
			Toast toast = Toast.makeText(this, "You've upgraded to the pro version.", Toast.LENGTH_SHORT);
			toast.show();
			SharedPreferences mPrefs = this.getSharedPreferences("PlayGame", MODE_WORLD_READABLE);
			SharedPreferences.Editor mEditor = mPrefs.edit();
			isInAppPurchased = true;
			mEditor.putBoolean("isPayPalSuccess", true);
			mEditor.commit();
			FlurryAgent.onEvent("InApp purchased");
			Consts.inAppButtonClicked = 0;
		}
	}
}
