/*
 * Builds the end-of-bonus dialog. The Builder keeps the two values as ready-made strings. create()
 * writes them after a ": " prefix into the value views, applies the fonts of PlayGame to labels
 * and values, and wires the single button through CustomDialog.Builder.setupButton. Because of
 * that shared helper, a null listener hides the only button, and a click does not dismiss the
 * dialog by itself.
 */
package com.zenrarel.untangle;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * The end of the bonus round: the points won and the number of graphs solved, with one button.
 */
public class CustomDialogBonus extends Dialog {

	public CustomDialogBonus(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String points;
		private String gamesPlayed;
		private int positiveButtonImage, positiveButtonImageSel;
		private DialogInterface.OnClickListener positiveButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Both values are shown unchanged; for example, points "120" appears as ": 120".
		 */
		public Builder setDisplayStrings(String points, String gamesPlayed) {
			this.points = points;
			this.gamesPlayed = gamesPlayed;
			return this;
		}

		public Builder setPositiveButton(int image, int imageSel, DialogInterface.OnClickListener listener) {
			this.positiveButtonImage = image;
			this.positiveButtonImageSel = imageSel;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public CustomDialogBonus create() {
			// Uses its own theme, R.style.DialogBonus, rather than the generic dialog's.
			final CustomDialogBonus dialog = new CustomDialogBonus(context, R.style.DialogBonus);
			// set by id, so that the layout keeps its width in the floating window
			dialog.setContentView(R.layout.alert_dialog_bonus);
			View layout = dialog.getWindow().getDecorView();

			((TextView) layout.findViewById(R.id.tv_bonus_round)).setTypeface(PlayGame.termFont);
			((TextView) layout.findViewById(R.id.tv_games_played)).setTypeface(PlayGame.transFont);
			((TextView) layout.findViewById(R.id.tv_score)).setTypeface(PlayGame.transFont);
			TextView tvGamesPlayed = (TextView) layout.findViewById(R.id.tv_games_played_val);
			tvGamesPlayed.setText(": " + gamesPlayed);
			tvGamesPlayed.setTypeface(PlayGame.transFont);
			TextView tvScore = (TextView) layout.findViewById(R.id.tv_score_val);
			tvScore.setText(": " + points);
			tvScore.setTypeface(PlayGame.transFont);

			// The button id positiveButton must exist in alert_dialog_bonus, as the shared helper
			// uses it right away.
			CustomDialog.Builder.setupButton(dialog, (ImageButton) layout.findViewById(R.id.positiveButton),
					positiveButtonImage, positiveButtonImageSel, positiveButtonClickListener,
					DialogInterface.BUTTON_POSITIVE);

			return dialog;
		}
	}
}
