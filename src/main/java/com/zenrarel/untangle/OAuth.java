/*
 * Lets the player edit a prepared message and send it as the text parameter of a web share
 * address. The result code tells the caller whether the player chose to share (RESULT_OK) or
 * cancelled.
 */
package com.zenrarel.untangle;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import java.net.URLEncoder;

/**
 * The share screen. It shows the "twitterMessage" extra for editing and hands the text to
 * Twitter's own share address; there is no sign-in here.
 */
public class OAuth extends Activity {

	private EditText etMessage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.twitter);

		etMessage = (EditText)findViewById(R.id.et_message);
		etMessage.setText(getIntent().getStringExtra("twitterMessage"));

		((ImageButton)findViewById(R.id.tweet)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PlayGame.playSound(Global.gameSounds.get(Global.GAME_SOUND_BUTTON), false);
				try {
					// URL-encoding keeps spaces and ampersands intact in the query string; for
					// example, "a b&c" becomes "a+b%26c".
					String text = URLEncoder.encode(etMessage.getText().toString(), "UTF-8");
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/tweet?text=" + text)));
				} catch (Exception e) { /* no app can show the page */ }
				// RESULT_OK is set even when no app opened the page, since that error is swallowed
				// above; it only means the player pressed share.
				setResult(RESULT_OK);
				finish();
			}
		});

		((ImageButton)findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PlayGame.playSound(Global.gameSounds.get(Global.GAME_SOUND_BUTTON), false);
				setResult(RESULT_CANCELED);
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
