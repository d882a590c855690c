/*
 * Loads the other-apps page into a WebView. Links that are not web pages are handed to outside
 * apps through openUrl. The checkbox writes straight into the static flags of AdLibrary. It is
 * shown only when the starting intent sets showDontShowOften.
 */
package com.zenrarel.untangle;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;

import com.zenrarel.library.AdLibrary;

/**
 * The maker's other apps, from AdLibrary.otherAppsURL. "Don't show often" turns off
 * AdLibrary.otherAppsFreqOn; otherAppsFreqSet tells PlayGame.readFromPrefs to keep that value.
 */
public class ActivityOtherApps extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.library_other_apps);

		WebView wvOtherApps = (WebView)findViewById(R.id.wvHelp);
		wvOtherApps.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Web pages stay here; market and other links go to the app that handles them.
				if(url.startsWith("http")) return false;
				// Returning true stops the WebView from trying to load the link itself.
				openUrl(url);
				return true;
			}
		});
		wvOtherApps.loadUrl(AdLibrary.otherAppsURL);

		CheckBox cbDontShowOften = (CheckBox)findViewById(R.id.dontshowoften);
		// Hidden unless the caller passes showDontShowOften as true; the listener is attached
		// either way.
		cbDontShowOften.setVisibility(getIntent().getBooleanExtra("showDontShowOften", false) ? View.VISIBLE : View.GONE);
		// Checked means the page is shown less often, the inverse of otherAppsFreqOn.
		cbDontShowOften.setChecked(!AdLibrary.otherAppsFreqOn);
		cbDontShowOften.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AdLibrary.otherAppsFreqOn = !isChecked;
				// Records that the player made a choice this session, whichever way the box was
				// ticked.
				AdLibrary.otherAppsFreqSet = true;
			}
		});

		((ImageButton)findViewById(R.id.btnMoreApps)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openUrl(Global.moreAppsURL);
			}
		});

		((ImageButton)findViewById(R.id.done)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void openUrl(String url) {
		try {
			// Any failure is swallowed, so a link that nothing can open is silently ignored.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (Exception e) { /* no app for this link */ }
	}
}
