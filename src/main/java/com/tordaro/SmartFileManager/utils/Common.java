/*
 * Holds app-wide constants: preference keys and their defaults, intent extra and action names, ad
 * settings, delays and threshold levels. The class is final and has a private constructor, so
 * nothing creates an instance and callers only read its static fields. Every field except the two
 * device-ID lists is a compile-time constant, and Java copies such values into each class that
 * reads them, so changing a value here means rebuilding those classes. Several string defaults
 * equal int constants further down once parsed, so each such pair must be changed together.
 */
package com.tordaro.SmartFileManager.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Various constants used more than once are stored.
 *
 */
public final class Common {

	/**
	 * Private so that no instance can be made, and the final class rules out subclasses, so the
	 * static fields are the only way in.
	 */
	private Common() {

	}

	/**
	 * Because this is a constant false, the compiler drops any block guarded by if (bIsDebug).
	 * Changing it changes which code is built into the app, not only a setting read at run time.
	 */
	public static final boolean bIsDebug = false;
	
	public static final String LOG_TAG_STRING = "FM";
	public static final String STAT_TAG = "FILE_";
	public static final String PACKAGENAME = "com.tordaro.SmartFileManager";
	/**
	 * This resolves to "com.tordaro.SmartFileManager.MainActivity".
	 */
	public static final String MAINCLASSNAME = PACKAGENAME + ".MainActivity";
	public static final String TAG_FIRST_FRAGMENT = "MainFragment";
    public static final String STORE_CODE = "S";
    
    public static final long DELAYMILLIS01 = 3000;   	// 	3 sec
    public static final long DELAYMILLIS02 = 5000;   	// 	5 sec
    /**
     * As an int literal, 0xffffffff equals -1, with all 32 bits set. Read as an Android ARGB
     * color, it is fully opaque white.
     */
    public static final int COLOR0201 = 0xffffffff;    	// 	0xffffffff
	public static final String CLIENTID_ADMOB = "ca-app-pub-0000000000000000/0000000000";
	public static final String CLIENTID_ADMOB_INTERSTITIAL = "";
	
	public static final String ABOUT_DEVELOPER = "ExampleSoft Inc.";
	public static final String ABOUT_MY_APPS = "http://market.android.com/search?q=pub:\"ExampleSoft\"";
	/**
	 * Both update strings are built from PACKAGENAME, so they follow any change to it.
	 */
	public static final String ABOUT_APP_UPDATE = "market://details?id=" + PACKAGENAME;
	public static final String ABOUT_APP_UPDATE_GALAXY = "https://apps.samsung.com/appquery/appDetail.as?appId=" + PACKAGENAME;

	public static final String ABOUT_FEEDBACK = "http://examplesoft.example/60";
	
    /**
     * Extras and actions are prefixed with PACKAGENAME, for example
     * "com.tordaro.SmartFileManager.extra.TITLE". Changing PACKAGENAME changes every one of these
     * strings, so senders and receivers must agree.
     */
    public static final String EXTRA_TITLE = PACKAGENAME + ".extra.TITLE";
    public static final String EXTRA_WRITEABLE_ONLY = PACKAGENAME + ".extra.WRITEABLE_ONLY";

    /**
     * Actions use the same PACKAGENAME prefix as the extras, so ACTION_PICK_FILE resolves to
     * com.tordaro.SmartFileManager.action.PICK_FILE.
     */
    public static final String ACTION_PICK_FILE = PACKAGENAME + ".action.PICK_FILE";
    public static final String ACTION_PICK_DIRECTORY = PACKAGENAME + ".action.PICK_DIRECTORY";

     
    /**
     * Each preference key equals its own field name. Preferences are stored under the key string,
     * so editing a key's text leaves any setting saved under the old text unread.
     */
    public static final String PREFERENCE_DATE_FILTER_POSITION 		= "PREFERENCE_DATE_FILTER_POSITION";
    public static final int PREFERENCE_DATE_FILTER_POSITION_DEFAULT		= 1;
    public static final String PREFERENCE_TYPE_FILTER_POSITION 			= "PREFERENCE_TYPE_FILTER_POSITION";
    public static final int PREFERENCE_TYPE_FILTER_POSITION_DEFAULT		= 0;
    public static final String PREFERENCE_SORT_TYPE 					= "PREFERENCE_SORT_TYPE";
    /**
     * The sort defaults are held as strings, not ints, so readers get text and must parse it; for
     * example, "1" parses to 1.
     */
    public static final String PREFERENCE_SORT_TYPE_DEFAULT				= "1";
    public static final String PREFERENCE_SORT_KIND 					= "PREFERENCE_SORT_KIND";
    public static final String PREFERENCE_SORT_KIND_DEFAULT				= "1";

    public static final String PREF_GOOGLE_SORT_TYPE = "PREF_GOOGLE_SORT_TYPE";
    public static final String PREF_GOOGLE_SORT_ORDER = "PREF_GOOGLE_SORT_ORDER";
	
    //  Intent 관련
    public static final String INTENT_KIND = "INTENT_KIND";
    public static final int INTENT_NUMBER_08 = 1008;
    public static final String INTENT_FILE_PATH = "INTENT_FILE_PATH";
	
    public static final String PREFERENCE_FONTSIZE_OUTPUT = "PREFERENCE_FONTSIZE_OUTPUT";
    public static final String PREFERENCE_FONTSIZE_OUTPUT_DEFAULT = "15";
    
	public static final String PREFERENCE_WIDGET_COLOR2 = "PREFERENCE_WIDGET_COLOR2";
	public static final String PREFERENCE_WIDGET_COLOR3 = "PREFERENCE_WIDGET_COLOR3";
	public static final String PREFERENCE_WIDGET_REFRESH_TIME = "PREFERENCE_WIDGET_REFRESH_TIME";
	public static final String PREFERENCE_WIDGET_REFRESH_TIME_DEFAULT = "60000";		// 1분
	
	public static final String PREFERENCE_SHAKE_USE	= "PREFERENCE_SHAKE_USE";
	/**
	 * Switch-style defaults such as this one are typed boolean, unlike the string defaults of the
	 * list-style keys, so they need no parsing.
	 */
	public static final boolean PREFERENCE_SHAKE_USE_DEFAULT = false;
    public static final String PREFERENCE_SHAKE_ACTION 		= "PREFERENCE_SHAKE_ACTION";
    public static final String PREFERENCE_SHAKE_ACTION_DEFAULT = "7";
    public static final String PREFERENCE_SHAKE_VALUE 		= "PREFERENCE_SHAKE_VALUE";
    public static final String PREFERENCE_SHAKE_VALUE_DEFAULT = "1500";
	public static final String PREFERENCE_TOAST	= "PREFERENCE_TOAST";
	public static final boolean PREFERENCE_TOAST_DEFAULT = true;
	public static final String PREFERENCE_HIDDEN_VIEW	= "PREFERENCE_HIDDEN_VIEW";
	public static final boolean PREFERENCE_HIDDEN_VIEW_DEFAULT = false;


	public static final String PREFERENCE_TEXTSTYLE 	= "PREFERENCE_TEXTSTYLE";
	public static final boolean PREFERENCE_TEXTSTYLE_DEFAULT = false;
	public static final String PREFERENCE_BACKGROUND_THEME	= "PREFERENCE_BACKGROUND_THEME";
	public static final String PREFERENCE_BACKGROUND_THEME_DEFAULT = "A";
	public static final String PREFERENCE_INVERSE_VIEW_COLOR = "PREFERENCE_INVERSE_VIEW_COLOR";		// 문자 라인 색상 반전
	// 버튼 모양선택
	public static final String PREFERENCE_BUTTON_THEME 		= "PREFERENCE_BUTTON_THEME";
	public static final String PREFERENCE_BUTTON_THEME_DEFAULT = "A";

	public static final String PREFERENCE_STATUSBAR_INTEGRATION 		= "PREFERENCE_STATUSBAR_INTEGRATION";
	/**
	 * Parsed, "0" equals STATUS_NO_INTEGRATION below, so the default and that constant agree only
	 * while both stay 0.
	 */
	public static final String PREFERENCE_STATUSBAR_INTEGRATION_DEFAULT = "0";

	//	constants for dialog exists action
    public static final String DIALOG_EXISTS_ACTION_RENAME = "action_rename";
    /**
     * These action values are lowercase strings that differ from their field names, unlike the
     * preference keys above, which equal theirs.
     */
    public static final String DIALOG_EXISTS_ACTION_MULTI_COMPRESS_ZIP = "action_multi_compress_zip";
    
	public static final String PREFERENCE_PROCESS_SORT_KIND 		= "PREFERENCE_PROCESS_SORT_KIND";
	/**
	 * Parsed, "3" equals ORDER_TYPE_CPU below, so this default and that constant must change
	 * together.
	 */
	public static final String PREFERENCE_PROCESS_SORT_KIND_DEFAULT = "3";
	public static final String PREFERENCE_PROCESS_SORT_DIRECTION 		= "PREFERENCE_PROCESS_SORT_DIRECTION";
	/**
	 * Parsed, "-1" equals ORDER_DESC below; keep the two in step.
	 */
	public static final String PREFERENCE_PROCESS_SORT_DIRECTION_DEFAULT = "-1";
	public static final String PREFERENCE_PROCESS_REFRESH_INTERVAL		= "PREFERENCE_PROCESS_REFRESH_INTERVAL";
	/**
	 * Parsed, "2" equals REFRESH_LOW below; keep the two in step.
	 */
	public static final String PREFERENCE_PROCESS_REFRESH_INTERVAL_DEFAULT = "2";
	public static final String PREFERENCE_SHOW_SYS_PROC		= "PREFERENCE_SHOW_SYS_PROC";
	public static final boolean PREFERENCE_SHOW_SYS_PROC_DEFAULT = false;

	public static final String PREFERENCE_TYPEFACE		= "PREFERENCE_TYPEFACE";
	public static final String PREFERENCE_TYPEFACE_DEFAULT	= "default";
	public static final String PREFERENCE_QUICK_LINK_TITLE  = "PREFERENCE_QUICK_LINK_TITLE";
	public static final String PREFERENCE_QUICK_LINK_PATH = "PREFERENCE_QUICK_LINK_PATH";

	// Process Sort Kind Scope
	public static final int ORDER_TYPE_CPU = 3;
    public static final int ORDER_DESC = -1;
	
    // Handler
    public static final int REFRESH_LOW = 2;
     
    // Progress Delay Time
    public static final int PROGRESS_DELAY_TIME 	= 2000;

	// AdMod TEST
	public static final boolean TEST_ADMOB = false;
	public static final boolean TEST_ADMOB_INTERSTITIAL = false;
	/**
	 * The numbering skips from 3 to 5 because there is no TEST_DEVICEID_ADMOB4. ADMOB0 is the only
	 * ID in the emulator list below, and it is also the first entry in the full list of eleven.
	 */
	public static final String TEST_DEVICEID_ADMOB0 = "B3EEABB8EE11C2BE770B684D95219ECB";
	public static final String TEST_DEVICEID_ADMOB1 = "B51223ACA27C464E202CE4CFA17DD7A3"; // A316R
	public static final String TEST_DEVICEID_ADMOB2 = "B2358E34045106736842DABF74C4DBDB"; // SM-P905 Tab Pro
	public static final String TEST_DEVICEID_ADMOB3 = "8B7A14DD9DC50E82ADB23A94E6F791FA"; // PM-V910
	public static final String TEST_DEVICEID_ADMOB5 = "3FF1B8C5903B3B39AC2E8427E68D131D"; // GT-N7100
	public static final String TEST_DEVICEID_ADMOB6 = "236C5C541367056BCF429E6253D590D3"; // SCH-R700
	public static final String TEST_DEVICEID_ADMOB7 = "23829AB730BC8E2F599214E98DCBD8AE"; // LG-F180S
	public static final String TEST_DEVICEID_ADMOB8 = "DD4B8C9475C4758BA7B757A84D2C396E"; // V10_X64
	public static final String TEST_DEVICEID_ADMOB9 = "0134AEAE81377471316D691697E3B46C"; // SM-G920K
	public static final String TEST_DEVICEID_ADMOB10 = "A94480CFF47CC671A1482483143742D9"; // SM-A910K
	public static final String TEST_DEVICEID_ADMOB11 = "C12BC7C75DC5D59E91F6D0EECD125CDD"; // SM-N910L

	/**
	 * The USE_ and TEST_ flags are separate constants. With USE_ADMOB true and TEST_ADMOB false as
	 * set, ads are enabled and test mode is off.
	 */
	public static final boolean USE_ADMOB 	= true;
	public static final boolean USE_ADMOB_INTERSTITIAL 	= true;

	public static final int MAX_TEXT_LENGTH = 500000;		//  문자열 길이 

	public static final String DIR_PATH_FROM_WIDGET = "DIR_PATH_FROM_WIDGET";
	public static final String SHORTCUTSPATH = "SHORTCUTSPATH";

	// HTML
	public static final int HTML = 1;
	
	// Status Bar
	public static final int STATUS_NO_INTEGRATION = 0;

    // Add test devices(admob group logcat : "Use AdRequest.Builder.addTestDevice") if In Debug
    public static final List<String> ADMOB_TEST_DEVICE_IDS = new ArrayList<>(
            Arrays.asList(TEST_DEVICEID_ADMOB0,
                    TEST_DEVICEID_ADMOB1,
                    TEST_DEVICEID_ADMOB2,
                    TEST_DEVICEID_ADMOB3,
                    TEST_DEVICEID_ADMOB5,
                    TEST_DEVICEID_ADMOB6,
                    TEST_DEVICEID_ADMOB7,
                    TEST_DEVICEID_ADMOB8,
                    TEST_DEVICEID_ADMOB9,
                    TEST_DEVICEID_ADMOB10,
                    TEST_DEVICEID_ADMOB11));

    // Add test devices(admob group logcat : "Use AdRequest.Builder.addTestDevice") if In Debug
    public static final List<String> ADMOB_TEST_DEVICE_IDS_EMUL = new ArrayList<>(
            Collections.singletonList(TEST_DEVICEID_ADMOB0));

    public static final int MAIN_RECENT_FILE_COUNT = 10;


    /**
     * Both server constants name the same host and differ only in scheme, so code can switch
     * between plain HTTP and HTTPS by choosing one field.
     */
    public static final String PUBLIC_API_SERVER_HTTP = "http://api.ipify.org/";
    public static final String PUBLIC_API_SERVER_HTTPS = "https://api.ipify.org/";


    // MEMORY, BATTERY, STORAGE RATIO
    public static final int RATIO_MEMORY_1 = 90; 	//  90 % over
    /**
     * Memory levels fall by 10 from level 1 (90) to level 4 (60). For example, a reading of 85 is
     * over levels 2 to 4 but below level 1.
     */
    public static final int RATIO_MEMORY_2 = 80; 	//  80 % over
    public static final int RATIO_MEMORY_3 = 70; 	//  70 % over
    public static final int RATIO_MEMORY_4 = 60; 	//  60 % over

    /**
     * Battery levels fall by 20 from level 1 (80) to level 4 (20). For example, a reading of 50 is
     * over levels 3 and 4 only.
     */
    public static final int RATIO_BATTERY_1 = 80; 	//  80 % over
    public static final int RATIO_BATTERY_2 = 60; 	//  60 % over
    public static final int RATIO_BATTERY_3 = 40; 	//  40 % over
    public static final int RATIO_BATTERY_4 = 20; 	//  20 % over

    /**
     * Storage levels repeat the memory values (90, 80, 70, 60) but are separate constants, so
     * editing one set leaves the other unchanged.
     */
    public static final int RATIO_STORAGE_1 = 90; 	//  90 % over
    public static final int RATIO_STORAGE_2 = 80; 	//  80 % over
    public static final int RATIO_STORAGE_3 = 70; 	//  70 % over
    public static final int RATIO_STORAGE_4 = 60; 	//  60 % over

}
