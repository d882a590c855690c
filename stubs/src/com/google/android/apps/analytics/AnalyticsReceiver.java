// Stand-in for the Google Analytics install-referrer receiver
// (com.google.android.apps.analytics.AnalyticsReceiver): the broadcast is taken and dropped.
package com.google.android.apps.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AnalyticsReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {}
}
