package com.calteno.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.Html;

import com.calteno.Constants;
import com.calteno.gulzarshayari.MainActivity;
import com.calteno.gulzarshayari.R;

import java.io.File;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Helpers shared by the activity and the fetch task
 */
public class Utils {

	/**
	 * 86,400,000 ms. It is a long so that day counts multiplied by it cannot overflow int.
	 */
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	/**
	 * @return whether a network is connected
	 */
	public static boolean isOnline(Context context) {
		NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(
				Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// No active network gives null. Both that and a network that is present but not connected
		// count as offline.
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * @return an HTTP client with the connection and socket timeouts of Constants
	 */
	public static HttpClient getHttpClient() {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, Constants.TIMEOUT_CONNECTION);
		HttpConnectionParams.setSoTimeout(params, Constants.TIMEOUT_SOCKET);
		return new DefaultHttpClient(params);
	}

	/**
	 * Counts the launches and keeps the first launch's date; asks for a rating once both
	 * thresholds are reached, unless the user opted out.
	 */
	public static void updatePreferences(Activity activity) {
		SharedPreferences prefs = activity.getSharedPreferences(Constants.APP_NAME, 0);
		// Once the user has opted out, nothing more is counted or stored.
		if(prefs.getBoolean(Constants.RATING_DO_NOT_SHOW_PREF, false)) {
			return;
		}
		SharedPreferences.Editor editor = prefs.edit();
		// This launch is counted too, so the very first launch stores 1.
		long launchCount = prefs.getLong(Constants.RATING_LAUNCH_COUNT_PREF, 0) + 1;
		editor.putLong(Constants.RATING_LAUNCH_COUNT_PREF, launchCount);
		long firstLaunch = prefs.getLong(Constants.RATING_DATE_FIRST_LAUNCH_PREF, 0);
		// 0 means no date is stored yet. The first counted launch stamps the time, and later calls
		// never change it.
		if(firstLaunch == 0) {
			firstLaunch = System.currentTimeMillis();
			editor.putLong(Constants.RATING_DATE_FIRST_LAUNCH_PREF, firstLaunch);
		}
		// Both limits must be reached. For example, enough launches but a first launch only today
		// still shows nothing.
		if(launchCount >= Constants.LAUNCHES_UNTIL_PROMPT_FOR_RATING && System.currentTimeMillis()
				>= firstLaunch + Constants.DAYS_UNTIL_PROMPT_FOR_RATING * DAY_MILLIS) {
			// The editor is passed on so that "No, thanks" can store the opt-out flag later, after
			// this method has committed.
			showRateDialog(activity, editor);
		}
		// The count and first-launch date are committed whether or not the dialog was shown.
		editor.commit();
	}

	/**
	 * Asks the user to rate the app; "No, thanks" is stored through the editor when one is given.
	 */
	public static void showRateDialog(final Context context, final SharedPreferences.Editor editor) {
		// The neutral button has no listener, so it only closes the dialog, and the prompt returns
		// on the next launch that meets the limits.
		new AlertDialog.Builder(context)
		.setTitle(Constants.RATEIT_DIALOG_TITLE)
		.setMessage(Html.fromHtml("<font color='" + Constants.RATEIT_DIALOG_MESSAGE_COLOR + "'>"
				+ Constants.RATEIT_DIALOG_MESSAGE + "</font>", Html.FROM_HTML_MODE_LEGACY))
		.setPositiveButton(Constants.RATEIT_DIALOG_RATE_BUTTON, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.RATE_IT_URL)));
			}
		}).setNegativeButton(Constants.RATEIT_DIALOG_OPTOUT_BUTTON, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// With a null editor the opt-out button only closes the dialog and stores nothing.
				if(editor != null) {
					editor.putBoolean(Constants.RATING_DO_NOT_SHOW_PREF, true);
					editor.commit();
				}
			}
		}).setNeutralButton(Constants.RATEIT_DIALOG_REMIND_BUTTON, null)
		.show();
	}

	/**
	 * Asks the launcher to pin a home-screen shortcut that opens MainActivity.
	 */
	public static void createShortCut(Context context) {
		// ShortcutInfo.Builder rejects an intent that has no action, so ACTION_MAIN is set here.
		Intent shortcutIntent = new Intent(context, MainActivity.class).setAction(Intent.ACTION_MAIN);
		ShortcutInfo shortcut = new ShortcutInfo.Builder(context, Constants.PACKAGE_NAME)
				.setShortLabel(Constants.APP_NAME)
				.setIcon(Icon.createWithResource(context, R.drawable.ic_launcher))
				.setIntent(shortcutIntent)
				.build();
		// With a null callback there is no notice of whether the user accepted the pin.
		context.getSystemService(ShortcutManager.class).requestPinShortcut(shortcut, null);
	}

	/**
	 * Deletes the files in the folder tree last changed more than numDays days ago.
	 */
	public static void clearCacheFolder(File dir, int numDays) {
		File[] children = dir.listFiles();
		// listFiles gives null when dir is not a folder or cannot be read.
		if(children == null) {
			return;
		}
		for(File child : children) {
			if(child.isDirectory()) {
				// Subfolders are searched, but the folders themselves are kept even when emptied.
				clearCacheFolder(child, numDays);
			} else if(child.lastModified() < System.currentTimeMillis() - numDays * DAY_MILLIS) {
				child.delete();
			}
		}
	}
}
