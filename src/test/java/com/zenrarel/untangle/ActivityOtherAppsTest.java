/*
 * Drives the other-apps screen end to end. A kept config turns other apps on, and PlayGame starts
 * ActivityOtherApps with showDontShowOften. The screen loads the configured URL with platform and
 * uuid added. The checkbox clears otherAppsFreqOn and sets otherAppsFreqSet, more apps opens
 * Global.moreAppsURL, and done finishes the screen. PlayGame stores the choice on pause, so the
 * screen opens checked next time.
 */
package com.zenrarel.untangle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.zenrarel.library.AdLibrary;

import host.StartGame;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowInstrumentation;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp")
public class ActivityOtherAppsTest {

	@Before
	public void setUp() {
		Steps.reset();
		// The screen starts with frequent showing on and no choice yet made, whatever an earlier
		// test left.
		AdLibrary.otherAppsFreqOn = true;
		AdLibrary.otherAppsFreqSet = false;
	}

	@After
	public void tearDown() {
		// Servers are brought back up even if the test fails while they are down.
		Steps.serversUp();
	}

	/** A config with other apps on opens them; "don't show often" is kept by PlayGame; more apps opens the maker's page. */
	@Test
	public void configOpensOtherAppsAndDontShowOftenIsKept() throws Exception {
		// The config server cannot be reached, so the game applies the config it kept, which turns other apps on.
		String url = "http://config.example/static/config/android/spaceout/otherapps.html";
		// try-with-resources closes the stream, so the file is complete before the game reads it.
		try (OutputStream out = RuntimeEnvironment.getApplication().openFileOutput("configfile.txt", Context.MODE_PRIVATE)) {
			out.write(("{\"other_apps_on\":true,\"other_apps_freq\":5,\"other_apps_url\":\"" + url + "\"}").getBytes(StandardCharsets.UTF_8));
		}
		Steps.serversDown();
		PlayGame game = StartGame.launch();
		// The servers are down only while the game launches, and are up again for the rest of the
		// test.
		Steps.serversUp();
		// peek reads the started intent without removing it from the queue. The same intent is
		// used again at the end to reopen the screen.
		Intent intent = shadowOf(game).peekNextStartedActivity();
		assertTrue(intent.getBooleanExtra("showDontShowOften", false));
		Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
		// Pauses the game as Android does before the new screen shows.
		instrumentation.callActivityOnPause(game);
		ActivityOtherApps other = Steps.follow(game, ActivityOtherApps.class);

		// The loaded URL is the configured one with platform and a uuid appended.
		assertTrue(shadowOf((WebView) other.findViewById(R.id.wvHelp)).getLastLoadedUrl().startsWith(url + "?platform=android&uuid="));
		CheckBox dontShowOften = other.findViewById(R.id.dontshowoften);
		assertEquals(View.VISIBLE, dontShowOften.getVisibility());
		dontShowOften.performClick();
		assertFalse(AdLibrary.otherAppsFreqOn);
		assertTrue(AdLibrary.otherAppsFreqSet);
		other.findViewById(R.id.btnMoreApps).performClick();
		// getNextStartedActivity takes the more-apps intent, the one started after the other-apps
		// screen opened.
		Intent more = shadowOf(other).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, more.getAction());
		assertEquals(Global.moreAppsURL, more.getDataString());
		other.findViewById(R.id.done).performClick();
		assertTrue(other.isFinishing());

		instrumentation.callActivityOnResume(game);
		// Resuming the game keeps the cleared flag; it does not turn frequent showing back on.
		assertFalse(AdLibrary.otherAppsFreqOn);
		instrumentation.callActivityOnPause(game);
		// The default here is true, so a false result means pause really wrote the choice to
		// PlayGame's preferences.
		assertFalse(game.getSharedPreferences("PlayGame", Context.MODE_PRIVATE).getBoolean("otherAppsFreqOn", true));
		other = Robolectric.buildActivity(ActivityOtherApps.class, intent).setup().get();
		// A screen built from the same intent shows the box already checked, reflecting the stored
		// choice.
		assertTrue(((CheckBox) other.findViewById(R.id.dontshowoften)).isChecked());
	}
}
