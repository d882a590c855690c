/*
 * Wraps Android's Log; String.valueOf turns a null message into the text "null".
 */
package com.zenrarel.common;

import android.util.Log;

public class ZenrarelLogger {

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}
}
