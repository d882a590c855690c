package com.zenrarel.untangle.inapp;

public class Consts {

	// Set to 1 by ResponseHandler when the upgrade item is purchased; the screens read it on
	// resume, record the purchase and set it back to 0.
	public static int inAppButtonClicked = 0;

	public enum PurchaseState {
		PURCHASED, CANCELED, REFUNDED
	}

	public enum ResponseCode {
		RESULT_OK, RESULT_USER_CANCELED, RESULT_ERROR
	}
}
