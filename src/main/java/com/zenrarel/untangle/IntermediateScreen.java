/*
 * Lets the player pick a level and game of the puzzle, shows the best time, moves and score for
 * the chosen game, and starts play with it. The screen has a grid of ten levels, each holding five
 * games. refreshScreen works out the current level from PlayGame.nLastPlayedLevel and rebuilds the
 * grid adapter. refreshSubLevelLinearLayout then sets up and unlocks the five game views and
 * selects one through performSubLevelClick. That selection updates the display indices and calls
 * updateCurrentGameValues, which reads the scores from SQLite. The static text views, mContext and
 * display indices are set in onCreate, so the static helpers only work after it has run. When
 * Global.APP_TYPE is 0 and nothing has been bought, play is capped at level 5 (index 4, overall
 * game 24) and a promo overlay offers the upgrade.
 */
package com.zenrarel.untangle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrarel.library.AdLibrary;
import com.zenrarel.untangle.inapp.BillingService;
import com.zenrarel.untangle.inapp.Consts;
import com.zenrarel.untangle.inapp.InAppBilling;
import com.flurry.android.FlurryAgent;

public class IntermediateScreen extends Activity {
    /**
     * Filled by readScoresFromSQLite; -1 and "-1" mean no stored row, and only archScore is
     * checked for that.
     */
    static int archScore = 0;
    static String archBestTime = "";
    static String archMoves = "";

    private ImageButton mBtnPlay;
    private ImageButton btnPurchase;
    private ImageButton btnUpgradeNow;

    private static ImageButton btnBuyNow;
    private static ImageButton btnNotNow;
    AnimationDrawable animation;
    private static View promo;
    /**
     * Static copy of the running activity, set in onCreate; the static methods use it for
     * findViewById and for the database adapter.
     */
    private static IntermediateScreen mContext;
    public static TextView tvCurrent;

    /**
     * Starts the frame animation held in the animation field, so that field must be assigned
     * before run is called.
     */
    class Starter implements Runnable {
        public void run() {
            IntermediateScreen.this.animation.start();
        }
    }

    private static TextView tv_moregames;

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode == Global.REQUEST_INTERMEDIATE_UNTANGLE) {
            switch (resultCode) {
                case 4:
                    PlayGame.playSound(Global.gameSounds.get(Global.GAME_SOUND_WHOOSH), false);
                    finish();
                    break;
            }
            refreshScreen();
        }
        // Request code 6 hides the promo overlay and rebuilds the screen, since the purchase state
        // may have changed.
        if (requestCode == 6) {
            promo.setVisibility(View.INVISIBLE);
            refreshScreen();
        }
    }

    private static TextView tv_buy_full1, tv_buy_full2, tv_buy_full3, tv_buy_full4, tv_buy_full5, tv_buy_full6;

    /**
     * Shows the overlay and looks up and styles its views on every call, so each opening replaces
     * the earlier listeners; views are found through the static mContext.
     */
    public void setupPromo() {
        promo.setVisibility(View.VISIBLE);
        // Swallow clicks so they do not reach the views below the promo
        promo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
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

            @Override
            public void onClick(View v) {
                FlurryAgent.onEvent("PROMO - Buy Now", null);

                // Both branches open Global.pro_url_value with ACTION_VIEW; BUILD_FOR_X only
                // changes how the intent is built.
                if (Global.BUILD_FOR_X == 1) {
                    final String url = Global.pro_url_value;
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    mContext.startActivity(intent);
                } else {
                    Intent updateIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(Global.pro_url_value));
                    mContext.startActivity(updateIntent);
                }
            }
        });

        // Shows the pressed image on touch down and restores it on touch up; returning false
        // leaves the event to the click listener, so the click still fires.
        btnBuyNow.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    btnBuyNow.setImageResource(R.drawable.btn_buynow_sel);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    btnBuyNow.setImageResource(R.drawable.btn_buynow);
                }
                return false;
            }
        });

        btnUpgradeNow = (ImageButton) mContext.findViewById(R.id.btn_promoupgrade);

        // With in-app purchase off, the upgrade button and labels 4 to 6 are hidden, though the
        // button's listeners are still attached below.
        if (Global.in_app_purchase_enabled_value == false) {
            btnUpgradeNow.setVisibility(View.INVISIBLE);
            tv_buy_full4.setVisibility(View.INVISIBLE);
            tv_buy_full5.setVisibility(View.INVISIBLE);
            tv_buy_full6.setVisibility(View.INVISIBLE);
        }

        btnUpgradeNow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.onEvent("PROMO - Upgrade Now", null);
                // Asks the billing layer for item number 1 through the support and network checks
                // in showPaymentDialog.
                showPaymentDialog(1);
                PlayGame.playSound(Global.gameSounds.get(Global.GAME_SOUND_WHOOSH), false);
            }
        });
        btnUpgradeNow.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    btnUpgradeNow.setImageResource(R.drawable.btn_promoupgrade_sel);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    btnUpgradeNow.setImageResource(R.drawable.btn_promoupgrade);
                }
                return false;
            }
        });

        btnNotNow = (ImageButton) mContext.findViewById(R.id.btn_promonotnow);
        btnNotNow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.onEvent("Promo - Not Now", null);
                // Only hides the overlay; the level grid and purchase state are left unchanged.
                promo.setVisibility(View.INVISIBLE);
            }
        });

        btnNotNow.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    btnNotNow.setImageResource(R.drawable.btn_promonotnow_sel);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    btnNotNow.setImageResource(R.drawable.btn_promonotnow);
                }
                return false;
            }
        });

        // Fades the overlay from half to full opacity over 500 ms each time it opens.
        Animation promoAnimation = new AlphaAnimation(0.5f, 1.0f);
        promoAnimation.setDuration(500);

        promo.startAnimation(promoAnimation);
    }

    /**
     * Resets the fields to the -1 markers first, so a missing row leaves them at -1 and
     * updateCurrentGameValues shows dashes.
     */
    private static void readScoresFromSQLite() {
        // Read the best scores of the displayed game from SQLite.
        archScore = -1;
        archBestTime = "-1";
        archMoves = "-1";

        DBAdapter db = new DBAdapter(mContext);
        db.open();
        // The level passed to the database is 1-based but the game index stays 0-based: display
        // level 2, game 3 queries getScore(3, 3).
        int level = nCurrentLevelDisplay + 1;
        int sublevel = nCurrentGameDisplay;
        Cursor c = db.getScore(level, sublevel);
        // Only the first matching row is read; with no row the -1 markers stay.
        if (c.moveToFirst()) {
            int cscore = c.getColumnIndex("score");
            int cbesttime = c.getColumnIndex("besttime");
            int cmoves = c.getColumnIndex("moves");

            archScore = c.getInt(cscore);
            archBestTime = c.getString(cbesttime);
            archMoves = c.getString(cmoves);
        }
        // Both the cursor and the database are closed whether or not a row was found.
        c.close();
        db.close();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intermediate);
        // Must be set before refreshScreen and the static helpers run, since they reach views and
        // the database through it.
        mContext = this;

        tvCurrent = (TextView) findViewById(R.id.tv_current);
        tvCurrent.setTypeface(PlayGame.termFont);
        tvCurrent.setTextSize(10);

        tvBestTime = (TextView) findViewById(R.id.tv_best_time);
        tvBestTime.setTypeface(PlayGame.transFont);
        tvBestTime.setTextColor(Color.argb(255, 66, 66, 66));
        tvBestTime.setTextSize(14);

        tvBestTimeValue = (TextView) findViewById(R.id.tv_best_time_value);
        tvBestTimeValue.setTypeface(PlayGame.digiFont);
        tvBestTimeValue.setTextColor(Color.argb(255, 174, 255, 245));
        tvBestTimeValue.setTextSize(12);

        tvBestMoves = (TextView) findViewById(R.id.tv_best_moves);
        tvBestMoves.setTypeface(PlayGame.transFont);
        tvBestMoves.setTextColor(Color.argb(255, 66, 66, 66));
        tvBestMoves.setTextSize(14);

        tvBestMovesValue = (TextView) findViewById(R.id.tv_best_moves_value);
        tvBestMovesValue.setTypeface(PlayGame.digiFont);
        tvBestMovesValue.setTextColor(Color.argb(255, 174, 255, 245));
        tvBestMovesValue.setTextSize(12);

        tvBestScores = (TextView) findViewById(R.id.tv_best_scores);
        tvBestScores.setTypeface(PlayGame.transFont);
        tvBestScores.setTextColor(Color.argb(255, 66, 66, 66));
        tvBestScores.setTextSize(14);

        tvBestScoresValue = (TextView) findViewById(R.id.tv_best_scores_value);
        tvBestScoresValue.setTypeface(PlayGame.digiFont);
        tvBestScoresValue.setTextColor(Color.argb(255, 174, 255, 245));
        tvBestScoresValue.setTextSize(12);

        TextView tvChallenge = (TextView) findViewById(R.id.tv_challenge);
        tvChallenge.setTypeface(PlayGame.termFont);
        tvChallenge.setTextSize(10);

        // The promo overlay stays hidden until setupPromo is called from the purchase button or a
        // locked level.
        promo = mContext.findViewById(R.id.promo);
        promo.setVisibility(View.INVISIBLE);

        // Sets up billing; the BillingService created here is unbound in onDestroy.
        InAppBilling.Initialize(this);
        mBillingService = new BillingService();
        mBillingService.setContext(this);
        btnPurchase = (ImageButton) findViewById(R.id.btn_purchase);

        // The purchase button shows only in the APP_TYPE 0 build before purchase; refreshScreen
        // repeats this check after returning from a game.
        if (Global.APP_TYPE == 0 && !PlayGame.isInAppPurchased) {
            btnPurchase.setVisibility(View.VISIBLE);
        } else {
            btnPurchase.setVisibility(View.INVISIBLE);
        }

        btnPurchase.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.onEvent("Intm - Purchase Clicked", null);
                setupPromo();
            }
        });
        btnPurchase.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    btnPurchase.setImageResource(R.drawable.purchase_sel);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    btnPurchase.setImageResource(R.drawable.purchase);
                }
                return false;
            }
        });

        mBtnPlay = (ImageButton) findViewById(R.id.btn_play);
        mBtnPlay.setOnClickListener(new OnClickListener() {
            public void onClick(final View view) {
                FlurryAgent.onEvent("Intm - Play Clicked", null);
                PlayGame.playSound(Global.gameSounds.get(Global.GAME_SOUND_BUTTON), false);
                PlayGame.playSound(Global.gameSounds.get(Global.GAME_SOUND_WHOOSH), false);
                Intent play = new Intent(IntermediateScreen.this, Untangle.class);
                // mPlayerLevel is the 0-based overall game index, level * 5 + game, so level 3
                // game 2 is sent as 17.
                play.putExtra("gameType", 1);
                play.putExtra("mPlayerLevel", nSelectedTotalLevel);
                startActivityForResult(play, Global.REQUEST_INTERMEDIATE_UNTANGLE);
            }
        });

        mBtnPlay.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mBtnPlay.setImageResource(R.drawable.btn_play_sel);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mBtnPlay.setImageResource(R.drawable.btn_play);
                }
                return false;
            }
        });

        // The play button pulses by scaling forward and back without end.
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.scale_play);
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.REVERSE);
        mBtnPlay.setAnimation(anim);

        // Each game view gets the id 0 to 4 that matches its place in subLevelImgViewIds;
        // performSubLevelClick uses that id as the game within the level.
        for (int i = 0; i < subLevelImgViewIds.length; i++) {
            ((DrawView) findViewById(subLevelImgViewIds[i])).setGameId(i);
            ((DrawView) findViewById(subLevelImgViewIds[i])).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    performSubLevelClick((DrawView) v);
                }
            });
        }

        // Runs last, since it needs the purchase button and the score labels bound above.
        refreshScreen();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mBillingService.unbind();
    }

    /**
     * Derives the current and selected level and the selected game from nLastPlayedLevel, then
     * rebuilds the grid and the five game views.
     */
    private void refreshScreen() {
        nSelectedTotalLevel = PlayGame.nLastPlayedLevel;

        // Without the purchase the last selectable game is 24
        if (Global.APP_TYPE == 0 && !PlayGame.isInAppPurchased && nSelectedTotalLevel == 25)
            nSelectedTotalLevel = 24;

        // Hidden once the purchase has happened
        if (Global.APP_TYPE == 0 && !PlayGame.isInAppPurchased) {
            btnPurchase.setVisibility(View.VISIBLE);
        } else {
            btnPurchase.setVisibility(View.INVISIBLE);
        }

        // Sets the level to nLastPlayedLevel / 5, so last played 13 gives level 2; in the capped
        // mode anything above 24 forces level 4. If the quotient is 10 or more, neither field
        // changes and both keep earlier values.
        for (int i = 0; i < 10; i++) {
            if ((Global.APP_TYPE == 0) && (!PlayGame.isInAppPurchased)) {
                if (PlayGame.nLastPlayedLevel > 24) {
                    nCurrentLevel = 4;
                    nSelectedLevel = 4;
                    break;
                } else if (i == (PlayGame.nLastPlayedLevel / 5)) {
                    nCurrentLevel = i;
                    nSelectedLevel = nCurrentLevel;
                }
            } else {
                if (i == (PlayGame.nLastPlayedLevel / 5)) {
                    nCurrentLevel = i;
                    nSelectedLevel = nCurrentLevel;
                }
            }
        }

        // Shows the previously displayed game; refreshSubLevelLinearLayout below selects a game
        // again and so updates these labels a second time.
        updateCurrentGameValues();

        GridView gvLevels = (GridView) findViewById(R.id.gv_levels);
        // A new adapter each time makes every cell recompute its colour, lock and markers from the
        // current nCurrentLevel.
        gvLevels.setAdapter(new myLevelAdapter(this));

        refreshSubLevelLinearLayout();
    }

    /**
     * Writes the header with 1-based numbers, so display level 1, game 3 reads "LEVEL 2 : GAME 4",
     * then fills the score labels or dashes when readScoresFromSQLite found no row.
     */
    public static void updateCurrentGameValues() {

        tvCurrent.setText("CURRENT GAME : LEVEL " + String.valueOf(nCurrentLevelDisplay + 1) + " : GAME " + String.valueOf(nCurrentGameDisplay + 1));

        readScoresFromSQLite();

        if (archScore != -1) {
            tvBestTimeValue.setText(": " + archBestTime);
            tvBestMovesValue.setText(": " + archMoves);
            tvBestScoresValue.setText(": " + archScore);
        } else {
            tvBestTimeValue.setText("-");
            tvBestMovesValue.setText("-");
            tvBestScoresValue.setText("-");
        }
    }

    /**
     * Moves the selection mark from the previous game view to this one and recomputes the overall
     * index: level 3, game 2 gives 3 * 5 + 2 = 17.
     */
    protected void performSubLevelClick(final DrawView subLevelView) {
        if (imgLastSelectedView != null)
            imgLastSelectedView.setSelectedGame(false);
        subLevelView.setSelectedGame(true);
        imgLastSelectedView = subLevelView;

        nSelectedTotalLevel = (nSelectedLevel * 5) + subLevelView.getGameId();

        nCurrentLevelDisplay = nSelectedLevel;
        nCurrentGameDisplay = subLevelView.getGameId();

        updateCurrentGameValues();
    }

    private void refreshSubLevelLinearLayout() {
        // Set up the five games of the selected level
        int base = (nSelectedTotalLevel / 5) * 5;
        int count = 0;
        for (int i = base; i < base + 5; i++) {
            ((DrawView) findViewById(subLevelImgViewIds[count])).setup(mContext, i);
            count++;
        }

        // A selection before the last played game unlocks all five games
        if (nSelectedTotalLevel < PlayGame.nLastPlayedLevel) {
            for (int i = 0; i < subLevelImgViewIds.length; i++) {
                ((DrawView) findViewById(subLevelImgViewIds[i])).setClickable(true);
                ((DrawView) findViewById(subLevelImgViewIds[i])).setLocked(false);
            }
            performSubLevelClick((DrawView) findViewById(R.id.img_sl5));
            // Returning here skips the per-view lock pass below, so these views are not
            // invalidated in this method.
            return;
        }

        // Otherwise only the games up to the selected one are unlocked
        for (int i = 0; i < subLevelImgViewIds.length; i++) {
            // Selection 17 gives 17 % 5 = 2: views 0 to 2 are open and view 2 is selected, while 3
            // and 4 are locked. Since the remainder is always 0 to 4, exactly one view is
            // selected.
            if (i <= (nSelectedTotalLevel % 5)) {
                ((DrawView) findViewById(subLevelImgViewIds[i])).setClickable(true);
                ((DrawView) findViewById(subLevelImgViewIds[i])).setLocked(false);
                if ((nSelectedTotalLevel % 5) == i) {
                    performSubLevelClick((DrawView) findViewById(subLevelImgViewIds[i]));
                }
            } else {
                ((DrawView) findViewById(subLevelImgViewIds[i])).setClickable(false);
                ((DrawView) findViewById(subLevelImgViewIds[i])).setLocked(true);
            }
            ((DrawView) findViewById(subLevelImgViewIds[i])).invalidate();
        }
    }

    /**
     * Builds the ten level cells, labelled "1" to "10"; getItem and getItemId return fixed values,
     * so the grid depends only on positions.
     */
    public class myLevelAdapter extends BaseAdapter {

        private String[] mStraLetters = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};

        public myLevelAdapter(Context mContext_) {
            // This field shadows the activity's static mContext inside the adapter.
            mContext = mContext_;
        }

        private Context mContext;

        public int getCount() {
            return mStraLetters.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {

            LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A fresh cell is inflated on every call; convertView is not reused.
            View v = li.inflate(R.layout.grid_item_intermediate, null);

            Button btnGridLetter = (Button) v.findViewById(R.id.btn_level);
            btnGridLetter.setTypeface(PlayGame.termFont);
            btnGridLetter.setTextSize(42);

            // The position becomes the button id, which the click handler reads back as the level
            // index.
            btnGridLetter.setId(position);

            // In the capped mode, levels 6 to 10 get the pink lock; the branches below hide the
            // lock for levels up to the current one.
            if (Global.APP_TYPE == 0 && !PlayGame.isInAppPurchased) {
                if (position > 4) {
                    ((ImageView) v.findViewById(R.id.img_lock)).setImageResource(R.drawable.lock_small_pink);
                }
            }

            // Earlier levels show white text with no lock and all five markers complete.
            if (position < nCurrentLevel) {
                btnGridLetter.setTextColor(Color.WHITE);
                ((ImageView) v.findViewById(R.id.img_lock)).setVisibility(View.INVISIBLE);
                for (int i = 0; i < subLevelImgViewIds.length; i++) {
                    ((ImageView) v.findViewById(subLevelImgViewIds[i])).setImageResource(R.drawable.sub_level_com_small);
                }
            } else if (position == nCurrentLevel) {
                // The current level is drawn blue and remembered as the selected button; its
                // markers are filled up to nLastPlayedLevel % 5, so last played 13 fills markers 0
                // to 3. In the capped mode at game 24, all five are filled.
                imgLastSelectedLevelView = btnGridLetter;
                btnGridLetter.setTextColor(Color.argb(255, 77, 197, 239));
                ((ImageView) v.findViewById(R.id.img_lock)).setVisibility(View.INVISIBLE);
                if (Global.APP_TYPE == 0 && !PlayGame.isInAppPurchased && (nSelectedTotalLevel == 24)) {
                    for (int i = 0; i < subLevelImgViewIds.length; i++) {
                        ((ImageView) v.findViewById(subLevelImgViewIds[i])).setImageResource(R.drawable.sub_level_com_small);
                    }
                } else {
                    for (int i = 0; i < subLevelImgViewIds.length; i++) {
                        if (i <= (PlayGame.nLastPlayedLevel % 5)) {
                            ((ImageView) v.findViewById(subLevelImgViewIds[i])).setImageResource(R.drawable.sub_level_com_small);
                        } else {
                            ((ImageView) v.findViewById(subLevelImgViewIds[i])).setImageResource(R.drawable.sub_level_incom_small);
                        }
                    }
                }
            } else if (position > nCurrentLevel) {
                ((LinearLayout) v.findViewById(R.id.sublevelLinearLayout)).setVisibility(View.INVISIBLE);
                // Later levels hide their markers and have their button disabled, so these cells
                // do not respond to taps.
                btnGridLetter.setTextColor(Color.GRAY);
                btnGridLetter.setEnabled(false);
                btnGridLetter.setClickable(false);
                for (int i = 0; i < subLevelImgViewIds.length; i++) {
                    ((ImageView) v.findViewById(subLevelImgViewIds[i])).setImageResource(R.drawable.sub_level_incom_small);
                }
            }

            btnGridLetter.setGravity(Gravity.CENTER_HORIZONTAL);
            btnGridLetter.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // In the capped mode a tap on level 6 or higher opens the promo instead of
                    // selecting it.
                    if ((Global.APP_TYPE == 0) && (!PlayGame.isInAppPurchased) && (v.getId() > 4)) {
                        setupPromo();
                    } else {
                        if (imgLastSelectedLevelView != null) {
                            imgLastSelectedLevelView.setTextColor(Color.WHITE);
                        }
                        ((Button) v).setTextColor(Color.argb(255, 77, 197, 239));
                        imgLastSelectedLevelView = (Button) v;

                        nSelectedLevel = v.getId();
                        if (nSelectedLevel < nCurrentLevel) {
                            // An earlier level selects its last game: tapping level 1 gives 1 * 5
                            // + 4 = 9.
                            nSelectedTotalLevel = ((v.getId() * 5) + (5 - 1));
                        } else {
                            // Otherwise the game offset of the last played game is kept: last
                            // played 13 and level 2 give 2 * 5 + 3 = 13.
                            nSelectedTotalLevel = ((v.getId() * 5) + PlayGame.nLastPlayedLevel % 5);
                        }
                        refreshSubLevelLinearLayout();
                    }
                }
            });
            // The empty background leaves only the styled number visible.
            btnGridLetter.setBackgroundResource(R.drawable.empty);
            btnGridLetter.setText(mStraLetters[position]);

            return v;
        }

    }

    private static TextView tvBestTime;
    private static TextView tvBestTimeValue;
    private static TextView tvBestMoves;
    private static TextView tvBestMovesValue;
    private static TextView tvBestScores;
    private static TextView tvBestScoresValue;

    /**
     * The level and game shown in the header and score labels; they are static so the static
     * updateCurrentGameValues can read them, and both start at 0.
     */
    private static int nCurrentGameDisplay = 0;
    private static int nCurrentLevelDisplay = 0;

    /**
     * The game view that carries the selection mark, cleared when another is picked.
     */
    private DrawView imgLastSelectedView;

    private Button imgLastSelectedLevelView;
    /**
     * Game views in order; the array index is the game within a level.
     */
    private int[] subLevelImgViewIds = {R.id.img_sl1, R.id.img_sl2, R.id.img_sl3, R.id.img_sl4, R.id.img_sl5};

    /**
     * nCurrentLevel is the 0-based level of the last played game, nSelectedLevel the level picked
     * in the grid, and nSelectedTotalLevel the overall game index level * 5 + game that is passed
     * to the game.
     */
    private int nCurrentLevel;
    private int nSelectedLevel;
    private int nSelectedTotalLevel;

    @Override
    protected void onResume() {
        // Runs before the sound and ads resume so that a finished purchase is recorded as soon as
        // the screen returns.
        checkForInappPurchase();
        AdLibrary.onResume();
        PlayGame.isSoundOn = true;
        // Turns sound on and starts the background track in a loop; onPause pauses it again.
        PlayGame.playSound(Global.gameSounds.get(Global.GAME_SOUND_BG), true);
        super.onResume();
    }

    @Override
    protected void onPause() {
        AdLibrary.onPause();
        PlayGame.pauseSound(Global.gameSounds.get(Global.GAME_SOUND_BG));
        super.onPause();
    }

    /**
     * Starts an analytics session, using Global.FLURRY_ID for APP_TYPE 0 and a fixed key string
     * otherwise; onStop ends it.
     */
    public void onStart() {
        super.onStart();
        if (Global.APP_TYPE == 0) {
            FlurryAgent.onStartSession(this, Global.FLURRY_ID);
        } else {
            FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        }
    }

    public void onStop() {
        FlurryAgent.onEndSession(this);
        super.onStop();
    }

    //in-app purchase
    private BillingService mBillingService;

    private void initializeOwnedItems() {
        new Thread(new Runnable() {
            public void run() {
            }
        }).start();
    }

    // Starts the purchase when billing is supported and a connection is available
    private final void showPaymentDialog(int itemNumber) {
        // Buying needs billing support and an active network that is both available and connected;
        // a missing network shows a short toast instead.
        if (mBillingService.checkBillingSupported()) {
            ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (conMgr.getActiveNetworkInfo() != null
                    && conMgr.getActiveNetworkInfo().isAvailable()
                    && conMgr.getActiveNetworkInfo().isConnected()) {
                InAppBilling.buyPurchase(itemNumber);
            } else {
                Toast.makeText(
                        this,
                        "No internet connection.",
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            // Without billing support, the user gets the explanation dialog, an analytics event
            // and a toast together.
            billingNotSupported();
            FlurryAgent.onEvent("INAPP BILLING NOT SUPPORTED");
            Toast toast = Toast.makeText(IntermediateScreen.this, "InApp Billing not Supported", Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Builds a dialog whose positive button only dismisses it, while the negative button opens a
     * help page in the browser.
     */
    private void billingNotSupported() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(
                IntermediateScreen.this);
        builder.setTitle("InApp Billing not Supported")
                .setCancelable(true)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton("No Thanks!",
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog,
                                                final int id) {
                                dialog.dismiss();
                            }
                        });
        builder.setNegativeButton("Steps to upgrade Market",
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.dismiss();
                        final Intent intent = new Intent();
                        final Intent updateIntent = new Intent(
                                Intent.ACTION_VIEW,
                                Uri
                                        .parse("http://support.google.com/androidmarket/bin/answer.py?hl=en&answer=190860"));
                        startActivity(updateIntent);
                    }
                });
        builder.create();
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Runs only when the shared flag is 1: it marks the purchase in memory, stores
     * "isPayPalSuccess" as true in the "PlayGame" preferences and logs the event.
     */
    private void checkForInappPurchase() {
        if (Consts.inAppButtonClicked == 1) {
            Toast toast = Toast.makeText(IntermediateScreen.this, "You've upgraded to the pro version.", Toast.LENGTH_SHORT);
            toast.show();
            SharedPreferences mPrefs = getSharedPreferences("PlayGame", MODE_PRIVATE);
            SharedPreferences.Editor mEditor = mPrefs.edit();
            PlayGame.isInAppPurchased = true;
            mEditor.putBoolean("isPayPalSuccess", true);
            // commit writes the preference synchronously before the flag is cleared.
            mEditor.commit();

            FlurryAgent.onEvent("InApp purchased");
            // Resetting the flag keeps the toast and the save from repeating on the next resume.
            Consts.inAppButtonClicked = 0;
        }
    }
}
