package com.zenrarel.untangle.inapp;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PurchaseRecordTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		Consts.inAppButtonClicked = 0;
	}

	@Test
	public void purchasesAndRefundsAreCounted() {
		PurchaseDatabase db = new PurchaseDatabase(context);
		assertEquals(1, db.updatePurchase("unlocklevels_removeads", Consts.PurchaseState.PURCHASED));
		assertEquals(2, db.updatePurchase("unlocklevels_removeads", Consts.PurchaseState.PURCHASED));
		assertEquals(2, db.updatePurchase("unlocklevels_removeads", Consts.PurchaseState.CANCELED));
		assertEquals(1, db.updatePurchase("unlocklevels_removeads", Consts.PurchaseState.REFUNDED));
		assertEquals(1, rows(db));
		assertEquals(0, db.updatePurchase("unlocklevels_removeads", Consts.PurchaseState.REFUNDED));
		assertEquals(0, db.updatePurchase("unlocklevels_removeads", Consts.PurchaseState.REFUNDED));
		assertEquals(0, rows(db));
		db.close();
	}

	@Test
	public void onlyAPurchasedUpgradeItemUnlocks() {
		ResponseHandler.purchaseResponse(context, Consts.PurchaseState.PURCHASED, "android.test.purchased", "order-2", 0L, null);
		assertEquals(0, Consts.inAppButtonClicked);
		ResponseHandler.purchaseResponse(context, Consts.PurchaseState.REFUNDED, "unlocklevels_removeads", "order-3", 0L, null);
		assertEquals(0, Consts.inAppButtonClicked);
		PurchaseDatabase db = new PurchaseDatabase(context);
		assertEquals(1, rows(db));
		db.close();
		ResponseHandler.purchaseResponse(context, Consts.PurchaseState.PURCHASED, "unlocklevels_removeads", "order-4", 0L, null);
		assertEquals(1, Consts.inAppButtonClicked);
	}

	private static int rows(PurchaseDatabase db) {
		Cursor cursor = db.queryAllPurchasedItems();
		int count = cursor.getCount();
		cursor.close();
		return count;
	}
}
