/*
 * Checks that an install-referrer broadcast reaches exactly one registered receiver. That receiver
 * then sends one GET carrying the encoded referrer, the package name, the device id and the
 * Android id.
 */
package com.zenrarel.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ZenrarelReceiverTest {

	@Test
	public void referrerBroadcastSendsTheMdotmPostback() throws Exception {
		StubServer.start();
		StubServer.reset();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// The device id and ANDROID_ID are set so the expected request holds the known values
		// dev42 and a1b2.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("dev42");
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
		Intent referral = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=ad net");
		List<BroadcastReceiver> receivers = shadowOf(app).getReceiversForIntent(referral);
		assertEquals(1, receivers.size());

		app.sendBroadcast(referral);
		shadowOf(Looper.getMainLooper()).idle();
		String postBack = "GET http://ads.mdotm.com/ads/receiver.php?referrer=utm_source%3Dad+net&package=com.zenrarel.untangle"
				+ "&deviceid=dev42&androidid=a1b2";
		// The request is sent off the main thread, so idling the looper alone is not enough and
		// the request list is polled.
		InAppTrackerTest.waitFor(() -> StubServer.requests().contains(postBack));
	}
}
