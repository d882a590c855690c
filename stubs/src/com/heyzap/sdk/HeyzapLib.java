// Stand-in for the Heyzap social SDK (com.heyzap.sdk.HeyzapLib): a check-in opens the market page
// of the Heyzap app, as the SDK offers when that app is missing; nothing is sent.
package com.heyzap.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class HeyzapLib {
	public static void checkin(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.heyzap.android"));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
