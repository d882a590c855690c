// Stand-in for the Mobclix ad SDK's banner (com.mobclix.android.sdk.MobclixAdView): a plain,
// empty view; a new view and getAd() "load" a blank ad and tell the listeners on the main thread,
// with no network call.
package com.mobclix.android.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.LinkedHashSet;
import java.util.Set;

public class MobclixAdView extends View {
	private final Set<MobclixAdViewListener> listeners = new LinkedHashSet<MobclixAdViewListener>();

	public MobclixAdView(Context context) {
		super(context);
		getAd();
	}

	public boolean addMobclixAdViewListener(MobclixAdViewListener listener) {
		return listeners.add(listener);
	}

	public void setRefreshTime(long refreshTime) {}

	public void setShouldRotate(boolean shouldRotate) {}

	public void getAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				for (MobclixAdViewListener listener : listeners) {
					listener.onSuccessfulLoad(MobclixAdView.this);
				}
			}
		});
	}
}
