// Stand-in for the MobFox ad SDK's banner (com.mobfox.sdk.MobFoxView): a plain, empty view; a new
// view and loadNextAd() "load" a blank ad and tell the listener on the main thread, with no
// network call.
package com.mobfox.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class MobFoxView extends View {
	private BannerListener bannerListener;

	public MobFoxView(Context context, String publisherId, Mode mode, boolean includeLocation, boolean animation) {
		super(context);
		loadNextAd();
	}

	public void setBannerListener(BannerListener bannerListener) {
		this.bannerListener = bannerListener;
	}

	public void loadNextAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (bannerListener != null) {
					bannerListener.bannerLoadSucceeded();
				}
			}
		});
	}
}
