/*
 * Tests InAppTracker against a local stub server. While the in-app endpoint is down, each
 * registered transaction is kept in transactions.json in the app's files directory. Once the
 * endpoint is up, either uploadInAppTxns or a new registration sends every kept transaction in one
 * post and then deletes the file. The tracker works on its own threads, so each step polls with
 * waitFor instead of checking at once.
 */
package com.zenrarel.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class InAppTrackerTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * The port comes from the http.proxyPort system property. If that property is unset,
	 * Integer.getInteger returns null and the URL holds "null".
	 */
	private final String url = "http://127.0.0.1:" + Integer.getInteger("http.proxyPort") + "/inapp";
	private final File kept = new File(context.getFilesDir(), "transactions.json");

	@Before
	public void setUp() {
		StubServer.start();
		StubServer.reset();
	}

	@Test
	public void transactionIsKeptWhileTheServerIsDownAndSentByUpload() throws Exception {
		StubServer.inAppDown = true;
		InAppTracker.registerNewInAppTxn(context, transaction("tx-1"));
		waitFor(() -> kept.exists());
		assertEquals("tx-1", keptTransactions().getJSONObject(0).getString("txId"));

		StubServer.inAppDown = false;
		InAppTracker.uploadInAppTxns(context, "SpaceOut", url);
		waitFor(() -> !kept.exists());
		assertEquals(1, StubServer.inAppPosts().size());
		JSONObject sent = new JSONObject(StubServer.inAppPosts().get(0));
		assertEquals("tx-1", sent.getJSONArray("transactions").getJSONObject(0).getString("txId"));
		// The expected hash is the MD5 of appId, deviceId, appName and txKey joined by colons.
		// These are the same four values that transaction() sets.
		assertEquals(SimpleCrypto.md5("SPACEOUT_LITE_ANDROID:dev42:SpaceOut:key"), sent.getString("hash"));
	}

	@Test
	public void newTransactionJoinsTheKeptOnesAndAllGoWhenTheServerIsUp() throws Exception {
		StubServer.inAppDown = true;
		InAppTracker.registerNewInAppTxn(context, transaction("tx-1"));
		waitFor(() -> kept.exists());
		InAppTracker.registerNewInAppTxn(context, transaction("tx-2"));
		// Waits for two entries, which shows the second registration appends to the kept file
		// rather than replacing it.
		waitFor(() -> keptTransactions().length() == 2);

		StubServer.inAppDown = false;
		InAppTracker.registerNewInAppTxn(context, transaction("tx-3"));
		waitFor(() -> !kept.exists());
		assertEquals(1, StubServer.inAppPosts().size());
		JSONArray sent = new JSONObject(StubServer.inAppPosts().get(0)).getJSONArray("transactions");
		// One post carries all three transactions, with tx-3 at index 2. The kept ones go first
		// and the new one is appended last.
		assertEquals(3, sent.length());
		assertEquals("tx-3", sent.getJSONObject(2).getString("txId"));
	}

	private InAppTransaction transaction(String txId) {
		InAppTransaction t = new InAppTransaction();
		t.setUrl(url);
		t.setAppId("SPACEOUT_LITE_ANDROID");
		t.setAppName("SpaceOut");
		t.setDeviceId("dev42");
		t.settxKey("key");
		t.setTxId(txId);
		t.setPackId("unlocklevels_removeads");
		t.setTxDate("2012-05-01 10:00:00 ");
		return t;
	}

	private JSONArray keptTransactions() throws Exception {
		JSONObject json = InAppTracker.readFileFromSdCard(context, "SpaceOut");
		// A null result (no file yet) is read as an empty list, so a length check inside waitFor
		// starts from 0 instead of throwing.
		return json == null ? new JSONArray() : json.getJSONArray("transactions");
	}

	/** Waits up to 10 s for the app's own threads to make the condition true, then asserts it. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// 200 polls of 50 ms give the 10 s. The final call after the loop turns a timeout into a
		// failed assertion.
		for (int i = 0; i < 200 && !condition.call(); i++) {
			Thread.sleep(50);
		}
		assertTrue(condition.call());
	}
}
