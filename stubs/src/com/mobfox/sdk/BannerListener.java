// Stand-in for the MobFox ad SDK's banner callbacks (com.mobfox.sdk.BannerListener).
package com.mobfox.sdk;

public interface BannerListener {
	void bannerLoadFailed(RequestException cause);

	void bannerLoadSucceeded();

	void noAdFound();
}
