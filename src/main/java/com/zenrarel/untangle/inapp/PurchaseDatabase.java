/*
 * Keeps a SQLite table of owned item counts. The constructor opens the database for writing at
 * once, so creating this object does disk work; close() releases the database. updatePurchase
 * reads the current count, applies the change and writes it back, all under the object's lock, so
 * two calls on the same instance cannot interleave. queryAllPurchasedItems returns every row in a
 * cursor that the caller must close.
 */
package com.zenrarel.untangle.inapp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The items the player owns: one row a product id ("_id") with the quantity owned.
 */
public class PurchaseDatabase {
	private static final String DATABASE_NAME = "purchase.db";
	private static final int DATABASE_VERSION = 1;
	private static final String PURCHASED_ITEMS_TABLE_NAME = "purchased";
	private static final String PURCHASED_PRODUCT_ID_COL = "_id";
	private static final String PURCHASED_QUANTITY_COL = "quantity";

	private SQLiteDatabase mDb;
	private DatabaseHelper mDatabaseHelper;

	public PurchaseDatabase(Context context) {
		mDatabaseHelper = new DatabaseHelper(context);
		mDb = mDatabaseHelper.getWritableDatabase();
	}

	public void close() {
		mDatabaseHelper.close();
	}

	/**
	 * A purchase adds one to the item's quantity, a refund takes one away; an item whose quantity
	 * falls to 0 is removed. Returns the new quantity.
	 */
	public synchronized int updatePurchase(String productId, Consts.PurchaseState purchaseState) {
		int quantity = 0;
		String[] whereArgs = new String[] { productId };
		Cursor cursor = mDb.query(PURCHASED_ITEMS_TABLE_NAME, new String[] { PURCHASED_QUANTITY_COL },
				PURCHASED_PRODUCT_ID_COL + "=?", whereArgs, null, null, null);
		try {
			// A product with no row counts as 0.
			if (cursor.moveToFirst()) {
				quantity = cursor.getInt(0);
			}
		} finally {
			cursor.close();
		}
		// CANCELED changes nothing: an existing row is rewritten with the same count, and a
		// missing row stays missing.
		if (purchaseState == Consts.PurchaseState.PURCHASED) {
			quantity++;
		} else if (purchaseState == Consts.PurchaseState.REFUNDED && quantity > 0) {
			quantity--;
		}
		if (quantity == 0) {
			mDb.delete(PURCHASED_ITEMS_TABLE_NAME, PURCHASED_PRODUCT_ID_COL + "=?", whereArgs);
		} else {
			ContentValues values = new ContentValues();
			values.put(PURCHASED_PRODUCT_ID_COL, productId);
			values.put(PURCHASED_QUANTITY_COL, quantity);
			// replace inserts or overwrites by primary key, so each product id has at most one
			// row.
			mDb.replace(PURCHASED_ITEMS_TABLE_NAME, null, values);
		}
		return quantity;
	}

	public Cursor queryAllPurchasedItems() {
		return mDb.query(PURCHASED_ITEMS_TABLE_NAME, new String[] { PURCHASED_PRODUCT_ID_COL, PURCHASED_QUANTITY_COL },
				null, null, null, null, null);
	}

	private class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + PURCHASED_ITEMS_TABLE_NAME + "(" + PURCHASED_PRODUCT_ID_COL
					+ " TEXT PRIMARY KEY, " + PURCHASED_QUANTITY_COL + " INTEGER)");
		}

		/**
		 * Does nothing, so a higher DATABASE_VERSION leaves the existing table as it is.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
