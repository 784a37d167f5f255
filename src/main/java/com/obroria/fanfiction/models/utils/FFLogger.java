/*
 * Writes a message to the Android info log under a fixed tag, and a null message is logged as the
 * text "null".
 */
package com.obroria.fanfiction.models.utils;

import android.util.Log;

public class FFLogger {
	
	public void print (String str) {
		Log.i("FFLogger", "" + str);
	}

}
