// Stand-in for the Greystripe ad SDK's banner (com.greystripe.android.sdk.BannerView): a plain,
// empty view; refresh() "receives" a blank ad and tells the listeners on the main thread, with no
// network call.
package com.greystripe.android.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.LinkedHashSet;
import java.util.Set;

public class BannerView extends View {
	private final Set<BannerListener> listeners = new LinkedHashSet<BannerListener>();

	public BannerView(Context context) {
		super(context);
	}

	public void addListener(BannerListener listener) {
		listeners.add(listener);
	}

	public void refresh() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				for (BannerListener listener : listeners) {
					listener.onReceivedAd(BannerView.this);
				}
			}
		});
	}
}
