/*
 * Holds one ad's banner URL, full-ad URL, identifier and error text, set through setters and read
 * through getters; isError reports an error only when the error text has something besides
 * whitespace.
 */
package com.alrovik;

class AdInfo {
	private String mBannerUrl;
	private String mFullAdUrl;
	private String mError;
	private String mAdId;

	public String getBannerUrl() {
		return mBannerUrl;
	}

	public void setBannerUrl(String bannerUrl) {
		this.mBannerUrl = bannerUrl;
	}

	public String getFullAdUrl() {
		return mFullAdUrl;
	}

	public void setFullAdUrl(String adUrl) {
		this.mFullAdUrl = adUrl;
	}

	/**
	 * Null, empty and whitespace-only text such as "  " all count as no error.
	 */
	public boolean isError() {
		boolean error = false;
		if ((mError != null && !mError.trim().equals(""))) {
			error = true;
		}
		return error;
	}

	public String getError() {
		return mError;
	}

	public void setError(String error) {
		this.mError = error;
	}

	public String getAdId() {
		return mAdId;
	}

	public void setAdId(String adId) {
		this.mAdId = adId;
	}
}
