// Stand-in for the Flurry analytics SDK (com.flurry.android.FlurryAgent): sessions and events
// are taken and dropped; nothing is sent.
package com.flurry.android;

import android.content.Context;

import java.util.Map;

public final class FlurryAgent {
	public static void onStartSession(Context context, String apiKey) {}

	public static void onEndSession(Context context) {}

	public static void onEvent(String eventId) {}

	public static void onEvent(String eventId, Map<String, String> parameters) {}
}
