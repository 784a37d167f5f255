/*
 * Collects app-wide values in static fields: fixed strings for tab tags, site and login addresses,
 * store keys and upgrade prompts, next to mutable global state (login status, current user, chosen
 * community, application context) that any class may read or reassign. Final fields are computed
 * once when the class is initialised, so the storage path and both addresses stay fixed for the
 * whole process.
 */
package com.obroria.fanfiction;

import android.content.Context;
import android.os.Environment;

import com.obroria.fanfiction.models.bo.CommunityBO;
import com.obroria.fanfiction.models.bo.UserBO;

import java.util.Date;

public class Constants {

    // Years count from 1900 and months from 0 here, so this is 1 January 1900.
    public static final Date INVALID__DEFAULT_DATE = new Date(0, 0, 1);

    /**
     * Built from the external storage directory at class initialisation, so a later change of that
     * directory is not reflected here.
     */
    public static final String STORAGE_LOCATION = Environment.getExternalStorageDirectory().getAbsolutePath() + "/FanFiction";
    public static Context APP_CONTEXT = null;

    public static String SEARCH_HTML = "";
    public static String AUTHOR_PROFILE_DATE_FORMAT = "MMM dd, yyyy";

    /*
    / Variables for GlobleData...
     */
    public static boolean USER_LOGIN_STATUS = false; // User Logged in Status
    /**
     * Starts as an empty user object rather than null, so code such as DBHandler.deleteStory can
     * call its getters before anyone logs in.
     */
    public static UserBO userBO = new UserBO();
    /**
     * Null means no community is chosen, so readers must check before use.
     */
    public static CommunityBO SELECTED_COMMUNITY = null;

    public static float ZOOM_INCREMENT = .2f;
    public static int BOOK_THREAD_COUNT = 2;
    public static boolean CRASH_REPORT_ENABLED = false;

    /*
     ApplicationTag Constants...
      */
    public static final String TAG_BROWSE = "Browse";
    public static final String TAG_COMMUNITIES = "Communities";
    public static final String TAG_COMMUNITY_CATEGORY = "Community Categories";
    public static final String TAG_SEARCH = "Search";
    public static final String TAG_CATEGORY = "Category";
    public static final String TAG_LIBRARY = "Library";
    public static final String TAG_JUSTIN = "Just In";
    /**
     * The system property "fanfiction.site" (a base address ending in "/") points both addresses
     * at another host serving the same pages; unset, they are the site's own.
     */
    public static final String FAN_FIC_BASE_URL = System.getProperty("fanfiction.site", "https://www.fanfiction.net/");
    /**
     * The default host here is the mobile one, but an override uses the same base for both, e.g. a
     * base of B/ gives B/m/login.php.
     */
    public static final String LOGIN_URL = System.getProperty("fanfiction.site", "https://m.fanfiction.net/") + "m/login.php";

    public static final String DEVICE_ADD_KEY_1 = "YOUR_TEST_DEVICE_ID_1";

    public static final String DEVICE_ADD_KEY_2 = "YOUR_TEST_DEVICE_ID_2";
    public static final String PRODUCT_KEY = "fanfiction.pro";
    public static final String LICENCE_KEY = "YOUR_LICENCE_PUBLIC_KEY";
    public static final String UPGRADE_MESSAGE_REVIEWS = "You have to get ProAccount to view reviews. Get Now?";
    public static final String UPGRADE_MESSAGE_LOGIN = "This feature is only available in Fanfiction Pro. Get now?";
    public static final String UPGRADE_MESSAGE = "Ad can be removed by upgrading to FanFictionPro. Do You want to upgrade?";

}
