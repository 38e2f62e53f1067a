/*
 * Holds the app's shared constants: dialog and toast text, preference keys, HTTP settings, timing,
 * paging and row colors. Several values are built from others when the class loads, so an edit to
 * APP_NAME, PACKAGE_NAME, BASE_URL, CATEGORY_ID or POSTS_PER_VIEW also changes the strings that
 * concatenate them.
 */
package com.calteno;

/**
 * Constants used throughout the app
 */
public class Constants {

	/**
	 * MainActivity also uses this as the SharedPreferences file name, so renaming the app moves
	 * where the last page and other preferences are read from.
	 */
	public static final String APP_NAME = "Gulzar Ki Shayari Ka Sama!";
	
    public static final String NO_CONNECTION_DIALOG_TITLE   = "Connection failed";
    
    /**
     * The text points users to the menu's reload entry, which MainActivity maps to fetchContent.
     */
    public static final String NO_CONNECTION_DIALOG_MESSAGE = APP_NAME + " requires network access. "
    		+ "Enable mobile network or Wi-Fi to continue. " + "You can reload by Menu - Reload";
    
    public static final String ERROR_FETCH_DIALOG_ABORT     = "Abort";
    
    public static final String ERROR_FETCH_DIALOG_RETRY     = "Retry";
    
    public static final String ERROR_FETCH_DIALOG_TITLE     = "Oops! Something went wrong";
    
    public static final String ERROR_FETCH_DIALOG_MESSAGE   = "Shayari mein waqt toh lagta hai janaab. Try again!";
    
    public static final String PAGE_NO_DIALOG_TITLE    = "Goto page";
    
    public static final String PAGE_NO_DIALOG_MESSAGE  = "Enter a page number to open.";
    
    /**
     * MainActivity shows this for non-numeric input or a number below 1.
     */
    public static final String PAGE_NO_DIALOG_INVALID  = "Please enter a valid page number.";
    
    /**
     * MainActivity shows this when the number exceeds the category's page count or no category has
     * been loaded yet.
     */
    public static final String PAGE_NO_DIALOG_OOR  = "Given page number doesn't exist.";
    
    public static final String PAGE_NO_DIALOG_POSITIVE_BUTTON = "Ok";
    
    public static final String PAGE_NO_DIALOG_NEGATIVE_BUTTON = "Cancel";
    
    public static final String FETCH_MESSAGE        = "Shayar-ae-azam sabr kijiye. If the loading fails, reload by MENU - RELOAD";
    
    public static final String CANCEL_FETCH_DIALOG  = "Mehfil abhi jawan hai! You can reload at MENU - RELOAD";
    
    public static final String PACKAGE_NAME 	    = "com.calteno.gulzarshayari";
    
    public static final String HEADER_ACCEPT_ENCODING = "Accept-Encoding";
	
	public static final String ENCODING_GZIP          = "gzip";
    
    /**
     * Given the 30 secs note, 30000 is in milliseconds.
     */
    public static final int TIMEOUT_SOCKET            = 30000; // 30 secs
    
    public static final int TIMEOUT_CONNECTION        = 30000; // 30 secs
    
    /**
     * MainActivity passes this with its cache directory to Utils.clearCacheFolder when it is
     * destroyed.
     */
    public static final int CACHE_REFRESH_DAYS        = 7;  // days
    
    /**
     * Fills the count parameter of CONTENT_FETCH_URL.
     */
    public static final int POSTS_PER_VIEW            = 8;
    
    /**
     * A market: URI needs an app store to handle it; the id is PACKAGE_NAME, not the com.calteno
     * package of this class.
     */
    public static final String RATE_IT_URL            = "market://details?id=" + PACKAGE_NAME;

	public static final String BASE_URL               = "http://shayari-feed.example/";
	
	public static final int CATEGORY_ID               = 382;
	
	/**
	 * Built once at class load; with CATEGORY_ID 382 and POSTS_PER_VIEW 8 the query ends in
	 * id=382&count=8&page=, so callers must append a page number.
	 */
	public static final String CONTENT_FETCH_URL      = BASE_URL + "?json=get_category_posts_android_hos&id=" 
																 + CATEGORY_ID
																 + "&count=" + POSTS_PER_VIEW + "&page="; 
	
	public static final String USERNAME               = "hos-android";
    
    public static final String  PASSWORD              = "YOUR_PASSWORD";
    
    public static final String SECURE_UA              = "YOUR_SECURE_UA";
    
    // Preference constants
    public static final String RATING_LAUNCH_COUNT_PREF     = "launch_count";
    
    public static final String RATING_DATE_FIRST_LAUNCH_PREF = "date_firstlaunch";
    
    public static final String RATING_DO_NOT_SHOW_PREF       = "dontshowagain";
    
    /**
     * MainActivity reads this with a default of 1 in onCreate and writes pageNo under it in
     * onDestroy.
     */
    public static final String LAST_PAGE_PREF 		         = "last_page";
    
    public static final String RATEIT_DIALOG_TITLE           = "Rate " + APP_NAME;
    
    public static final String RATEIT_DIALOG_MESSAGE         = "If you enjoy using '" + APP_NAME + "', " +
																"please take a moment to rate it. Thanks for your support!";
    
    public static final String RATEIT_DIALOG_RATE_BUTTON     = "Rate " + APP_NAME;
    
    public static final String RATEIT_DIALOG_OPTOUT_BUTTON   = "No, thanks";
    
    public static final String RATEIT_DIALOG_REMIND_BUTTON   = "Remind me later";
    
    public static final int    DAYS_UNTIL_PROMPT_FOR_RATING       = 3;
    
    public static final int    LAUNCHES_UNTIL_PROMPT_FOR_RATING   = 7;
    
    /**
     * Unlike the row colors below, this color is a hex string rather than an int.
     */
    public static final String RATEIT_DIALOG_MESSAGE_COLOR        =  "#FFFFFF";
    
    /**
     * Opaque ARGB ints: the leading FF byte is full alpha, so ROW_COLOR is plain white.
     */
    public static final int ROW_COLOR                             = 0xFFFFFFFF;
    
    public static final int ALT_ROW_COLOR                         = 0xFFEAEAF5;
    
}
