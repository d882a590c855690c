/*
 * Shows one of six help pages at a time. mPage indexes three parallel arrays of header, text and
 * picture resources. showPage writes the current entries to the views and hides whichever arrow
 * would step past an end. The arrows change mPage by one and call showPage, so hiding them is what
 * keeps the index in range. Background music plays while the screen is visible and pauses when it
 * leaves.
 */
package com.zenrarel.untangle;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Six help pages (header, picture, text), switched by the arrows. The pro build has its own
 * first picture and fifth page.
 */
public class Help extends Activity {

	private final int[] headers = {R.string.help_header1, R.string.help_header2, R.string.help_header3,
			R.string.help_header4, R.string.help_header5, R.string.help_header6};
	private final int[] texts = {R.string.help1, R.string.help2, R.string.help3,
			R.string.help4, R.string.help5, R.string.help6};
	private final int[] screens = {R.drawable.help_screen1, R.drawable.help_screen2, R.drawable.help_screen3,
			R.drawable.help_screen4, R.drawable.help_screen5, R.drawable.help_screen6};

	/**
	 * Starts at page 0 every time the activity is created; it is not saved across recreation.
	 */
	private int mPage = 0;
	private TextView tvHeader;
	private TextView tvText;
	private ImageView imgScreen;
	private ImageButton btnArrowLeft;
	private ImageButton btnArrowRight;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);

		// The arrays are instance fields, so these swaps affect only this screen; they must happen
		// before the first showPage call below.
		if(Global.APP_TYPE == 1) {
			texts[4] = R.string.help5_pro;
			screens[0] = R.drawable.help_screen1_paid;
			screens[4] = R.drawable.help_screen5_paid;
		}

		tvHeader = (TextView)findViewById(R.id.tv_helpheader);
		tvHeader.setTypeface(PlayGame.termFont);
		tvText = (TextView)findViewById(R.id.tv_helptext);
		tvText.setTypeface(PlayGame.AGENCYR);
		imgScreen = (ImageView)findViewById(R.id.gallery);

		btnArrowLeft = (ImageButton)findViewById(R.id.btn_arrow_left);
		btnArrowLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PlayGame.playSound(Global.gameSounds.get(Global.GAME_SOUND_BUTTON), false);
				mPage--;
				showPage();
			}
		});
		btnArrowRight = (ImageButton)findViewById(R.id.btn_arrow_right);
		btnArrowRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PlayGame.playSound(Global.gameSounds.get(Global.GAME_SOUND_BUTTON), false);
				mPage++;
				showPage();
			}
		});

		((ImageButton)findViewById(R.id.btn_done)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PlayGame.playSound(Global.gameSounds.get(Global.GAME_SOUND_WHOOSH), false);
				finish();
			}
		});

		showPage();
	}

	private void showPage() {
		tvHeader.setText(headers[mPage]);
		tvText.setText(texts[mPage]);
		imgScreen.setImageResource(screens[mPage]);
		btnArrowLeft.setVisibility(mPage == 0 ? View.INVISIBLE : View.VISIBLE);
		// Both ends are found from headers.length, so all three arrays must keep the same length.
		btnArrowRight.setVisibility(mPage == headers.length - 1 ? View.INVISIBLE : View.VISIBLE);
	}

	@Override
	protected void onResume() {
		// Restarts the background track each time the screen comes forward, matching the pause in
		// onPause.
		PlayGame.playSound(Global.gameSounds.get(Global.GAME_SOUND_BG), true);
		super.onResume();
	}

	@Override
	protected void onPause() {
		PlayGame.pauseSound(Global.gameSounds.get(Global.GAME_SOUND_BG));
		super.onPause();
	}
}
