/*
 * Reads screen width and height, the screen-size class and the display density from the context's
 * resources, for sizing layouts.
 */
package com.obroria.fanfiction.models.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

public class LayoutUtils {

	public static int getDeviceWidthInPercent(Context context, int percent) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		
		// Divides by 100 in float first, then truncates: 1080 px at 33 percent gives 10.8 * 33 =
		// 356.4, returned as 356.
		return (int) (metrics.widthPixels/100f * percent);
	}
	
	public static int getDeviceWidth(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		
		return metrics.widthPixels;
	}

	public static int getDeviceHeight(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		
		return metrics.heightPixels;
	}

	
	/**
	 * Works like the width version but is an instance method, so callers need a LayoutUtils object
	 * to use it.
	 */
	public int getDeviceHeightInPercent(Context context, int percent) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		
		return (int) (metrics.heightPixels/100f * percent);
	}


	/**
	 * Masks out the screen-size bits and counts large and xlarge layouts as tablets.
	 */
	public static boolean isTablet(Context context) {
	    return (context.getResources().getConfiguration().screenLayout
	            & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	
	public static float getDeviceDensity(Context context) {
	    float density = context.getResources().getDisplayMetrics().density;
		// Rounds to two decimals: 1.3312 becomes 133.12, rounds to 133, and is returned as 1.33.
		return (float) (Math.round(density*100.0)/100.0);
	}
}
