/*
 * Reads and writes app settings in Android shared preferences, with each group kept in its own
 * named, private file. Filter screens store one string per input key and fall back to defaults
 * from CodeUtils, looked up as "filterName-key". Other groups hold user details, sync state,
 * reading display settings, the app version and review and upgrade flags. Every write goes through
 * an editor and commit(), which writes synchronously, so a read after a save sees the new value.
 * Some files are shared between methods: "sync" holds both the sync time and the syncing flag, and
 * "reading" holds zoom, contrast and orientation.
 */
package com.obroria.fanfiction.models.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.obroria.fanfiction.models.bo.UserBO;

import java.util.Date;

public class PreferenceUtils {
	
	/**
	 * Reads each key from the file named filterName. A key never saved gets the CodeUtils default
	 * for "filterName-key": filterName "Story" with key "Sort" looks up "Story-Sort". The result
	 * lines up index by index with filterInputKeys.
	 */
	public String[] getFilterPreferences(Context context, String filterName, String[] filterInputKeys) {
		Log.i(filterName, filterName);
		SharedPreferences preferences = context.getSharedPreferences(filterName, Context.MODE_PRIVATE);
		
		String[] selectedFilterTypes = new String[filterInputKeys.length];
		
		for (int i = 0; i < filterInputKeys.length; i ++) {
			selectedFilterTypes[i] = preferences.getString(filterInputKeys[i], CodeUtils.getDefaultFilterValue(filterName + "-" + filterInputKeys[i]));
		}
		
		return selectedFilterTypes;
		
	}
	
	/**
	 * Same lookup, but the values come from the file fileKey while the default key is still built
	 * from filterName.
	 */
	public String[] getFilterPreferences(Context context, String fileKey, String filterName, String[] filterInputKeys) {
		Log.i(filterName, filterName);
		SharedPreferences preferences = context.getSharedPreferences(fileKey, Context.MODE_PRIVATE);
		
		String[] selectedFilterTypes = new String[filterInputKeys.length];
		
		for (int i = 0; i < filterInputKeys.length; i ++) {
			selectedFilterTypes[i] = preferences.getString(filterInputKeys[i], CodeUtils.getDefaultFilterValue(filterName + "-" + filterInputKeys[i]));
		}
		
		return selectedFilterTypes;
		
	}
	
	/**
	 * Unlike the other filter getters, keys never saved come back as empty strings, not CodeUtils
	 * defaults.
	 */
	public String[] getStoryFilterPreferences(Context context, String fileKey, String filterName, String[] filterInputKeys) {
		Log.i(filterName, filterName);
		SharedPreferences preferences = context.getSharedPreferences(fileKey, Context.MODE_PRIVATE);
		
		String[] selectedFilterTypes = new String[filterInputKeys.length];
		
		for (int i = 0; i < filterInputKeys.length; i ++) {
			selectedFilterTypes[i] = preferences.getString(filterInputKeys[i], "");
		}
		
		return selectedFilterTypes;
		
	}
	
	/**
	 * Writes selectedFilterTypes[i] under filterInputKeys[i], so selectedFilterTypes must be at
	 * least as long as filterInputKeys or the loop throws ArrayIndexOutOfBoundsException. The
	 * array returned has one entry per key, none of them filled in.
	 */
	public String[] updateFilterPreferences(Context context, String filterName, String[] filterInputKeys, String[] selectedFilterTypes) {
		SharedPreferences preferences = context.getSharedPreferences(filterName, Context.MODE_PRIVATE);
		
		Editor editor = preferences.edit();

		String[] filterTypes = new String[filterInputKeys.length];
		
		for (int i = 0; i < filterInputKeys.length; i ++) {
			editor.putString(filterInputKeys[i], selectedFilterTypes[i]);
		}
		
		editor.commit();
		
		return filterTypes;
		
	}
	

	
	/**
	 * Overwrites each listed key in the file fileKey with its CodeUtils default from
	 * "filterName-key". Keys not in filterInputKeys are left as they are.
	 */
	public String[] resetFilterPreferences(Context context, String fileKey, String filterName, String[] filterInputKeys) {
		SharedPreferences preferences = context.getSharedPreferences(fileKey, Context.MODE_PRIVATE);
		
		Editor editor = preferences.edit();

		String[] selectedFilterTypes = new String[filterInputKeys.length];
		
		for (int i = 0; i < filterInputKeys.length; i ++) {
			editor.putString(filterInputKeys[i], CodeUtils.getDefaultFilterValue(filterName + "-" + filterInputKeys[i]));
		}
		editor.commit();
		
		return selectedFilterTypes;
		
	}

	/**
	 * Same reset, with filterName naming both the file and the default prefix.
	 */
	public String[] resetFilterPreferences(Context context, String filterName, String[] filterInputKeys) {
		SharedPreferences preferences = context.getSharedPreferences(filterName, Context.MODE_PRIVATE);
		
		Editor editor = preferences.edit();

		String[] selectedFilterTypes = new String[filterInputKeys.length];
		
		for (int i = 0; i < filterInputKeys.length; i ++) {
			editor.putString(filterInputKeys[i], CodeUtils.getDefaultFilterValue(filterName + "-" + filterInputKeys[i]));
		}
		editor.commit();
		
		return selectedFilterTypes;
		
	}

	/**
	 * Clears every entry in the file, so later reads fall back to their defaults.
	 */
	public void resetFilterPreferences(Context context, String filterName) {
		SharedPreferences preferences = context.getSharedPreferences(filterName, Context.MODE_PRIVATE);
		
		Editor editor = preferences.edit();

		editor.clear();
		editor.commit();
		
	}
	
	/**
	 * Keeps only the Type, Category and Match search settings. They are read first, or their
	 * defaults if unsaved; then the whole file is cleared and the three are written back. Reading
	 * before the clear is what preserves them, and every other key in the file is lost.
	 */
	public void resetSearchFilterPreferences(Context context, String fileKey) {
		SharedPreferences preferences = context.getSharedPreferences(fileKey, Context.MODE_PRIVATE);
		
		String type = preferences.getString("Type", CodeUtils.getDefaultFilterValue(fileKey + "-" + "Type"));
		String category = preferences.getString("Category", CodeUtils.getDefaultFilterValue(fileKey + "-" + "Category"));
		String match = preferences.getString("Match", CodeUtils.getDefaultFilterValue(fileKey + "-" + "Match"));
		
		resetFilterPreferences(context, fileKey);
		
		preferences = context.getSharedPreferences(fileKey, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();

		editor.putString("Type", type);
		editor.putString("Category", category);
		editor.putString("Match", match);
		editor.commit();
		
	}
	
	/**
	 * Compares the stored community category with "general/0/3". An unsaved category reads as an
	 * empty string and so returns false.
	 */
	public boolean isGeneralCommunityCategorySelected(Context context) {
		String key = "Community-Categories";
		SharedPreferences preferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);
		
		String category = preferences.getString("Category", "");
		
		return category.equals("general/0/3");
	}
	
	/**
	 * Sets the community category to "book", after which isGeneralCommunityCategorySelected
	 * returns false.
	 */
	public void resetGeneralCommunityPreference(Context context) {
		String key = "Community-Categories";
		SharedPreferences preferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);
		
		Editor editor = preferences.edit();
		editor.putString("Category", "book");
		editor.commit();
	}

	/**
	 * Index 0 holds the language (default "0") and index 1 the sort (default "3").
	 */
	public String[] getGeneralCommunityPreferences(Context context) {
		String key = "generalCommunity-List";
		SharedPreferences preferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);
		
		String[] selectedFilterTypes = new String[2];

		selectedFilterTypes[0] = preferences.getString("Language", "0");
		selectedFilterTypes[1] = preferences.getString("Sort", "3");
		
		return selectedFilterTypes;
	}
	
	/**
	 * Fields never saved come back as empty strings and a stories count of 0, so a fresh install
	 * yields an empty UserBO, not null.
	 */
	public UserBO getUserDetails(Context context) {
		String key = "user";
		
		SharedPreferences preferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);
		
		UserBO user = new UserBO();
		user.setRemoteId(preferences.getString("id", ""));
		user.setUsername(preferences.getString("username", ""));
		user.setUserCookies(preferences.getString("cookies", ""));
		user.setImageUrl(preferences.getString("url", ""));
		user.setStoriesCount(preferences.getLong("stories", 0L));
		
		return user;
		
	}
	
	/**
	 * Writes all five user fields in one commit, under the same keys getUserDetails reads.
	 */
	public void saveUserDetails(Context context, UserBO user) {
		String key = "user";
		
		SharedPreferences preferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);
		
		Editor editor = preferences.edit();
		editor.putString("id", user.getRemoteId());
		editor.putString("username", user.getUsername());
		editor.putString("cookies", user.getUserCookies());
		editor.putString("url", user.getImageUrl());
		editor.putLong("stories", user.getStoriesCount());
		editor.commit();
		
	}
	
	/**
	 * Stores the current time in milliseconds since the epoch. getSyncTime returns 0 before the
	 * first call.
	 */
	public void updateSyncTime(Context context) {
		String key = "sync";
		
		SharedPreferences preferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		
		editor.putLong("time", new Date().getTime());
		editor.commit();
		
	}
	
	public long getSyncTime(Context context) {
		String key = "sync";
		
		SharedPreferences preferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);
		
		return preferences.getLong("time", 0L);
	}
	
	/**
	 * Zoom defaults to 1.6 when none has been saved.
	 */
	public float getReadingZoomLevel(Context context) {
		String key = "reading";
		
		SharedPreferences preferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);
		
		return preferences.getFloat("zoom", 1.6f);
		
	}
	
	public void saveReadingZoomLevel(Context context, float zoomLevel) {
		String key = "reading";
		
		SharedPreferences preferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		
		editor.putFloat("zoom", zoomLevel);
		editor.commit();

		
	}
	
	/**
	 * Contrast, like the orientation mode below, defaults to 1.
	 */
	public int getContrast(Context context) {
		String key = "reading";
		
		SharedPreferences preferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);
		
		return preferences.getInt("contrast", 1);
		
	}

	
	public void saveContrast(Context context, int contrast) {
		String key = "reading";
		
		SharedPreferences preferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		
		editor.putInt("contrast", contrast);
		editor.commit();

		
	}
	
	public int getOrientationMode(Context context) {
		String key = "reading";
		
		SharedPreferences preferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);
		
		return preferences.getInt("orientation", 1);
		
	}
	
	/**
	 * The locked orientation is kept under "cOrientation" and defaults to portrait.
	 * saveOrientation writes it together with the orientation mode in one commit.
	 */
	public int getSavedOrientation(Context context) {
		String key = "reading";
		
		SharedPreferences preferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);
		
		return preferences.getInt("cOrientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
	}
	
	public void saveOrientation(Context context, int orientationMode, int lockedOrientation) {
		String key = "reading";
		
		SharedPreferences preferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		
		editor.putInt("orientation", orientationMode);
		editor.putInt("cOrientation", lockedOrientation);
		editor.commit();

		
	}
	
	public void saveApplicationVersion(Context context) {
		String key = "application";
		
		SharedPreferences preferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		
		// Stores the installed package's versionCode; getApplicationVersion returns 0 until this
		// has run once.
		try {
			editor.putInt("version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		editor.commit();
	}
	
	public int getApplicationVersion(Context context) {
		String key = "application";
		
		SharedPreferences preferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);	
		return preferences.getInt("version", 0);
	}
	
	/**
	 * Sort is stored as a string and parsed here. An unsaved value parses from "0", and a stored
	 * non-numeric string throws NumberFormatException.
	 */
	public int getFavoriteListSortPreference(Context context) {
		String key = "Favorite Stories-Story";
		
		SharedPreferences preferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);	
		return Integer.parseInt(preferences.getString("Sort", "0"));
	}
	
	/**
	 * The followed, own-story and followed-community sort lookups repeat the same read and parse,
	 * each on its own file.
	 */
	public int getFollowedListSortPreference(Context context) {
		String key = "Followed Stories-Story";
		
		SharedPreferences preferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);	
		return Integer.parseInt(preferences.getString("Sort", "0"));
	}
	
	public int getMyListSortPreference(Context context) {
		String key = "My Stories-Story";
		
		SharedPreferences preferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);	
		return Integer.parseInt(preferences.getString("Sort", "0"));
	}
	
	public int getFollowedCommunitySortPreference(Context context) {
		String key = "Followed-Community-List";
		
		SharedPreferences preferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);	
		return Integer.parseInt(preferences.getString("Sort", "0"));
	}
	
	/**
	 * The review flag reads false until it has been saved.
	 */
	public void saveReviewFlag(Context context, boolean flag) {
		String key = "review";
		
		SharedPreferences preferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		
		editor.putBoolean("reviewPending", flag);
		editor.commit();

	}
	
	public boolean isReviewPending(Context context) {
		String key = "review";
		
		SharedPreferences preferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);	
		return preferences.getBoolean("reviewPending", false);
	}
	
	/**
	 * The free-upgrade flag reads false until it has been saved.
	 */
	public boolean isFreeUpgrade(Context context) {
		String key = "upgrade";
		
		SharedPreferences preferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);	
		return preferences.getBoolean("freeUpgrade", false);
	}
	
	public void saveFreeUpgrade(Context context, boolean flag) {
		String key = "upgrade";
		
		SharedPreferences preferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);	
		Editor editor = preferences.edit();
		editor.putBoolean("freeUpgrade", flag);
		editor.commit();

	}
	
	/**
	 * The syncing flag shares the "sync" file with the sync time but uses its own key, so neither
	 * overwrites the other. It reads false until saved.
	 */
	public void saveSyncStatus(Context context, boolean status) {
		String key = "sync";
		
		SharedPreferences preferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);	
		Editor editor = preferences.edit();
		editor.putBoolean("syncing", status);
		editor.commit();

	}
	
	public boolean isSyncing(Context context) {
		String key = "sync";
		
		SharedPreferences preferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);	
		return preferences.getBoolean("syncing", false);
	}

}
