// Stand-in for the AlroVik ad SDK's banner (com.alrovik.AlroVikView): a plain, empty view;
// initializeAlroVik starts the SDK's service (location through LocationHelper) and, when that
// succeeds, "receives" a blank ad and tells the notifier on the main thread, with no network call.
package com.alrovik;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AlroVikView extends View {
	public AlroVikView(Context context) {
		super(context);
	}

	public static AlroVikResult initializeAlroVik(Context context, final AlroVikNotifier notifier, boolean detectLocation,
			boolean testMode, long refreshInterval) {
		AlroVikResult result = AlroVikService.start(context, detectLocation);
		if (result == AlroVikResult.SUCCESS) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					notifier.getAdSucceeded();
				}
			});
		}
		return result;
	}
}
