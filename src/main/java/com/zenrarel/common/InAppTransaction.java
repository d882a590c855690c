/*
 * A plain holder of eighteen text fields. Each getter and setter stores or returns the value
 * exactly as given, with no checks, conversion or defaults, so a field stays null until it is set.
 * Nothing here builds a request or checks that the fields agree with each other. Whoever fills the
 * object decides what goes into each field, and price, date and balance are kept as strings, not
 * numbers.
 */
package com.zenrarel.common;

/**
 * One in-app purchase as InAppTracker sends it to the tracking server (url).
 */
public class InAppTransaction {
	/**
	 * Target address for the data; it is stored alongside the other fields rather than passed
	 * separately.
	 */
	private String url;
	private String appId;
	private String appName;
	private String deviceId;
	private String txKey;
	private String txId;
	private String userId;
	private String appVersion;
	private String packId;
	/**
	 * Kept as text, so any currency sign or decimal format stays exactly as the caller wrote it;
	 * nothing here parses it.
	 */
	private String packPrice;
	private String partnerInfo;
	private String paymentMethod;
	private String platform;
	private String region;
	private String source;
	private String status;
	/**
	 * Kept as text in whatever format the caller chose; there is no parsing or date validation.
	 */
	private String txDate;
	/**
	 * Balance as text, like the price, so nothing here can do arithmetic on it.
	 */
	private String vcBalance;

	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
	public String getAppId() { return appId; }
	public void setAppId(String appId) { this.appId = appId; }
	public String getAppName() { return appName; }
	public void setAppName(String appName) { this.appName = appName; }
	public String getDeviceId() { return deviceId; }
	public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
	public String gettxKey() { return txKey; }
	public void settxKey(String txKey) { this.txKey = txKey; }
	public String getTxId() { return txId; }
	public void setTxId(String txId) { this.txId = txId; }
	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public String getAppVersion() { return appVersion; }
	public void setAppVersion(String appVersion) { this.appVersion = appVersion; }
	public String getPackId() { return packId; }
	public void setPackId(String packId) { this.packId = packId; }
	public String getPackPrice() { return packPrice; }
	public void setPackPrice(String packPrice) { this.packPrice = packPrice; }
	public String getPartnerInfo() { return partnerInfo; }
	public void setPartnerInfo(String partnerInfo) { this.partnerInfo = partnerInfo; }
	public String getPaymentMethod() { return paymentMethod; }
	public void setPaymentMethod(String paymentMethod) { this.paymentMethod = paymentMethod; }
	public String getPlatform() { return platform; }
	public void setPlatform(String platform) { this.platform = platform; }
	public String getRegion() { return region; }
	public void setRegion(String region) { this.region = region; }
	public String getSource() { return source; }
	public void setSource(String source) { this.source = source; }
	public String getStatus() { return status; }
	public void setStatus(String status) { this.status = status; }
	public String getTxDate() { return txDate; }
	public void setTxDate(String txDate) { this.txDate = txDate; }
	public String getVcBalance() { return vcBalance; }
	public void setVcBalance(String vcBalance) { this.vcBalance = vcBalance; }
}
