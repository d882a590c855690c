/*
 * Shows the about screen. The header logo depends on Global.APP_TYPE: 0 gets the standard logo,
 * any other value the pro one. The version comes from Global.versionName, and the done button
 * plays a sound and closes. Background music plays while the screen is visible and pauses in
 * onPause.
 */
package com.zenrarel.untangle;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Version, company and copyright.
 */
public class Info extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info);

		if(Global.APP_TYPE == 0) ((ImageView)findViewById(R.id.header)).setImageResource(R.drawable.logo_header);
		else ((ImageView)findViewById(R.id.header)).setImageResource(R.drawable.logo_header_pro);

		((TextView)findViewById(R.id.version_number)).setText("Version " + Global.versionName);

		((ImageButton)findViewById(R.id.btn_done)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PlayGame.playSound(Global.gameSounds.get(Global.GAME_SOUND_WHOOSH), false);
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		PlayGame.playSound(Global.gameSounds.get(Global.GAME_SOUND_BG), true);
		super.onResume();
	}

	@Override
	protected void onPause() {
		PlayGame.pauseSound(Global.gameSounds.get(Global.GAME_SOUND_BG));
		super.onPause();
	}
}
