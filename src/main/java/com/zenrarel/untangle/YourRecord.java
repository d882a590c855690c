/*
 * Shows the player's stored scores (total, daily, weekly, monthly) for one of two game modes, read
 * from static fields on PlayGame, and lets the player switch modes, share a score through the
 * OAuth activity, or open the Leaderboard. If PlayGame flags pending uploads, the player first
 * confirms a name in an inline panel. A changed name is checked on a worker thread, then arcade
 * and challenge scores are uploaded one after the other on worker threads, with each outcome
 * handled by Runnables posted back to the UI thread. The upload flags and the player name are
 * written to SharedPreferences on every pause. The leaderboard is always started with request code
 * 2, and a result code of 4 closes this screen as well.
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
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrarel.library.AdLibrary;
import com.flurry.android.FlurryAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class YourRecord extends Activity {
	/**
	 * Selects which score set is shown and shared: 0 is arcade, 1 is challenge. It is static and
	 * reset to 0 in onCreate. updateScreen leaves the text unchanged for any other value.
	 */
	public static int mGameType;
	private ImageButton mBtnLeaderBoard;
	private TextView tvPlayerName;
	private TextView tvTotalScore;
	private TextView tvDailyScore;
	private TextView tvWeeklyScore;
	private TextView tvMonthlyScore;
	private ImageView lbl_yr_type;
	private ImageButton btnArrowLeft;
	private ImageButton btnArrowRight;
	/**
	 * Holds the container that the shared banner PlayGame.adBannerView is added to in onResume and
	 * removed from in onPause.
	 */
	public static LinearLayout layout_ad;
	private ImageButton btnDone;
	private ImageButton btnShare;
	private WebView wvTwitter;
	private LinearLayout llTwitter;
	View adBannerView;
	
	private SharedPreferences mPrefs_;
	private SharedPreferences.Editor mEditor_;
	
	private Runnable uploadName;
	private Runnable uploadScores;
	/**
	 * Carries the server reply from a worker thread to the Runnable posted afterwards. The name
	 * check and the score upload both use it, one at a time.
	 */
	private String responseString =null;
	private ProgressDialog m_ProgressDialog = null;
	private ProgressDialog m_ProgressDialog2 = null;
	private ProgressDialog m_ProgressDialogTwitter = null;
	/**
	 * The name that may be submitted without a server check. It starts as the current player name
	 * and becomes the server's suggestion after a clash.
	 */
	String username_suggested;
	
	private View alert_dialog_username;
	EditText et_username;
	TextView username_message;
	
	/**
	 * Runs on the UI thread after the uniqueness check. The reply is JSON with a "suggestion" key.
	 * "N" accepts the typed name, which becomes the player name before the upload flow continues.
	 * Any other value is put into the field and stored in username_suggested, so pressing OK again
	 * skips the server check. An empty reply or unparsable JSON shows a connection alert instead.
	 */
	private Runnable returnRes = new Runnable() {
        
        public void run() {
        	if(!responseString.equals(""))
        	{ 
        		try
        		{
            	JSONObject json = new JSONObject(responseString);
            	username_suggested=json.getString("suggestion");
            	if(username_suggested.equals("N"))
            	{
            		PlayGame.mStrPlayerName=et_username.getText().toString().trim();
            		navigateToLeaderboard();
            	}
            	else
            	{
            		username_message.setText("Username already exists. Please try another name or use the name suggested.");
            		et_username.setText(username_suggested);
            	}
        		}
        		catch(JSONException e){e.printStackTrace(); showAlert("Unable to connect to server at this time.");}
        	}
        	else
        	{
        		showAlert("Unable to connect to server at this time.");
        		
        	}
        	// The progress dialog is dismissed after any outcome, and any exception from
        	// dismissing it is ignored.
        	try
    		{
    			if (m_ProgressDialog!= null) 
        		{
    				m_ProgressDialog.dismiss();
    			}
    		}
    		catch(Exception e)
    		{}
        }
    };
    
    /**
     * Runs when the reply is anything but "Successful". The upload flags stay set, so the next
     * leaderboard tap asks for the name and uploads again. Pressing Ok still opens the leaderboard
     * with request code 2.
     */
    private Runnable returnResNotSuccessfull = new Runnable() {
        
        public void run() {
        	try
        	{
        		 m_ProgressDialog2.dismiss();
        	     AlertDialog alert = new AlertDialog.Builder(YourRecord.this).setTitle("Untangle Space Out")
				 .setMessage("Scores could not be uploaded")
				 .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				 public void onClick(DialogInterface dialog, int whichButton) {	 					
					 Intent intent = new Intent(YourRecord.this, Leaderboard.class);
					 startActivityForResult(intent,2);         
				 }}).create();alert.show();}
        	catch(Exception e)
        	{}
        }
    };
    
    /**
     * On success only the dialog is dismissed here; fnUploadScores decides where to go next.
     */
    private Runnable returnRes2 = new Runnable() {
        
        public void run() {
        	 m_ProgressDialog2.dismiss();
        }
    };
    
    /**
     * Only a leaderboard result (request 2) with result code 4 is acted on: a whoosh plays and
     * this screen finishes too. Every other pair is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 switch (requestCode)
		 {
		 	case 2 :
		 		switch (resultCode)
		 		{
		 			case 4 : 
		 				PlayGame.playSound(Global.gameSounds.get(Global.GAME_SOUND_WHOOSH),false);		 				
		 				finish();
		 				break;
		 				
		 			default :
		 		}		 		
		 		break;
		 		
		 	default :
		 				 		
		 }
    }

	/**
	 * Ads appear only when APP_TYPE is 0 and no in-app purchase was made. If addView throws, for
	 * example because the banner still has another parent, the exception is ignored and no banner
	 * shows here.
	 */
	public void setupAd() {
		if(Global.APP_TYPE == 0 && !PlayGame.isInAppPurchased){
			AdLibrary.onResume();
			layout_ad = (LinearLayout)findViewById(R.id.layout_ad);
			if(layout_ad != null){
				try{
					layout_ad.addView(PlayGame.adBannerView);
				}catch (Exception e) { }
			}
			
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.your_record);			
		
		
		// The name panel is part of this layout and stays hidden until showUsernameAlert.
		alert_dialog_username = findViewById(R.id.alert_dialog_username);
		alert_dialog_username.setVisibility(View.INVISIBLE);	
		// With ads, the buttons get 50 px of bottom padding to leave room for the banner.
		// Otherwise the ad container is hidden through a local variable, so the static layout_ad
		// field stays unset here.
		if(Global.APP_TYPE == 0){
			RelativeLayout buttonsLayout = (RelativeLayout) findViewById(R.id.buttonsLayout);
			buttonsLayout.setPadding(0, 0, 0, 50);
			
		}
		else{
			LinearLayout layout_ad = (LinearLayout)findViewById(R.id.layout_ad);
			layout_ad.setVisibility(View.INVISIBLE);
		}
		
		lbl_yr_type =(ImageView)findViewById(R.id.lbl_yr_type);
		// Each creation opens on arcade, which fits the left arrow being hidden and the right
		// arrow visible below.
		mGameType=  0;
		
		tvPlayerName = (TextView)findViewById(R.id.tv_player_name);
		tvPlayerName.setText("PLAYER: "+PlayGame.mStrPlayerName);
		tvPlayerName.setTextColor(Color.WHITE);
		tvPlayerName.setTextSize(26);
		tvPlayerName.setTypeface(PlayGame.AGENCYR);
		
		((TextView)findViewById(R.id.tv_total_score)).setTextColor(Color.BLACK);
		((TextView)findViewById(R.id.tv_total_score)).setTypeface(PlayGame.AGENCYR);
		((TextView)findViewById(R.id.tv_total_score)).setTextSize(18);
		tvTotalScore = (TextView)findViewById(R.id.tv_total_score_val);
		tvTotalScore.setTextColor(Color.WHITE);
		tvTotalScore.setTextSize(18);
		tvTotalScore.setTypeface(PlayGame.AGENCYR);

		((TextView)findViewById(R.id.tv_daily_score)).setTextColor(Color.BLACK);
		((TextView)findViewById(R.id.tv_daily_score)).setTypeface(PlayGame.AGENCYR);
		((TextView)findViewById(R.id.tv_daily_score)).setTextSize(18);
		tvDailyScore = (TextView)findViewById(R.id.tv_daily_score_val);
		tvDailyScore.setTextColor(Color.WHITE);
		tvDailyScore.setTextSize(18);
		tvDailyScore.setTypeface(PlayGame.AGENCYR);

		((TextView)findViewById(R.id.tv_weekly_score)).setTextColor(Color.BLACK);
		((TextView)findViewById(R.id.tv_weekly_score)).setTypeface(PlayGame.AGENCYR);
		((TextView)findViewById(R.id.tv_weekly_score)).setTextSize(18);
		tvWeeklyScore = (TextView)findViewById(R.id.tv_weekly_score_val);
		tvWeeklyScore.setTextColor(Color.WHITE);
		tvWeeklyScore.setTextSize(18);
		tvWeeklyScore.setTypeface(PlayGame.AGENCYR);
		
		((TextView)findViewById(R.id.tv_monthly_score)).setTextColor(Color.BLACK);
		((TextView)findViewById(R.id.tv_monthly_score)).setTypeface(PlayGame.AGENCYR);
		((TextView)findViewById(R.id.tv_monthly_score)).setTextSize(18);
		tvMonthlyScore = (TextView)findViewById(R.id.tv_monthly_score_val);
		tvMonthlyScore.setTextColor(Color.WHITE);
		tvMonthlyScore.setTextSize(20);
		tvMonthlyScore.setTypeface(PlayGame.AGENCYR);
		
		// This must run after all four value TextViews are assigned above, because it writes into
		// them.
		updateScreen();
		
		
		mBtnLeaderBoard = (ImageButton)findViewById(R.id.btn_leaderboard);
		mBtnLeaderBoard.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				FlurryAgent.onEvent("YourRecord - Leaderboard", null);				
				PlayGame.playSound(Global.gameSounds.get(Global.GAME_SOUND_BUTTON),false);

				// If either mode still has a pending upload, the name panel comes first. Otherwise
				// the leaderboard opens directly.
				if(PlayGame.shouldUploadFirstArcade || PlayGame.shouldUploadFirstChallenge) showUsernameAlert();
				else navigateToLeaderboard();
			}
		});
		// These touch listeners swap to the pressed image on down and back on up. Returning false
		// lets the click listener still fire.
		mBtnLeaderBoard.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					mBtnLeaderBoard.setImageResource(R.drawable.btn_leaderboard_sel);					
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					mBtnLeaderBoard.setImageResource(R.drawable.btn_leaderboard);									
				}				
				return false;
			}
		});
		
		btnArrowLeft = (ImageButton)findViewById(R.id.btn_arrow_left);
		btnArrowLeft.setVisibility(View.INVISIBLE);
		btnArrowLeft.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				
				FlurryAgent.onEvent("YourRecord - Type", null);
				// The label is picked from the value before the toggle. The left arrow is only
				// visible in mode 1, so pressing it turns 1 into 0 and shows the arcade label.
				lbl_yr_type.setImageResource(mGameType == 0 ? R.drawable.lbl_challenge : R.drawable.lbl_arcade);
				mGameType = (mGameType == 0) ? 1 : 0;
				updateScreen();
				btnArrowLeft.setVisibility(View.INVISIBLE);
				btnArrowRight.setVisibility(View.VISIBLE);
			}
		});
		btnArrowLeft.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					btnArrowLeft.setImageResource(R.drawable.btn_left_sel);					
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					btnArrowLeft.setImageResource(R.drawable.btn_left);									
				}				
				return false;
			}
		});
		
		btnArrowRight = (ImageButton)findViewById(R.id.btn_arrow_right);
		btnArrowRight.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				FlurryAgent.onEvent("YourRecord - Type", null);
				// Same toggle from the right arrow, which is only visible in mode 0: 0 shows the
				// challenge label and becomes 1.
				lbl_yr_type.setImageResource(mGameType == 0 ? R.drawable.lbl_challenge : R.drawable.lbl_arcade);
				mGameType = (mGameType == 0) ? 1 : 0;
				updateScreen();
				btnArrowLeft.setVisibility(View.VISIBLE);				
				btnArrowRight.setVisibility(View.INVISIBLE);
			}
		});
		btnArrowRight.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					btnArrowRight.setImageResource(R.drawable.btn_right_sel);					
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					btnArrowRight.setImageResource(R.drawable.btn_right);									
				}				
				return false;
			}
		});
		
		btnDone = (ImageButton)findViewById(R.id.btn_done);
		btnDone.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnDone.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					btnDone.setImageResource(R.drawable.done_sel);					
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					btnDone.setImageResource(R.drawable.done);									
				}				
				return false;
			}
		});
		
		wvTwitter = (WebView)findViewById(R.id.wvTwitter);
		llTwitter = (LinearLayout)findViewById(R.id.llTwitter);
		llTwitter.setVisibility(View.INVISIBLE);   
        
		btnShare = (ImageButton)findViewById(R.id.btn_share);
		btnShare.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				
				FlurryAgent.onEvent("YourRecord - Share", null);					
				Intent i = new Intent(YourRecord.this, OAuth.class);				
				// Shares the total score of the mode on screen. A zero total with APP_TYPE 0 or 1
				// gets a generic message. Otherwise the text is twitter_message_value, the score,
				// a space and the app URL; a total of 1500 yields prefix + "1500 " + URL.
				long tweetScore=0;
				
				if (mGameType == 0)
					tweetScore = PlayGame.nTotalArcadeScore;
				else
					tweetScore = PlayGame.nTotalChallengeScore;				
				
				if(tweetScore == 0 && Global.APP_TYPE == 0)i.putExtra("twitterMessage", "Playing Untangle Space Out for\tAndroid! Get it at "+Global.twitter_app_url_value);
				else if(tweetScore == 0 && Global.APP_TYPE == 1)i.putExtra("twitterMessage", "Playing Untangle Space Out PRO for\tAndroid! Get it at "+Global.twitter_app_url_value);
				else i.putExtra("twitterMessage", Global.twitter_message_value+tweetScore+" "+Global.twitter_app_url_value);
				
				// onActivityResult acts only on request code 2, so this result is handled there
				// only if REQUEST_TWITTER equals 2.
				startActivityForResult(i, Global.REQUEST_TWITTER);
			}
		});
		btnShare.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					btnShare.setImageResource(R.drawable.share_small_sel);					
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					btnShare.setImageResource(R.drawable.share_small);									
				}				
				return false;
			}
		});

	}
	
	/**
	 * Shows the panel and prefills the current player name. The panel's views are looked up and
	 * its listeners replaced on every call, so repeated taps don't stack handlers.
	 */
	protected void showUsernameAlert() {
		alert_dialog_username.setVisibility(View.VISIBLE);
		
		username_message = (TextView) alert_dialog_username.findViewById(R.id.message);
		et_username = (EditText) alert_dialog_username.findViewById(R.id.et_username);
		
		username_message.setText("Please enter a player name");
		username_message.setTypeface(PlayGame.termFont);
		
		et_username.setText(PlayGame.mStrPlayerName);
		username_suggested = PlayGame.mStrPlayerName;
		
		ImageButton positiveButton = (ImageButton) alert_dialog_username.findViewById(R.id.positiveButton);
		final ImageButton negativeButton = (ImageButton) alert_dialog_username.findViewById(R.id.negativeButton);
		
		positiveButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The name is trimmed first, so input of only spaces counts as blank; that raises
				// an alert and leaves the panel open. A name equal to username_suggested is used
				// without a check; any other name goes to the server.
				String username_ = et_username.getText().toString().trim();
				if(username_.length() == 0){
					AlertDialog alert = new AlertDialog.Builder(YourRecord.this).setTitle("Untangle Space Out")
					 .setMessage("Blank name not allowed. Please re-enter valid player name.")
					 .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					 public void onClick(DialogInterface dialog, int whichButton) {	 						
						 
					 }}).create();alert.show();
				}else{
					if(!username_.equals(username_suggested)) showProcessingUsername(username_);
					else { PlayGame.mStrPlayerName = username_; navigateToLeaderboard(); }					
				}
			}
		});
		negativeButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Cancel only hides the panel; the upload flags stay set.
				alert_dialog_username.setVisibility(View.INVISIBLE);
			}
		});
		
		PlayGame.playSound(Global.gameSounds.get(Global.GAME_SOUND_POPUP),false);
	}

	/**
	 * Starts the check and shows a spinner. returnRes is posted to the UI thread, so it can't run
	 * until this method returns, and m_ProgressDialog is assigned by then.
	 */
	private void showProcessingUsername(String username_) {

		uploadName = new Runnable(){
            public void run() {
            		uploadUserName(username_);
            		
            	}
            };
        	Thread thread =  new Thread(null, uploadName, "");
            thread.start();
            m_ProgressDialog= ProgressDialog.show(YourRecord.this,"Please wait...", "Checking username ...", true);
		
	}
	
	/**
	 * Runs on the worker thread. The reply is handed over through responseString, then returnRes
	 * is queued on the UI thread.
	 */
	private void uploadUserName(String username_) {
		responseString = ScoreUploader.checkUserNameUniqueness(username_,Global.uuid);
		runOnUiThread(returnRes);
	}
	
	/**
	 * A connected mobile network (when the device has one) or a connected Wi-Fi network counts as
	 * online. Offline, an alert leads to the leaderboard with no upload and the flags still set.
	 * Online, fnUploadScores runs on a worker thread behind a progress dialog. Any exception in
	 * this method is swallowed, leaving the screen as it was.
	 */
	private void showProcessingUpload(String username_, long sc_daily, long sc_weekly, long sc_monthly, long sc_alltime, int mode, String last_played_date) {
		try{
			ConnectivityManager connec =  (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			boolean isOnline = false;

			if ( (connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected()) || connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected() ) {
				isOnline=true;
			}

			if (!isOnline) 
			{
				AlertDialog alert = new AlertDialog.Builder(YourRecord.this).setTitle("Untangle Space Out")
				.setMessage("Unable to connect to the internet")
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Intent intent = new Intent(YourRecord.this, Leaderboard.class);
						startActivityForResult(intent,2);    
					}}).create();alert.show();
			}
			else
			{
				uploadScores = new Runnable(){
					public void run() {
						fnUploadScores(username_, sc_daily, sc_weekly, sc_monthly, sc_alltime, mode, last_played_date);
					}
				};
				Thread thread =  new Thread(null, uploadScores, "");
				thread.start();
				m_ProgressDialog2= ProgressDialog.show(YourRecord.this,"Please wait...", "Uploading Scores ...", true);
			}
		}
		catch (Exception e1) {
			;
		}      
	}
	
		/**
		 * Runs on the worker thread. Only the exact reply "Successful" counts as success.
		 */
		private void fnUploadScores(String username_, long sc_daily, long sc_weekly, long sc_monthly, long sc_alltime, int mode, String last_played_date) {
		try{
			responseString = ScoreUploader.uploadScores(username_, sc_daily, sc_weekly, sc_monthly, sc_alltime, mode, last_played_date);
			if(!responseString.equals("Successful"))
			{
				runOnUiThread(returnResNotSuccessfull);
			}   		
			else
			{
				runOnUiThread(returnRes2);
				
				// Arcade is uploaded first. Its flag is cleared before navigateToLeaderboard so
				// that call, back on the UI thread for its dialogs, chains the second upload.
				if(PlayGame.shouldUploadFirstArcade ){
	 				PlayGame.shouldUploadFirstArcade = false;
	 				if(PlayGame.shouldUploadFirstChallenge) runOnUiThread(new Runnable() { public void run() { navigateToLeaderboard(); } });
	 				else{
	 					// Only arcade was pending, so the leaderboard opens with request code 2.
	 					Intent intent = new Intent(YourRecord.this, Leaderboard.class);
	 					startActivityForResult(intent,2);
	 				}
				 }else if((!PlayGame.shouldUploadFirstArcade && !PlayGame.shouldUploadFirstChallenge) || PlayGame.shouldUploadFirstChallenge){ 
					 PlayGame.shouldUploadFirstChallenge = false;
					 Intent intent = new Intent(YourRecord.this, Leaderboard.class);
					 startActivityForResult(intent,2); 
				 }
			}
		}
		catch(Exception e) 
		{}
	}


	/**
	 * Hides the name panel, then uploads arcade scores (mode 0) if they are pending, otherwise
	 * challenge scores (mode 1), and otherwise opens the leaderboard. The name sent is the field
	 * text untrimmed, read from the panel's EditText. The date is day-month-year with no zero
	 * padding, and nMonth gets +1, so nMonth 2 is sent as month 3.
	 */
	private void navigateToLeaderboard() {
		alert_dialog_username.setVisibility(View.INVISIBLE);
		if(PlayGame.shouldUploadFirstArcade){
			showProcessingUpload(et_username.getText().toString(), PlayGame.nDailyArcadeScore, 
					PlayGame.nWeeklyArcadeScore, PlayGame.nMonthlyArcadeScore, PlayGame.nTotalArcadeScore, 
					0,PlayGame.nDate+"-"+String.valueOf(PlayGame.nMonth+1)+"-"+PlayGame.nYear);
		}else if(PlayGame.shouldUploadFirstChallenge){
			showProcessingUpload(et_username.getText().toString(), PlayGame.nDailyChallengeScore, 
					PlayGame.nWeeklyChallengeScore, PlayGame.nMonthlyChallengeScore, PlayGame.nTotalChallengeScore, 
					1,PlayGame.nDate+"-"+String.valueOf(PlayGame.nMonth+1)+"-"+PlayGame.nYear);
		}else{
			Intent intent = new Intent(YourRecord.this, Leaderboard.class);
			startActivityForResult(intent,2);
		}
	}

	/**
	 * Shows a non-cancelable CustomDialog with the popup sound; its OK button plays the
	 * alert-button sound and dismisses it.
	 */
	protected void showAlert(String msg_) {
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
		customBuilder.setTitle("Untangle Space Out").setMessage(msg_)			
		.setPositiveButton(R.drawable.btn_ok, R.drawable.btn_ok_sel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				PlayGame.playSound(Global.gameSounds.get(Global.GAME_SOUND_ALERTBUTTON),false);
				dialog.dismiss();
			}
		});

		Dialog dialog = customBuilder.create();
		dialog.setCancelable(false);
		PlayGame.playSound(Global.gameSounds.get(Global.GAME_SOUND_POPUP),false);
		dialog.show();
	}

	/**
	 * Copies the four scores of the selected mode into the value fields as plain decimal text.
	 */
	private void updateScreen() {
		if (mGameType == 0){
			tvTotalScore.setText(String.valueOf(PlayGame.nTotalArcadeScore));
			tvDailyScore.setText(String.valueOf(PlayGame.nDailyArcadeScore));
			tvWeeklyScore.setText(String.valueOf(PlayGame.nWeeklyArcadeScore));
			tvMonthlyScore.setText(String.valueOf(PlayGame.nMonthlyArcadeScore));
		} else if (mGameType == 1){
			tvTotalScore.setText(String.valueOf(PlayGame.nTotalChallengeScore));
			tvDailyScore.setText(String.valueOf(PlayGame.nDailyChallengeScore));
			tvWeeklyScore.setText(String.valueOf(PlayGame.nWeeklyChallengeScore));
			tvMonthlyScore.setText(String.valueOf(PlayGame.nMonthlyChallengeScore));
		}
	}
	
	/**
	 * Restarts the looping background sound and reattaches the banner before calling super.
	 */
	@Override
	protected void onResume() {
		// Resume background sounds
		PlayGame.playSound(Global.gameSounds.get(Global.GAME_SOUND_BG),true);
		setupAd();
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		// Pauses the ad library and detaches the shared banner so it can be attached elsewhere.
		// The name and upload flags are then saved so a pending upload survives the activity being
		// killed.
		AdLibrary.onPause();
		// Pause background sounds
		PlayGame.pauseSound(Global.gameSounds.get(Global.GAME_SOUND_BG));
		if(Global.APP_TYPE == 0 && layout_ad!=null && !PlayGame.isInAppPurchased){
			try{layout_ad.removeView(PlayGame.adBannerView);
			}catch (Exception e) { }
		}
		writeToPrefs();
		super.onPause();
	}
	private void writeToPrefs()
	{
		// commit writes synchronously, so the values are stored before onPause returns.
		mPrefs_ = getSharedPreferences("PlayGame", Context.MODE_PRIVATE);
		mEditor_ = mPrefs_.edit();
		mEditor_.putString("mStrPlayerName", PlayGame.mStrPlayerName);
		mEditor_.putBoolean("shouldUploadFirstArcade", PlayGame.shouldUploadFirstArcade);
		mEditor_.putBoolean("shouldUploadFirstChallenge", PlayGame.shouldUploadFirstChallenge);
		mEditor_.commit();
	}

	/**
	 * Loads each requested URL in the same WebView and returns false. Its error and page-finished
	 * callbacks do nothing.
	 */
	private class customWebViewClient extends WebViewClient
	{ 

		@Override
		public boolean shouldOverrideUrlLoading (WebView view, String url_) 
		{
			view.loadUrl(url_);
			return false;
		}
		
		@Override
		public void onReceivedError (WebView view, int errorCode, String description, String failingUrl) 
		{
		}
		
		@Override
		public void onPageFinished(WebView view, String url)
		{
		}
	}
	/**
	 * The analytics session key depends on APP_TYPE: Global.FLURRY_ID for 0, a fixed key
	 * otherwise. Each session is ended in onStop.
	 */
	@Override
	public void onStart()
	{
		super.onStart();
		if(Global.APP_TYPE == 0) FlurryAgent.onStartSession(this,Global.FLURRY_ID);
		else FlurryAgent.onStartSession(this,"YOUR_FLURRY_PRO_API_KEY");
	}
	
	@Override
	public void onStop()
	{
		FlurryAgent.onEndSession(this);
		super.onStop();
	}
}
