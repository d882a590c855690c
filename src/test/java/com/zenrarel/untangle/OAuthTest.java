/*
 * Checks the Twitter share path: Your Record's share button starts OAuth with a prefilled message,
 * and OAuth's tweet button opens Twitter's intent page with the edited text as its text parameter.
 * A second OAuth, built from the same share intent, checks that cancel only finishes with
 * RESULT_CANCELED and starts nothing.
 */
package com.zenrarel.untangle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import host.StartGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp")
public class OAuthTest {

	@Before
	public void setUp() {
		Steps.reset();
	}

	/** Your Record's share opens OAuth with the message; tweet hands the edited text to Twitter's share page; cancel only closes. */
	@Test
	public void shareHandsEditedMessageToTwitter() throws Exception {
		PlayGame game = StartGame.launch();
		// The static total is set before Your Record opens, so the message carries 500.
		PlayGame.nTotalArcadeScore = 500;
		YourRecord record = Steps.openYourRecord(game);
		record.findViewById(R.id.btn_share).performClick();
		// peek leaves the intent queued for Steps.follow to consume, and keeps a copy to start the
		// cancelled OAuth later.
		Intent share = shadowOf(record).peekNextStartedActivity();
		OAuth oauth = Steps.follow(record, OAuth.class);
		EditText message = oauth.findViewById(R.id.et_message);
		// The prefix is the twitter_message_value the config file installs, followed by the score
		// and the market link.
		assertEquals("I just scored on Space Out for Android! Score: 500 http://market.android.com/details?id=com.zenrarel.untangle",
				message.getText().toString());
		// The appended tag proves that tweet sends the edited text, not the prefilled one.
		message.append(" #untangle");
		oauth.findViewById(R.id.tweet).performClick();
		Intent tweet = shadowOf(oauth).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, tweet.getAction());
		Uri page = tweet.getData();
		// Scheme, host and path are compared on their own, so the query string does not affect the
		// match.
		assertEquals("https://twitter.com/intent/tweet", page.getScheme() + "://" + page.getHost() + page.getPath());
		assertEquals(message.getText().toString(), page.getQueryParameter("text"));
		assertTrue(oauth.isFinishing());

		OAuth cancelled = Robolectric.buildActivity(OAuth.class, share).setup().get();
		cancelled.findViewById(R.id.cancel).performClick();
		assertTrue(cancelled.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
		// Null means cancel started no activity.
		assertNull(shadowOf(cancelled).getNextStartedActivity());
	}
}
