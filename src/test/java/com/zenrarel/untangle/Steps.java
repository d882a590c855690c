package com.zenrarel.untangle;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.StubServer;

/** Steps the screen tests share: reaching a screen the app starts, waiting for its threads, cutting the network. */
final class Steps {
	private static final String PROXY_PORT = System.getProperty("http.proxyPort");

	/** Before each test: an empty score server reached on its port, no country code fetched yet. */
	static void reset() {
		StubServer.start();
		StubServer.reset();
		serversUp();
		Global.cc = null;
	}

	/** Idles the main looper until done holds (at most 10 s), letting the app's own threads run. */
	static boolean waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	/** Waits for the activity to start one of cls, takes that intent and starts the screen. */
	static <T extends Activity> T follow(Activity from, Class<T> cls) throws InterruptedException {
		assertTrue(cls.getSimpleName() + " not started", waitFor(() -> {
			Intent next = shadowOf(from).peekNextStartedActivity();
			return next != null && next.getComponent().getClassName().equals(cls.getName());
		}));
		return Robolectric.buildActivity(cls, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	/** Presses Scores on the menu and opens the Your Record screen it leads to. */
	static YourRecord openYourRecord(PlayGame game) throws InterruptedException {
		game.findViewById(R.id.btn_scores).performClick();
		return follow(game, YourRecord.class);
	}

	/** Waits until the leaderboard's load (its spinner) is over. */
	static Leaderboard loaded(Leaderboard board) throws InterruptedException {
		assertTrue("leaderboard still loading", waitFor(() -> board.findViewById(R.id.progress_small0).getVisibility() != View.VISIBLE));
		return board;
	}

	/** Marks mobile and wifi disconnected, as the app checks them. */
	static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
					NetworkInfo.State.DISCONNECTED));
		}
	}

	/** A device with no mobile radio (no mobile network info at all), on a connected Wi-Fi. */
	static void wifiOnly() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** The network stays up but the servers cannot be reached: requests go to a closed port. */
	static void serversDown() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(s.getLocalPort()));
		}
	}

	static void serversUp() {
		System.setProperty("http.proxyPort", PROXY_PORT);
	}
}
