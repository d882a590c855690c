/*
 * Shows an online leaderboard for the game, with scores for a chosen mode (arcade or challenge),
 * region (world or local) and period, listed with medals for the top three places. The category
 * picker buttons in onCreate only set game_mode, is_regional and rt; pressing View calls
 * loadScores. loadScores starts a worker thread that runs getScores, which fetches from
 * ScoreUploader or falls back to a per-category cache file, ranks the scores and posts returnRes
 * back to the UI thread. returnRes fills ScoreAdapter or shows an error dialog. The lifecycle
 * methods attach and remove the shared ad banner, drive the background sound and open and close
 * the FlurryAgent session.
 */
package com.zenrarel.untangle;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrarel.library.AdLibrary;
import com.flurry.android.FlurryAgent;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class Leaderboard extends ListActivity {   
	
	/**
	 * List adapter over the ranked scores. Each row shows position or medal, name, score and a
	 * platform icon; the data comes from the list built in getScores.
	 */
	private class ScoreAdapter extends BaseAdapter {

		private ArrayList<LeaderBoardScores> items;

        /**
         * Sets the outer activity's mContext field, not a field of the adapter, and keeps the same
         * list reference that returnRes passes in.
         */
        public ScoreAdapter(Context context, ArrayList<LeaderBoardScores> items) {
            mContext = context;
            this.items = items;
        }
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh row on every call instead of reusing convertView. Because the
			// parent is null, the root layout parameters from the row XML are not applied.
			View row = ((LayoutInflater) Leaderboard.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_item_leaderboard, null);

			LeaderBoardScores score = items.get(position);

			if (score != null) {
				TextView tt1 = (TextView) row.findViewById(R.id.text1);
				TextView tt2 = (TextView) row.findViewById(R.id.text2);
				TextView tt3 = (TextView) row.findViewById(R.id.text3);

				tt1.setTextColor(Color.BLACK);
				tt1.setTextSize(18f);
				tt1.setTypeface(PlayGame.AGENCYR);
				tt2.setTextColor(Color.BLACK);
				tt2.setTextSize(18f);
				tt2.setTypeface(PlayGame.AGENCYR);
				tt3.setTextColor(Color.BLACK);
				tt3.setTextSize(18f);
				tt3.setTypeface(PlayGame.AGENCYR);
				
				ImageView platform = (ImageView) row.findViewById(R.id.platform);

				// The first three rows get a medal instead of position text. Positions are
				// tie-adjusted, so row i never has a position above i+1. Scores 100,100,90 give
				// positions 1,1,3, which shows gold, gold, bronze.
				if (position >= 0 && position<3) {
					tt1.setPadding(5, 0, 0, 5);
					if(score.getPlayerPosition().equals("1")){
							tt1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gold_medal, 0,0,0);
					}else if(score.getPlayerPosition().equals("2")){
							tt1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.silver_medal, 0,0,0);
					}else if(score.getPlayerPosition().equals("3")){
							tt1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bronze_medal, 0,0,0);
					}
				}else{
					if (tt1 != null) {
						tt1.setText(score.getPlayerPosition());
					}
				}
				if (tt2 != null) {
					tt2.setText(score.getPlayerName());
				}

				if (tt3 != null) {
					tt3.setText(score.getPlayerScore());
				}
				
				// getScores sets the platform to the key suffix or to "A". Only "I" selects the
				// Apple icon; every other value shows the Android icon.
				if (platform != null) {
					if(score.getPlayerPlatform().equals("I"))
						platform.setImageResource(R.drawable.pt_apple);
					else
						platform.setImageResource(R.drawable.pt_android);
				}
			}

			return row;
		}

        @Override
        public int getCount() {
            return items.size();
        }

        /**
         * Returns the position itself rather than the score object, and getItemId does the same.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
	}
	
	/**
	 * Assigned by the ScoreAdapter constructor on each load.
	 */
	public Context mContext;

	private ScoreAdapter m_adapter;
	 
	/**
	 * Current category. 0 is labelled ARCADE in returnRes, and any other value CHALLENGE. onCreate
	 * overwrites all three fields before the first load.
	 */
	private int game_mode=0;
	/**
	 * false means the WORLD board and true the LOCAL one. It is sent to the server and is also
	 * part of the cache file name.
	 */
	private Boolean is_regional=false;
	/**
	 * Period string, one of daily, weekly, monthly or alltime once a button is pressed. It goes
	 * into the request, the cache file name and the upper-cased label.
	 */
	private String rt="none";
	
	TextView lbl_lb_category;
	TextView tv_rank;
	TextView tv_rank_value;
	
	/**
	 * Filled on the worker thread from the JSON "rank" and "count" strings, then read in
	 * returnRes.
	 */
	private Object rank,count;
	
	private View alert_dialog_category;
	private ImageButton btn_cancel;
	private Button btn_region_world, btn_region_local, btn_type_arcade, btn_type_challenge, btn_duration_daily, btn_duration_weekly,btn_duration_monthly, btn_duration_alltime;	
	private ImageButton btn_view;
	private ImageButton btnChange;
	private ImageButton btnShare;
	private ImageButton btnDone;
	private ProgressBar progress_small0;
	/**
	 * Static, so setupAd and onPause share it. The local variable of the same name in onCreate
	 * shadows it.
	 */
	public static LinearLayout layout_ad;

	private ImageButton mBtnYourRecord;
	
	private SharedPreferences mPrefs_;
	private SharedPreferences.Editor mEditor_;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leaderboard);
		
		alert_dialog_category = findViewById(R.id.alert_dialog_category);
		alert_dialog_category.setVisibility(View.INVISIBLE);

		((TextView)findViewById(R.id.tv_type)).setTextSize(10f);
		((TextView)findViewById(R.id.tv_type)).setTypeface(PlayGame.termFont);
		((TextView)findViewById(R.id.tv_type)).setTextColor(Color.WHITE);
		
		((TextView)findViewById(R.id.tv_duration)).setTextSize(10f);
		((TextView)findViewById(R.id.tv_duration)).setTypeface(PlayGame.termFont);
		((TextView)findViewById(R.id.tv_duration)).setTextColor(Color.WHITE);
		
		((TextView)findViewById(R.id.tv_region)).setTextSize(10f);
		((TextView)findViewById(R.id.tv_region)).setTypeface(PlayGame.termFont);
		((TextView)findViewById(R.id.tv_region)).setTextColor(Color.WHITE);
		
		lbl_lb_category = (TextView)findViewById(R.id.lbl_lb_category);
		lbl_lb_category.setTextSize(10f);
		lbl_lb_category.setTypeface(PlayGame.termFont);
		lbl_lb_category.setTextColor(Color.DKGRAY);
		
		tv_rank = (TextView)findViewById(R.id.tv_rank);
		tv_rank.setTextSize(10f);
		tv_rank.setTypeface(PlayGame.termFont);
		tv_rank.setTextColor(Color.DKGRAY);
		
		tv_rank_value = (TextView)findViewById(R.id.tv_rank_value);
		tv_rank_value.setTextSize(10f);
		tv_rank_value.setTypeface(PlayGame.termFont);
		tv_rank_value.setTextColor(Color.DKGRAY);
		
		// The screen height scales the list below; the getWidth result is discarded.
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
		int height = display.getHeight();
		display.getWidth();

		// For APP_TYPE 0 the list takes 180/320 of the screen height (480 px gives 270) and leaves
		// 50 px of bottom padding under the buttons. Otherwise it takes 230/320 (480 gives 345)
		// and the ad layout is hidden.
		if(Global.APP_TYPE==0){
			ListView lv = getListView(); 
			ViewGroup.LayoutParams params = lv.getLayoutParams();
		    params.height = height*180/320;
		    lv.requestLayout();
		    RelativeLayout buttonsLayout = (RelativeLayout)findViewById(R.id.buttonsLayout);
		    buttonsLayout.setPadding(0, 0, 0, 50);
		}else{
			ListView lv = getListView(); 
			ViewGroup.LayoutParams params = lv.getLayoutParams();
		    params.height = height*230/320;
		    lv.requestLayout();
		    LinearLayout layout_ad = (LinearLayout)findViewById(R.id.layout_ad);
		    layout_ad.setVisibility(View.INVISIBLE);
		}
		
		progress_small0 = (ProgressBar)findViewById(R.id.progress_small0);
		progress_small0.setVisibility(View.INVISIBLE);
		
		btnChange = (ImageButton)findViewById(R.id.btn_change);				
		// Shows the category panel and slides it in from one parent width to the left to its place
		// over 300 ms.
		btnChange.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {					
				
					alert_dialog_category.setVisibility(View.VISIBLE);
					
					Animation alertAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f,
													Animation.RELATIVE_TO_PARENT, 0.0f,
													Animation.ABSOLUTE, 0.0f,
													Animation.ABSOLUTE, 0.0f);

					alertAnimation.setDuration(300);
					alert_dialog_category.startAnimation(alertAnimation);
					
			}
		});
		
		// Swaps the pressed image on down and up. Returning false lets the click listener still
		// fire.
		btnChange.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					btnChange.setImageResource(R.drawable.change_btn_sel);
				}else if(event.getAction()==MotionEvent.ACTION_UP){
					btnChange.setImageResource(R.drawable.change_btn);
				}
				
				return false;
			}
		});

		btn_type_arcade = (Button)findViewById(R.id.btn_type_arcade);
		btn_type_challenge = (Button)findViewById(R.id.btn_type_challenge);
		
		btn_region_world = (Button)findViewById(R.id.btn_region_world);
		btn_region_local = (Button)findViewById(R.id.btn_region_local);
		
		btn_duration_daily = (Button)findViewById(R.id.btn_duration_daily);
		btn_duration_weekly = (Button)findViewById(R.id.btn_duration_weekly);
		btn_duration_monthly = (Button)findViewById(R.id.btn_duration_monthly);
		btn_duration_alltime = (Button)findViewById(R.id.btn_duration_alltime);
		
		btn_type_arcade.setTextSize(9f);
		btn_type_arcade.setTypeface(PlayGame.termFont);
		btn_type_challenge.setTextSize(9f);
		btn_type_challenge.setTypeface(PlayGame.termFont);
		
		btn_region_world.setTextSize(9f);
		btn_region_world.setTypeface(PlayGame.termFont);
		btn_region_local.setTextSize(9f);
		btn_region_local.setTypeface(PlayGame.termFont);

		btn_duration_daily.setTextSize(8f);
		btn_duration_daily.setTypeface(PlayGame.termFont);
		btn_duration_weekly.setTextSize(8f);
		btn_duration_weekly.setTypeface(PlayGame.termFont);
		btn_duration_monthly.setTextSize(8f);
		btn_duration_monthly.setTypeface(PlayGame.termFont);
		btn_duration_alltime.setTextSize(8f);
		btn_duration_alltime.setTypeface(PlayGame.termFont);
		
		btn_view = (ImageButton)findViewById(R.id.positiveButton);
		btn_cancel = (ImageButton)findViewById(R.id.negativeButton);

		// The two region buttons act as a pair: the chosen one is disabled and highlighted.
		// Nothing loads until View is pressed.
		btn_region_world.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {

				is_regional=false;
				btn_region_world.setEnabled(false);
				btn_region_world.setBackgroundResource(R.drawable.btn_category_sel);
				btn_region_local.setEnabled(true);
				btn_region_local.setBackgroundResource(R.drawable.btn_category);
			}
		});
		
		btn_region_local.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {

				is_regional=true;
				btn_region_local.setEnabled(false);
				btn_region_local.setBackgroundResource(R.drawable.btn_category_sel);
				btn_region_world.setEnabled(true);
				btn_region_world.setBackgroundResource(R.drawable.btn_category);
			}
		});

		// Mode buttons work like the region pair. game_mode also decides which total score Share
		// posts.
		btn_type_arcade.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {

				game_mode=0;
				btn_type_arcade.setEnabled(false);
				btn_type_arcade.setBackgroundResource(R.drawable.btn_category_sel);
				btn_type_challenge.setEnabled(true);
				btn_type_challenge.setBackgroundResource(R.drawable.btn_category);
			}
		});

		btn_type_challenge.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {

				game_mode=1;
				btn_type_challenge.setEnabled(false);
				btn_type_challenge.setBackgroundResource(R.drawable.btn_category_sel);
				btn_type_arcade.setEnabled(true);
				btn_type_arcade.setBackgroundResource(R.drawable.btn_category);
			}
		});

		// The four period buttons act as a radio group; each handler disables and highlights
		// itself and resets the other three.
		btn_duration_daily.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {

				rt="daily";
				btn_duration_daily.setEnabled(false);
				btn_duration_daily.setBackgroundResource(R.drawable.btn_category_sel);
				btn_duration_weekly.setEnabled(true);
				btn_duration_weekly.setBackgroundResource(R.drawable.btn_category);
				btn_duration_monthly.setEnabled(true);
				btn_duration_monthly.setBackgroundResource(R.drawable.btn_category);
				btn_duration_alltime.setEnabled(true);
				btn_duration_alltime.setBackgroundResource(R.drawable.btn_category);
			}
		});

		btn_duration_weekly.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {

				rt="weekly";
				btn_duration_daily.setEnabled(true);
				btn_duration_daily.setBackgroundResource(R.drawable.btn_category);
				btn_duration_weekly.setEnabled(false);
				btn_duration_weekly.setBackgroundResource(R.drawable.btn_category_sel);
				btn_duration_monthly.setEnabled(true);
				btn_duration_monthly.setBackgroundResource(R.drawable.btn_category);
				btn_duration_alltime.setEnabled(true);
				btn_duration_alltime.setBackgroundResource(R.drawable.btn_category);
			}
		});
		
		btn_duration_monthly.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {

				rt="monthly";
				btn_duration_daily.setEnabled(true);
				btn_duration_daily.setBackgroundResource(R.drawable.btn_category);
				btn_duration_weekly.setEnabled(true);
				btn_duration_weekly.setBackgroundResource(R.drawable.btn_category);
				btn_duration_monthly.setEnabled(false);
				btn_duration_monthly.setBackgroundResource(R.drawable.btn_category_sel);
				btn_duration_alltime.setEnabled(true);
				btn_duration_alltime.setBackgroundResource(R.drawable.btn_category);
			}
		});
		
		btn_duration_alltime.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {

				rt="alltime";
				btn_duration_daily.setEnabled(true);
				btn_duration_daily.setBackgroundResource(R.drawable.btn_category);
				btn_duration_weekly.setEnabled(true);
				btn_duration_weekly.setBackgroundResource(R.drawable.btn_category);
				btn_duration_monthly.setEnabled(true);
				btn_duration_monthly.setBackgroundResource(R.drawable.btn_category);
				btn_duration_alltime.setEnabled(false);
				btn_duration_alltime.setBackgroundResource(R.drawable.btn_category_sel);

			}
		});
		
		// Loads with the current selections and hides the panel.
		btn_view.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {		
				loadScores();
				alert_dialog_category.setVisibility(View.INVISIBLE);
				
			}
		});
		
		// Hides the panel without loading. Selections made in it stay in the fields and the button
		// states, so they apply to the next View and to Share.
		btn_cancel.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {		
				alert_dialog_category.setVisibility(View.INVISIBLE);
			}
		});
		
		mBtnYourRecord = (ImageButton)findViewById(R.id.btn_your_record);
		mBtnYourRecord.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Plays two sounds and closes the screen without setting a result, unlike Done.
				FlurryAgent.onEvent("Leaderboard - Your Record", null);
				PlayGame.playSound(Global.gameSounds.get(Global.GAME_SOUND_BUTTON), false);
				PlayGame.playSound(Global.gameSounds.get(Global.GAME_SOUND_WHOOSH), false);
				mBtnYourRecord.setImageResource(R.drawable.btn_your_record);
				finish();
			}
		});
		
		mBtnYourRecord.setOnTouchListener(new OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN)
					mBtnYourRecord.setImageResource(R.drawable.btn_your_record_sel);
				else if(event.getAction()==MotionEvent.ACTION_UP)
					mBtnYourRecord.setImageResource(R.drawable.btn_your_record);
				
				return false;
			}
		});
		
		//Done Button
		btnDone = (ImageButton)findViewById(R.id.btn_done);
		btnDone.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {				
				PlayGame.playSound(Global.gameSounds.get(Global.GAME_SOUND_WHOOSH), false);
				Intent intentDone = new Intent();
				// Returns result code 4 to the calling activity.
				setResult(4, intentDone);
				finish();
			}
		});
		
		btnDone.setOnTouchListener(new OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {			
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					btnDone.setImageResource(R.drawable.done_sel);
				}else if(event.getAction()==MotionEvent.ACTION_UP){
					btnDone.setImageResource(R.drawable.done);
				}
				
				return false;
			}
		});
	
		//Share Button
		btnShare = (ImageButton)findViewById(R.id.btn_share);
		btnShare.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {		
				FlurryAgent.onEvent("Leaderboard - Share", null);				
				// Opens the OAuth activity with the message to post. A zero total for the current
				// mode gives a generic message, which names the PRO edition when APP_TYPE is 1;
				// otherwise the message carries the score.
				Intent twitter = new Intent(Leaderboard.this, OAuth.class);
				
				long tweetScore = 0;				
				
				if(game_mode == 0)					
					tweetScore = PlayGame.nTotalArcadeScore;				
				else
					tweetScore = PlayGame.nTotalChallengeScore;
				
				if(tweetScore == 0 && Global.APP_TYPE == 0)
					twitter.putExtra("twitterMessage", "Playing Untangle Space Out for\tAndroid! Get it at " + Global.twitter_app_url_value);
				else if(tweetScore == 0 && Global.APP_TYPE == 1)
					twitter.putExtra("twitterMessage", "Playing Untangle Space Out PRO for\tAndroid! Get it at " + Global.twitter_app_url_value);				
				else
					twitter.putExtra("twitterMessage", Global.twitter_message_value + tweetScore + " " + Global.twitter_app_url_value);
				
				startActivityForResult(twitter, Global.REQUEST_TWITTER);
			}
		});
		
		btnShare.setOnTouchListener(new OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					btnShare.setImageResource(R.drawable.share_small_sel);
				}else if(event.getAction()==MotionEvent.ACTION_UP){
					btnShare.setImageResource(R.drawable.share_small);
				}
				
				return false;
			}
		});
            
        // The starting mode follows YourRecord.mGameType: 0 selects arcade and any other value
        // selects challenge. The period starts at alltime and the region at world, and the
        // matching buttons are marked selected before the first load.
        if(YourRecord.mGameType == 0)    	
        	game_mode = 0;
        else 
        	game_mode = 1;
        
        rt="alltime";
        
        is_regional=false;
        
        btn_duration_alltime.setEnabled(false);
        btn_duration_alltime.setBackgroundResource(R.drawable.btn_category_sel);
        
        if(game_mode == 0){
        	btn_type_arcade.setEnabled(false);
        	btn_type_arcade.setBackgroundResource(R.drawable.btn_category_sel);
        }else{
        	btn_type_challenge.setEnabled(false);
        	btn_type_challenge.setBackgroundResource(R.drawable.btn_category_sel);
        }
        
        btn_region_world.setEnabled(false);
        btn_region_world.setBackgroundResource(R.drawable.btn_category_sel);
        
        loadScores();

}

/**
 * Shows a modal dialog that the back key cannot dismiss, with a single OK button; it plays the
 * popup sound on showing and the alert sound on OK.
 */
protected void showAlert(String msg_){
	CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
	
	customBuilder.setTitle("Space Out")
	.setMessage(msg_)
	.setPositiveButton(R.drawable.btn_ok, R.drawable.btn_ok_sel, new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			PlayGame.playSound(Global.gameSounds.get(Global.GAME_SOUND_ALERTBUTTON), false);
			dialog.dismiss();
		}
	});

	final Dialog dialog = customBuilder.create();
	dialog.setCancelable(false);
	
	PlayGame.playSound(Global.gameSounds.get(Global.GAME_SOUND_POPUP),false);
	dialog.show();
	
	
}

/**
 * Hides the list and disables Share, Done and Your Record while the worker thread runs; returnRes
 * re-enables them. Each call creates a new Runnable and thread.
 */
private void loadScores(){
	
	getListView().setVisibility(View.INVISIBLE);
	disableAllButtons();
	
	viewScores = new Runnable(){
        public void run() {
            getScores();
        }
    };    
    
    Thread thread =  new Thread(null, viewScores, "MagentoBackground");
    thread.start();
    progress_small0.setVisibility(View.VISIBLE);
    
}

private Runnable viewScores;

private ArrayList<LeaderBoardScores> m_scores = null;

private void disableAllButtons(){
	btnShare.setEnabled(false);
	btnDone.setEnabled(false);
	mBtnYourRecord.setEnabled(false);
}

private void enableAllButtons(){
	btnShare.setEnabled(true);
	btnDone.setEnabled(true);
	mBtnYourRecord.setEnabled(true);
}

/**
 * Runs on the worker thread. An empty responseString, meaning no connected network or an empty
 * reply, switches to the cached copy.
 */
private void getScores(){
	try{
		String responseString="";
		ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		
		// The mobile network info is null-checked before use; the Wi-Fi info is used directly.
		if ( (connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected()) || connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected() ) {
			// Sends the mode as a string, the player name, the four arcade totals, the period, the
			// region flag and a day-month-year string. The month is incremented by one before
			// formatting.
			responseString = ScoreUploader.LoadLeaderBoard(String.valueOf(game_mode), PlayGame.mStrPlayerName, PlayGame.nDailyArcadeScore, PlayGame.nWeeklyArcadeScore, PlayGame.nMonthlyArcadeScore, PlayGame.nTotalArcadeScore, PlayGame.nDate+"-"+(PlayGame.nMonth+1)+"-"+PlayGame.nYear,rt,is_regional);
		}
		
		JSONObject json = null;
		if(!responseString.equals("")){
			json = new JSONObject(responseString);
		}else{			
			// Offline: fall back to the last cached response for this category
			String cachedResponse = "";
			int BUFFER_SIZE = 2000;
	
			char[] inputBuffer = new char[BUFFER_SIZE];
			try{
				// One cache file per category. For example, mode 0, alltime and world read
				// leaderboard_spaceout0alltimefalse.txt. The file is read in 2000-char chunks that
				// are appended to cachedResponse.
				FileInputStream fIn = openFileInput("leaderboard_spaceout"+String.valueOf(game_mode)+rt+is_regional+".txt");
				InputStreamReader isr = new InputStreamReader(fIn);
	
				int charRead =0;
				while((charRead = isr.read(inputBuffer))>0){
					String readString = String.copyValueOf(inputBuffer,0,charRead);
					cachedResponse+=readString;
					inputBuffer = new char[BUFFER_SIZE];
				}
				fIn.close();			
						
				json = new JSONObject(cachedResponse);

			}catch(Exception e){
				// A missing file or unreadable JSON leaves json null and clears the scores, so
				// returnRes shows the error dialog.
				this.m_scores=null;
			}					
		}
		
		// Expects string fields "rank" and "count" and an object "scores" that maps player keys to
		// scores. A missing field throws and lands in the outer catch.
		if(json!=null){
			rank = json.getString("rank");
			count = json.getString("count");
			JSONObject json_scores = json.getJSONObject("scores");
			
			JSONArray nameArray = json_scores.names();
			// toJSONArray(nameArray) returns the values in the order of the names, so index i
			// pairs each key with its score.
			JSONArray valArray = json_scores.toJSONArray(nameArray);
			
			if (valArray != null && nameArray!=null) {
				this.m_scores=new ArrayList<LeaderBoardScores>();
					
				for (int i = 0; i < valArray.length(); i++) {
					LeaderBoardScores lbsItem = new LeaderBoardScores();
					lbsItem.setPlayerScore(valArray.getString(i));
					// Keys have the form "name:::platform"; without a platform suffix the player is on Android
					if(nameArray.getString(i).contains(":::")){
						// A key such as "player:::I" gives the name "player" and the platform "I".
						String platform = nameArray.getString(i).substring(nameArray.getString(i).indexOf(":::")+3, nameArray.getString(i).length());
						lbsItem.setPlayerPlatform(platform);
						lbsItem.setPlayerName(nameArray.getString(i).substring(0, nameArray.getString(i).indexOf(":::")));
					}else{
						lbsItem.setPlayerPlatform("A");
						lbsItem.setPlayerName(nameArray.getString(i));
					}
					this.m_scores.add(lbsItem);
				}
				
				// The tie pass below only merges equal scores that sit next to each other after
				// this sort.
				ScoresComparator comparator = new ScoresComparator();
				Collections.sort(this.m_scores, comparator);
				
				// Equal scores share a position; the next distinct score skips the tied places
				int index=0;
				int adjustIndex = 0;
				String prevScore="";
				
				// Trace for scores 90,90,90,80: the first row gets index 1, the next two repeat 1
				// and raise adjustIndex to 2, and then 80 gets 1+1+2 = 4.
				for (int i = 0; i < this.m_scores.size(); i++) {
					if(prevScore.equals(this.m_scores.get(i).getPlayerScore())){
						this.m_scores.get(i).setPlayerPosition(String.valueOf(index));
						adjustIndex++;
					}else{
						index = index + 1 + adjustIndex;
						this.m_scores.get(i).setPlayerPosition(String.valueOf(index));
						adjustIndex = 0;
					}
					prevScore = this.m_scores.get(i).getPlayerScore();
				}
				
				// Only a fresh server response is written back, replacing the previous cache for
				// this category. Write errors are ignored, so the displayed list is unaffected.
				if(!responseString.equals("")){
					try{
						FileOutputStream fOut = openFileOutput("leaderboard_spaceout"+String.valueOf(game_mode)+rt+is_regional+".txt", MODE_PRIVATE);
						OutputStreamWriter osw = new OutputStreamWriter(fOut); 
		
						osw.write(responseString);
						osw.flush();
						osw.close();
					}catch (Exception e) {}
				}
				
			}else{
				this.m_scores=null;
			}
		}
	}catch (Exception ex) {
		// Any network or JSON failure clears the scores, and they are reported the same way as
		// being offline.
		this.m_scores=null;
	}
	// Posted in every case, so the progress bar is hidden and the buttons are re-enabled even
	// after a failure.
	runOnUiThread(returnRes);
}

/**
 * On the UI thread, success needs a non-empty list. The label reads, for example, "ARCADE - WORLD
 * - ALLTIME", and the rank shows as "rank/count", such as "12/340".
 */
private Runnable returnRes = new Runnable() {
    public void run() {
    	if (m_scores != null && m_scores.size() > 0) {		
	    	getListView().setVisibility(View.VISIBLE);
	    	
	    	StringBuffer lbl_lb_category_text = new StringBuffer();
	    	
	    	if(game_mode==0)
	    		lbl_lb_category_text.append("ARCADE - ");
	    	else
	    		lbl_lb_category_text.append("CHALLENGE - ");
	    	
	    	if(is_regional==false)
	    		lbl_lb_category_text.append("WORLD - ");
	    	else
	    		lbl_lb_category_text.append("LOCAL - ");
	    	
	    	lbl_lb_category_text.append(rt.toUpperCase());
	    	
	    	lbl_lb_category.setText(lbl_lb_category_text.toString());
	    	
	    	// Both values are Strings from the JSON. "-" is shown only when rank and count are
	    	// both empty.
	    	if(rank.equals("") && count.equals(""))
	    		tv_rank_value.setText("-");
	    	else
	    		tv_rank_value.setText(String.valueOf(rank) + "/" + String.valueOf(count));
	    	
	    	// A new adapter is built on each successful load.
	    	m_adapter = new ScoreAdapter(Leaderboard.this, m_scores);
	        setListAdapter(m_adapter);
    	}
    	else{
    		// Every failure, including a bad cache or an empty score list, shows the same
    		// no-connection dialog and clears the rank and label.
    		tv_rank_value.setText("-");
    		lbl_lb_category.setText("");

    		CustomDialog.Builder customBuilder = new CustomDialog.Builder(
					Leaderboard.this);
			customBuilder.setTitle("Space Out")
					.setMessage(
							"no internet connection. Scores could not be loaded.")
					.setPositiveButton(R.drawable.btn_ok,
							R.drawable.btn_ok_sel,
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

			final Dialog dialog = customBuilder.create();

			PlayGame.playSound(
					Global.gameSounds.get(Global.GAME_SOUND_POPUP),
					false);
			dialog.show();
    		getListView().setVisibility(View.INVISIBLE);
    	}
    	progress_small0.setVisibility(View.INVISIBLE);
    	enableAllButtons();
    }
};

/**
 * Only the ad-supported build without the in-app purchase adds the shared PlayGame.adBannerView
 * here. An exception from addView, for example when the view already has a parent, is swallowed.
 */
public void setupAd() {
	if(Global.APP_TYPE==0&&!PlayGame.isInAppPurchased){
		layout_ad = (LinearLayout) findViewById(R.id.layout_ad);
		
		if (layout_ad != null) {
			try{
				layout_ad.addView(PlayGame.adBannerView);
			}catch(Exception e){}
		}
	}
}
	
View adBannerView; 

	/**
	 * Resumes the ad library and background sound and attaches the banner each time the screen
	 * returns.
	 */
	@Override
	protected void onResume() {
		AdLibrary.onResume();
		
		PlayGame.playSound(Global.gameSounds.get(Global.GAME_SOUND_BG), true);
		setupAd();
		
		super.onResume();
	}
	
	/**
	 * Removes the shared banner under the same condition setupAd used to add it, so another screen
	 * can attach it later.
	 */
	@Override
	protected void onPause() {
		AdLibrary.onPause();
		
		PlayGame.pauseSound(Global.gameSounds.get(Global.GAME_SOUND_BG));
	
		if(Global.APP_TYPE==0&&layout_ad!=null&&!PlayGame.isInAppPurchased){
			try{
				layout_ad.removeView(PlayGame.adBannerView);
			}catch(Exception e){}
		}
		writeToPrefs();
		super.onPause();
	}
	
	private boolean mGlobalLeadersCached_ = false;
	private boolean mLocalLeadersCached_ = false;
	
	/**
	 * Opens the "PlayGame" preferences and commits an editor without making changes.
	 */
	private void writeToPrefs() {
		mPrefs_ = this.getSharedPreferences("PlayGame", MODE_PRIVATE);
		mEditor_ = mPrefs_.edit();
		mEditor_.commit();
	}
	
	/**
	 * Starts the FlurryAgent session with a key chosen by APP_TYPE; onStop ends it.
	 */
	@Override
	public void onStart() {
	    super.onStart();
	    
	    if(Global.APP_TYPE==0)
	    	FlurryAgent.onStartSession(this, Global.FLURRY_ID);
	    else
	    	FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	public void onStop() {
	    FlurryAgent.onEndSession(this);
	    super.onStop();
	}

	private int btn_lastselected_drawable;
	private ImageButton btn_lastselected;
}
