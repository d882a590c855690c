/*
 * Runs the settings screen, where the player picks a background soundtrack, turns music on or off
 * and opens the info or help screens. The soundtrack index, music flag and current track name live
 * in static fields of PlayGame and Global shared with the rest of the game; this screen changes
 * them directly and writes them to the "PlayGame" preferences in onPause. The done, info and help
 * buttons follow one pattern: disable every button, play a click, then after 500 ms act on the UI
 * thread and re-enable. In the free build a shared ad banner is attached in onResume and detached
 * in onPause.
 */
package com.zenrarel.untangle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrarel.library.AdLibrary;
import com.flurry.android.FlurryAgent;

import java.util.Timer;
import java.util.TimerTask;

public class Settings extends Activity  {
	
	private ImageButton mBtnDone;
	private ImageButton mBtnInfo;
	private ImageButton mBtnHelp;
	private ImageButton btn_st_left;
	private ImageButton btn_st_right;
	private TextView lbl_st_selected;
	private ImageButton progress_volume_img;
	private ImageButton progress_volume_on;
	private ImageButton progress_volume_off;
	
	private SharedPreferences mPrefs_;		
	private SharedPreferences.Editor mEditor_;
	
	/**
	 * Set by setupAd and read by onPause to detach the banner; being static, it is shared by every
	 * instance of this screen.
	 */
	public static LinearLayout layout_ad;
	
	View adBannerView ; 
	
	/**
	 * Called before each delayed button action so a second tap cannot start another action during
	 * the 500 ms wait; enableAllButtons undoes it.
	 */
	protected void disableAllButtons() {
    	progress_volume_on.setEnabled(false);
		progress_volume_off.setEnabled(false);
		progress_volume_img.setEnabled(false);
      	btn_st_left.setEnabled(false);
        btn_st_right.setEnabled(false);
    	mBtnDone.setEnabled(false);
    	mBtnInfo.setEnabled(false);
    	mBtnHelp.setEnabled(false);
    }
    
    protected void enableAllButtons() {
        progress_volume_on.setEnabled(true);
		progress_volume_off.setEnabled(true);
		progress_volume_img.setEnabled(true);
      	btn_st_left.setEnabled(true);
        btn_st_right.setEnabled(true);
    	mBtnDone.setEnabled(true);
    	mBtnInfo.setEnabled(true);
    	mBtnHelp.setEnabled(true);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
                     
        setContentView(R.layout.settings);
        
        // Free builds (APP_TYPE 0) get 50 px of bottom padding to leave room for the banner; other
        // builds hide the ad container, which as INVISIBLE still keeps its space.
        if(Global.APP_TYPE == 0) {
        	((RelativeLayout)findViewById(R.id.bottomButtonsLayout)).setPadding(0, 0, 0, 50);
        } else {
        	((LinearLayout)findViewById(R.id.layout_ad)).setVisibility(View.INVISIBLE);
        }	
        
        if(Global.APP_TYPE == 0) ((ImageView)findViewById(R.id.header)).setImageResource(R.drawable.logo_header);
        else ((ImageView)findViewById(R.id.header)).setImageResource(R.drawable.logo_header_pro);
        
        mBtnDone = (ImageButton)findViewById(R.id.btn_done);
        mBtnDone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	
            	// disable all the buttons
            	disableAllButtons();
        		mBtnDone.setImageResource(R.drawable.btn_done_sett_sel);
            	
        		PlayGame.playSound(Global.gameSounds.get(Global.GAME_SOUND_BUTTON), false);
				
				// The Handler is created here on the UI thread while the Timer fires on its own
				// background thread, so the delayed work is posted back through the handler
				// because finish and view updates belong on the UI thread.
				final Handler handler = new Handler();
				Timer t = new Timer();
				t.schedule(new TimerTask() {
					 public void run() {
						handler.post(new Runnable() {
						
								public void run() {
									
									PlayGame.playSound(Global.gameSounds.get(Global.GAME_SOUND_WHOOSH), false);
									// finish only schedules the close, so the lines after it still
									// run and reset the buttons.
									finish();
					            	enableAllButtons();
					        		mBtnDone.setImageResource(R.drawable.btn_done_sett);
								}
								
							});
						}
					}, 500);            	              
            }
        });
        
        mBtnInfo = (ImageButton)findViewById(R.id.btn_info);
        mBtnInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	
            	// disable all the buttons
            	disableAllButtons();
        		mBtnInfo.setImageResource(R.drawable.btn_info_sel_sett);
            	
        		// Flurry event
				FlurryAgent.onEvent("Settings - Info", null);
				
        		PlayGame.playSound(Global.gameSounds.get(Global.GAME_SOUND_BUTTON), false);
				
				final Handler handler = new Handler();
				Timer t = new Timer();
				t.schedule(new TimerTask() {
					 public void run() {
						handler.post(new Runnable() {
						
								public void run() {
									
									PlayGame.playSound(Global.gameSounds.get(Global.GAME_SOUND_WHOOSH), false);

									  Intent info = new Intent(Settings.this, Info.class);
						              // Request code 0; the button is restored right after
						              // launching so it works again when the player comes back.
						              startActivityForResult(info, 0);

					            	enableAllButtons();
					        		mBtnInfo.setImageResource(R.drawable.btn_info_sett);

								}
								
							});
						}
					}, 500);            	              

                
              
            }
        });
        
        mBtnHelp = (ImageButton)findViewById(R.id.btn_help);
        mBtnHelp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	
            	// disable all the buttons
            	disableAllButtons();
        		mBtnHelp.setImageResource(R.drawable.btn_help_sel_sett);
            	
        		// Flurry event
				FlurryAgent.onEvent("Settings - Help", null);
				
        		PlayGame.playSound(Global.gameSounds.get(Global.GAME_SOUND_BUTTON), false);
				
				final Handler handler = new Handler();
				Timer t = new Timer();
				t.schedule(new TimerTask() {
					 public void run() {
						handler.post(new Runnable() {
						
								public void run() {
									
									PlayGame.playSound(Global.gameSounds.get(Global.GAME_SOUND_WHOOSH), false);

				              
				              Intent help = new Intent(Settings.this, Help.class);
				              startActivityForResult(help, 0);

					          enableAllButtons();
					          mBtnHelp.setImageResource(R.drawable.btn_help_sett);

								}
								
							});
						}
					}, 500);            	              
 
            }
        });

        btn_st_left = (ImageButton)findViewById(R.id.btn_st_left);
   		btn_st_right = (ImageButton)findViewById(R.id.btn_st_right);
   		
   		lbl_st_selected = (TextView)findViewById(R.id.lbl_st_selected);
   		
   		// Styles the soundtrack label, then setupSTText shows the current track name and sets the
   		// arrows for the stored index.
   		lbl_st_selected.setTypeface(PlayGame.termFont);
   		lbl_st_selected.setTextSize(14);
   		lbl_st_selected.setTextColor(Color.argb(255, 145, 145, 145));
   		setupSTText();

   		btn_st_left.setOnClickListener(new View.OnClickListener() {
   			
            public void onClick(View v) {
            
	            // The old track is paused before the index and Global.GAME_SOUND_BG change,
	            // because the pause looks the sound up by the current key; afterwards the new name
	            // serves both as the label and as the key into gameSounds.
	            PlayGame.pauseSound(Global.gameSounds.get(Global.GAME_SOUND_BG));
 	            // No bounds check here: the index stays in range because setupSTText disables the
 	            // left arrow at 0 and the right arrow at the last entry.
 	            PlayGame.nGameSoundCounter--;
 	            setupSTText();
 	            
		        Global.GAME_SOUND_BG = Global.GAME_SOUND_BG_SOUNDS[PlayGame.nGameSoundCounter];
	            
	            PlayGame.playSound(Global.gameSounds.get(Global.GAME_SOUND_BG), true);
            }
            
        }); 		
   		
   		btn_st_right.setOnClickListener(new View.OnClickListener() {
   			
            public void onClick(View v) {
            
 	            PlayGame.pauseSound(Global.gameSounds.get(Global.GAME_SOUND_BG));
 	            // Mirror of the left arrow; e.g. with three tracks, moving from 1 to 2 makes
 	            // setupSTText disable the right arrow, since 2 equals length - 1.
 	            PlayGame.nGameSoundCounter++;
 	            setupSTText();
 	            
		        Global.GAME_SOUND_BG = Global.GAME_SOUND_BG_SOUNDS[PlayGame.nGameSoundCounter];
		        
	            PlayGame.playSound(Global.gameSounds.get(Global.GAME_SOUND_BG), true);

              
            }
        });
   		
   		progress_volume_img = (ImageButton)findViewById(R.id.progress_volume_img); 
   		progress_volume_on = (ImageButton)findViewById(R.id.progress_volume_on);
   		progress_volume_off = (ImageButton)findViewById(R.id.progress_volume_off);
   		
   		// Sets the speaker and on/off images to match the stored music flag when the screen opens.
   		if(PlayGame.isMusicOn) {
   			
   			progress_volume_img.setImageResource(R.drawable.volume_on_btn);
   			progress_volume_on.setImageResource(R.drawable.btn_volume_on_sel);
   			progress_volume_off.setImageResource(R.drawable.btn_volume_off_unsel);
   			progress_volume_on.setClickable(false);
   			progress_volume_off.setClickable(true);
   			
   		} else {
   			
   			progress_volume_img.setImageResource(R.drawable.volume_off_btn);
   			progress_volume_on.setImageResource(R.drawable.btn_volume_on_unsel);
   			progress_volume_off.setImageResource(R.drawable.btn_volume_off_sel);
   			progress_volume_on.setClickable(false);
   			progress_volume_off.setClickable(true);
   			
   		}
   		
   		// The speaker image toggles by clicking whichever of the on/off buttons is not current, so
   		// the same handler code runs as for a direct tap.
   		progress_volume_img.setOnClickListener(new View.OnClickListener() {
   			
            public void onClick(View v) {
                
            	if(!PlayGame.isMusicOn) {
					
            		progress_volume_on.performClick();
					
				} else {
					
					progress_volume_off.performClick();
				}
        
            }
        });
   		
   		
   		progress_volume_on.setOnClickListener(new View.OnClickListener() {
   			
            public void onClick(View v) {
                
        		progress_volume_img.setImageResource(R.drawable.volume_on_btn);
        		progress_volume_on.setImageResource(R.drawable.btn_volume_on_sel);
   				progress_volume_off.setImageResource(R.drawable.btn_volume_off_unsel);
   				// Turning music on starts the current background track; the on button then becomes
   				// unclickable so a repeated tap cannot start it again.
   				PlayGame.isMusicOn = true;
   				PlayGame.playSound(Global.gameSounds.get(Global.GAME_SOUND_BG), true);
   				progress_volume_on.setClickable(false);
   	   			progress_volume_off.setClickable(true);
   				
                
            }
            
        });
   		
   		progress_volume_off.setOnClickListener(new View.OnClickListener() {
   			
            public void onClick(View v) {
            
   				progress_volume_img.setImageResource(R.drawable.volume_off_btn);
        		progress_volume_on.setImageResource(R.drawable.btn_volume_on_unsel);
   				progress_volume_off.setImageResource(R.drawable.btn_volume_off_sel);
   				
   				// Music off only pauses the current background sound and clears the flag; the off
   				// button becomes unclickable until music is turned back on.
   				PlayGame.isMusicOn = false;
   				
   				PlayGame.pauseSound(Global.gameSounds.get(Global.GAME_SOUND_BG));
   				
   				progress_volume_on.setClickable(true);
   	   			progress_volume_off.setClickable(false);
                
              
            }
        });
	   
    }
    
    
    /**
     * Keeps nGameSoundCounter within the soundtrack array by disabling an arrow, and showing its
     * end image, at either bound, then shows the name at the current index; the arrow handlers
     * call it after each change of the index.
     */
    private void setupSTText() {
   		
   		if(PlayGame.nGameSoundCounter == 0) {
   			
   			btn_st_left.setEnabled(false);
   			btn_st_left.setImageResource(R.drawable.st_end_arrow_l);
   			
   		} else {
   		
   			btn_st_left.setEnabled(true);	
   			btn_st_left.setImageResource(R.drawable.st_arrow_l);
   		
   		}
   		
   		if(PlayGame.nGameSoundCounter == Global.GAME_SOUND_BG_SOUNDS.length - 1) {
   			
   			btn_st_right.setEnabled(false);
   			btn_st_right.setImageResource(R.drawable.st_end_arrow_r);
   			
   		} else {
   		
   			btn_st_right.setEnabled(true);
   			btn_st_right.setImageResource(R.drawable.st_arrow_r);
   		}
   		
   		lbl_st_selected.setText(Global.GAME_SOUND_BG_SOUNDS[PlayGame.nGameSoundCounter]);
   		
   	}
    
	 /**
	  * Only the free build without the in-app purchase shows ads. The banner is one view shared
	  * through PlayGame, and a view can have only one parent, so addView throws while it is still
	  * attached elsewhere; that exception is ignored.
	  */
	 public void setupAd() {
		 
		 if(Global.APP_TYPE == 0 && !PlayGame.isInAppPurchased) {
			 
				layout_ad = (LinearLayout)this.findViewById(R.id.layout_ad);
				if(layout_ad != null) {
					try{
				        layout_ad.addView(PlayGame.adBannerView);
					} catch(Exception e) { /* ad already there!  */ }
				}
		 }
	 }
	 
	 
	@Override
	protected void onResume(){
		 // Background music restarts here when PlayGame.isSoundOn is set, and the banner is
		 // re-attached, since onPause paused the music and detached the banner.
		 AdLibrary.onResume();
		
		 if(PlayGame.isSoundOn) {
			 
			 PlayGame.playSound(Global.gameSounds.get(Global.GAME_SOUND_BG), true);
			 
		 }
	
		 setupAd();
		 
		 super.onResume();
		
	}
	 
	@Override
	 protected void onPause(){
		 
		 AdLibrary.onPause();

		 // The banner is detached so the next screen can attach it, and preferences are written
		 // here so the picked track and music flag persist once the screen leaves the foreground.
		 PlayGame.pauseSound(Global.gameSounds.get(Global.GAME_SOUND_BG));
		 
		 if(Global.APP_TYPE == 0 ) {
			 if(layout_ad != null && !PlayGame.isInAppPurchased) {
					try{
						layout_ad.removeView(PlayGame.adBannerView);
					} catch (Exception e) { /* already removed!  */ }
			 } 
		 } 

		// BEGIN: Write to preferences.
		writeToPrefs();
		// END: Write to preferences.
		
		super.onPause();
		
	 }
	 
		private void writeToPrefs(){
			
			 // Opens the "PlayGame" preferences in private mode and stores the track index, music
			 // flag and track name; commit writes them synchronously before onPause returns.
			 mPrefs_ = Settings.this.getSharedPreferences("PlayGame", Context.MODE_PRIVATE);
			 mEditor_ = mPrefs_.edit();
			  
			 mEditor_.putInt("nGameSoundCounter", PlayGame.nGameSoundCounter);
			 mEditor_.putBoolean("isMusicOn", PlayGame.isMusicOn);
			 mEditor_.putString("bg", Global.GAME_SOUND_BG);
			 mEditor_.commit();
			
		}

	 @Override
	 public void onStart() {
	       super.onStart();
	       
	      // Each screen starts its own analytics session in onStart and ends it in onStop; the
	      // free build uses Global.FLURRY_ID and other builds a separate key.
	      if(Global.APP_TYPE == 0) FlurryAgent.onStartSession(this, Global.FLURRY_ID);
	      else FlurryAgent.onStartSession(this, "FLURRY_PRO_API_KEY");
	 }
	 
	 @Override
	 public void onStop() {
	       FlurryAgent.onEndSession(this);
	       super.onStop();
	 }

}
