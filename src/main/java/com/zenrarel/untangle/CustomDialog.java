/*
 * Builds the game's message box from one fixed layout. The Builder collects a title, a message and
 * up to two image buttons. create() fills the layout's views and takes their fonts from the static
 * typefaces of PlayGame. setupButton is also used by CustomDialogBonus. It hides any button whose
 * listener is null, so a dialog shows only the buttons that were set. A click passes the dialog
 * and the DialogInterface button constant to the listener. Nothing here dismisses the dialog, so a
 * listener must close it itself.
 */
package com.zenrarel.untangle;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * The game's message box: a title, a message and image buttons that show a pressed image while
 * touched.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private int positiveButtonImage, positiveButtonImageSel;
		private int negativeButtonImage, negativeButtonImageSel;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(int image, int imageSel, DialogInterface.OnClickListener listener) {
			this.positiveButtonImage = image;
			this.positiveButtonImageSel = imageSel;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(int image, int imageSel, DialogInterface.OnClickListener listener) {
			this.negativeButtonImage = image;
			this.negativeButtonImageSel = imageSel;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public CustomDialog create() {
			// The theme is R.style.Dialog; the content must be set before the views are looked up
			// below, since the lookups search inside it.
			final CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
			// set by id, so that the layout keeps its width in the floating window
			dialog.setContentView(R.layout.alert_dialog_generic);
			// Views are found under the window's decor view, which holds the content set just
			// above.
			View layout = dialog.getWindow().getDecorView();

			TextView tvTitle = (TextView) layout.findViewById(R.id.title);
			tvTitle.setText(title);
			tvTitle.setTypeface(PlayGame.termFont);
			TextView tvMessage = (TextView) layout.findViewById(R.id.message);
			tvMessage.setText(message);
			tvMessage.setTypeface(PlayGame.transFont);

			setupButton(dialog, (ImageButton) layout.findViewById(R.id.positiveButton), positiveButtonImage,
					positiveButtonImageSel, positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
			setupButton(dialog, (ImageButton) layout.findViewById(R.id.negativeButton), negativeButtonImage,
					negativeButtonImageSel, negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);

			return dialog;
		}

		static void setupButton(final Dialog dialog, final ImageButton button, final int image, final int imageSel,
				final DialogInterface.OnClickListener listener, final int which) {
			// A null listener means the button is not wanted; GONE also removes its space from the
			// layout.
			if (listener == null) {
				button.setVisibility(View.GONE);
				return;
			}
			// The normal image is set here; the pressed image is shown only while a touch is down.
			button.setImageResource(image);
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					listener.onClick(dialog, which);
				}
			});
			button.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					// Only down and up change the image: down shows the pressed image and up
					// restores the normal one.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						button.setImageResource(imageSel);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						button.setImageResource(image);
					}
					// Returning false lets the touch carry on to the click listener, so the click
					// still fires.
					return false;
				}
			});
		}
	}
}
