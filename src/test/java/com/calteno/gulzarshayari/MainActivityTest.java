/*
 * Drives MainActivity under Robolectric against the local feed that FeedServer serves for the
 * whole class, from startFeed to stopFeed. Most tests open the activity through Launcher.launch,
 * which creates it and waits for the first fetch. After any click that fetches, awaitFetch must
 * run before asserting, since results land only once the background work is done and the main
 * looper is idled. The shared preferences under Constants.APP_NAME carry the saved page and the
 * rating counters into each launch, so tests seed them before opening.
 */
package com.calteno.gulzarshayari;

import static com.calteno.gulzarshayari.Launcher.awaitFetch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import com.calteno.Constants;
import com.calteno.common.Utils;
import com.calteno.model.Category;
import com.google.gson.Gson;

import feed.FeedServer;

import java.io.File;
import java.io.IOException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private static final long DAY = 24L * 60 * 60 * 1000;

	@BeforeClass
	public static void startFeed() throws IOException {
		FeedServer.start();
	}

	@AfterClass
	public static void stopFeed() {
		FeedServer.stop();
	}

	/**
	 * Same preferences file that Utils.updatePreferences reads, so values written here are what
	 * the next launch sees.
	 */
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(Constants.APP_NAME, 0);
	}

	private static MainActivity open() throws InterruptedException {
		return Launcher.launch().get();
	}

	/**
	 * Idles the main looper after the click so whatever the button's listener posts to the main
	 * thread has run before the caller asserts.
	 */
	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Scans every dialog shown so far and keeps the last match, so a title shown more than once
	 * yields its newest dialog. Gives null when no dialog has that title.
	 */
	private static AlertDialog latest(String title) {
		AlertDialog found = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && title.equals(String.valueOf(shadowOf(dialog).getTitle()))) {
				found = (AlertDialog) dialog;
			}
		}
		return found;
	}

	private static String page(MainActivity activity) {
		return activity.pageNumberBt.getText().toString();
	}

	/**
	 * Built without Launcher.launch so the loading state is seen before the fetch ends: the
	 * progress dialog shows and the reload icon runs the rotation animation, which must be gone
	 * once awaitFetch lets the fetch complete.
	 */
	@Test
	public void opensOnTheSavedPageSpinningWhileItLoads() throws Exception {
		// The seeded page, not page 1, must be the one fetched, so the asserted first post comes
		// from page 2.
		prefs().edit().putInt(Constants.LAST_PAGE_PREF, 2).commit();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
		assertTrue(activity.dialog.isShowing());
		assertEquals(activity.rotation, activity.reloadButton.getAnimation());
		awaitFetch(activity);
		assertNull(activity.reloadButton.getAnimation());
		assertEquals("Page 2 of 3", page(activity));
		assertEquals("Waqt ki ret haathon se phisalti rahi.", activity.posts.get(0).getContent());
	}

	/**
	 * With the feed's three pages: previous is hidden on page 1, both buttons show on page 2, and
	 * next hides on page 3, which holds a single post. Going back from 3 lands on 2.
	 */
	@Test
	public void pagingShowsThePageAndHidesTheEnds() throws Exception {
		MainActivity activity = open();
		assertEquals(View.VISIBLE, activity.paginationLayout.getVisibility());
		assertEquals("Page 1 of 3", page(activity));
		assertEquals(View.INVISIBLE, activity.getPreviousButton.getVisibility());
		activity.getNextButton.performClick();
		awaitFetch(activity);
		assertEquals("Page 2 of 3", page(activity));
		assertEquals(View.VISIBLE, activity.getPreviousButton.getVisibility());
		assertEquals(View.VISIBLE, activity.getNextButton.getVisibility());
		activity.getNextButton.performClick();
		awaitFetch(activity);
		assertEquals(1, activity.posts.size());
		assertEquals(View.INVISIBLE, activity.getNextButton.getVisibility());
		activity.getPreviousButton.performClick();
		awaitFetch(activity);
		assertEquals("Page 2 of 3", page(activity));
	}

	@Test
	public void paginationStaysHiddenForOnePageOfPosts() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
		// The category is swapped while the first fetch is still under way. A one-page category
		// must leave the pagination bar GONE, not just INVISIBLE, while the fetch still brings 8
		// posts.
		activity.category = new Gson().fromJson("{\"title\":\"t\",\"pages\":1,\"post_count\":8}", Category.class);
		awaitFetch(activity);
		assertEquals(8, activity.posts.size());
		assertEquals(View.GONE, activity.paginationLayout.getVisibility());
	}

	/**
	 * Toasts are reset first, so a null result means this input raised no toast. The dialog's view
	 * is the EditText that the number is typed into.
	 */
	private static String goToPage(MainActivity activity, String input) {
		ShadowToast.reset();
		shadowOf(activity).clickMenuItem(R.id.menu_gotopage);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(input);
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Traced inputs: empty gives no toast and starts no fetch; "two" and "0" are invalid; "4" is
	 * past the 3 pages; "3" is accepted and fetched. The page button must then open the same
	 * dialog.
	 */
	@Test
	public void goToPageChecksTheNumber() throws Exception {
		MainActivity activity = open();
		assertNull(goToPage(activity, ""));
		assertFalse(activity.dialog.isShowing());
		assertEquals(Constants.PAGE_NO_DIALOG_INVALID, goToPage(activity, "two"));
		assertEquals(Constants.PAGE_NO_DIALOG_INVALID, goToPage(activity, "0"));
		assertEquals(Constants.PAGE_NO_DIALOG_OOR, goToPage(activity, "4"));
		assertNull(goToPage(activity, "3"));
		awaitFetch(activity);
		assertEquals("Page 3 of 3", page(activity));
		activity.pageNumberBt.performClick();
		assertEquals(Constants.PAGE_NO_DIALOG_TITLE, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	/**
	 * posts is nulled before each reload, so a size of 8 proves that a fresh fetch ran rather than
	 * stale data being kept.
	 */
	@Test
	public void reloadFetchesAgainFromTheIconAndTheMenu() throws Exception {
		MainActivity activity = open();
		activity.posts = null;
		activity.reloadButton.performClick();
		assertEquals(8, awaitFetch(activity).posts.size());
		activity.posts = null;
		shadowOf(activity).clickMenuItem(R.id.menu_reload);
		assertEquals(8, awaitFetch(activity).posts.size());
	}

	/**
	 * Position 1 is odd, so it must carry ALT_ROW_COLOR and position 0 ROW_COLOR. Row 1's share
	 * button holds its post as the tag, and the chooser's wrapped SEND intent must carry that same
	 * text.
	 */
	@Test
	public void shareSendsTheRowsPostInAlternatingRows() throws Exception {
		MainActivity activity = open();
		View row = activity.postListAdapter.getView(1, null, activity.postListView);
		assertEquals(Constants.ALT_ROW_COLOR, ((ColorDrawable) row.getBackground()).getColor());
		assertEquals(Constants.ROW_COLOR, ((ColorDrawable) activity.postListAdapter
				.getView(0, null, activity.postListView).getBackground()).getColor());
		row.findViewById(R.id.shareButton).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Gulzar", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(activity.posts.get(1).getContent(), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	/**
	 * No thanks from the menu must leave RATING_DO_NOT_SHOW_PREF unset, since showRateDialog
	 * stores it only when given an editor. Rate must open RATE_IT_URL.
	 */
	@Test
	public void rateItFromTheMenuOpensTheStore() throws Exception {
		MainActivity activity = open();
		shadowOf(activity).clickMenuItem(R.id.menu_rateit);
		click(latest(Constants.RATEIT_DIALOG_TITLE), AlertDialog.BUTTON_NEGATIVE);
		assertFalse(prefs().contains(Constants.RATING_DO_NOT_SHOW_PREF));
		shadowOf(activity).clickMenuItem(R.id.menu_rateit);
		click(latest(Constants.RATEIT_DIALOG_TITLE), AlertDialog.BUTTON_POSITIVE);
		assertEquals(Uri.parse(Constants.RATE_IT_URL), shadowOf(activity).getNextStartedActivity().getData());
	}

	/**
	 * Trace: seeded count 6 becomes 7 with the first-launch date set to now, so no prompt.
	 * Backdated 4 days with count 5, the next launch makes 6 and still no prompt, and the one
	 * after makes 7 and prompts. Opting out makes later launches return before counting, so the
	 * count stays 7.
	 */
	@Test
	public void ratePromptWaitsForLaunchesAndDaysUntilOptedOut() throws Exception {
		long fourDaysAgo = System.currentTimeMillis() - 4 * DAY;
		prefs().edit().putLong(Constants.RATING_LAUNCH_COUNT_PREF, 6).commit();
		open();
		assertNull(latest(Constants.RATEIT_DIALOG_TITLE));
		assertTrue(prefs().getLong(Constants.RATING_DATE_FIRST_LAUNCH_PREF, 0) > fourDaysAgo);
		prefs().edit().putLong(Constants.RATING_DATE_FIRST_LAUNCH_PREF, fourDaysAgo)
				.putLong(Constants.RATING_LAUNCH_COUNT_PREF, 5).commit();
		open();
		assertNull(latest(Constants.RATEIT_DIALOG_TITLE));
		open();
		click(latest(Constants.RATEIT_DIALOG_TITLE), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(prefs().getBoolean(Constants.RATING_DO_NOT_SHOW_PREF, false));
		open();
		assertEquals(7, prefs().getLong(Constants.RATING_LAUNCH_COUNT_PREF, 0));
	}

	/**
	 * The pin request made by createShortCut is read back through getPinnedShortcuts. It must be
	 * labelled with the app name and open MainActivity.
	 */
	@Test
	public void shortcutFromTheMenuOpensTheApp() throws Exception {
		MainActivity activity = open();
		shadowOf(activity).clickMenuItem(R.id.menu_shortcut);
		ShortcutInfo shortcut = activity.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0);
		assertEquals(Constants.APP_NAME, shortcut.getShortLabel());
		assertEquals(MainActivity.class.getName(), shortcut.getIntent().getComponent().getClassName());
	}

	/**
	 * With no active network, setupActivity runs the whole lifecycle. No progress dialog shows,
	 * the no-connection dialog's positive button opens wireless settings, and with nothing loaded
	 * page 2 is out of range. A DISCONNECTED NetworkInfo must count as offline too, since isOnline
	 * checks isConnected and not only null.
	 */
	@Test
	public void offlineAsksForTheNetworkAndFetchesNothing() {
		ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		assertFalse(activity.dialog.isShowing());
		click(latest(Constants.NO_CONNECTION_DIALOG_TITLE), AlertDialog.BUTTON_POSITIVE);
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
		assertEquals(Constants.PAGE_NO_DIALOG_OOR, goToPage(activity, "2"));
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		assertFalse(Utils.isOnline(activity));
	}

	/**
	 * The feed is stopped only around the first launch and restarted in finally so later tests
	 * still have it. The failed fetch leaves posts empty, and the error dialog's positive button
	 * retries and now gets 8 posts.
	 */
	@Test
	public void feedDownShowsTheErrorAndRetryFetchesAgain() throws Exception {
		FeedServer.stop();
		MainActivity activity;
		try {
			activity = open();
		} finally {
			FeedServer.start();
		}
		assertTrue(activity.posts.isEmpty());
		click(latest(Constants.ERROR_FETCH_DIALOG_TITLE), AlertDialog.BUTTON_POSITIVE);
		assertEquals(8, awaitFetch(activity).posts.size());
	}

	/**
	 * Page 9 is past the feed's last page, so the fetch gets no posts and the error dialog
	 * appears. Its negative button, and cancelling the progress dialog during a reload, must each
	 * toast CANCEL_FETCH_DIALOG; the reset in between proves the second toast is new.
	 */
	@Test
	public void emptyPageShowsTheErrorAndAbortOrCancelTellsTheUser() throws Exception {
		prefs().edit().putInt(Constants.LAST_PAGE_PREF, 9).commit();
		MainActivity activity = open();
		click(latest(Constants.ERROR_FETCH_DIALOG_TITLE), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(Constants.CANCEL_FETCH_DIALOG, ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		activity.reloadButton.performClick();
		activity.dialog.cancel();
		awaitFetch(activity);
		assertEquals(Constants.CANCEL_FETCH_DIALOG, ShadowToast.getTextOfLatestToast());
	}

	/**
	 * pageNo is set directly in place of paging. destroy must save that page and clear cache files
	 * older than the age limit, recursing into subfolders: the 8-day-old file under http goes and
	 * the new one stays.
	 */
	@Test
	public void leavingStoresThePageAndClearsOldCacheFiles() throws Exception {
		ActivityController<MainActivity> controller = Launcher.launch();
		MainActivity activity = controller.get();
		activity.pageNo = 2;
		File old = new File(activity.getCacheDir(), "http/old");
		old.getParentFile().mkdirs();
		old.createNewFile();
		old.setLastModified(System.currentTimeMillis() - 8 * DAY);
		File fresh = new File(activity.getCacheDir(), "fresh");
		fresh.createNewFile();
		controller.destroy();
		assertEquals(2, prefs().getInt(Constants.LAST_PAGE_PREF, 1));
		assertFalse(old.exists());
		assertTrue(fresh.exists());
	}

	/**
	 * awaitBackground lets the first fetch's network work finish without idling the main looper,
	 * so its result is still pending when the server stops and the activity is recreated. The new
	 * activity must get those 8 posts from the pending fetch, not from the stopped server, and a
	 * second recreate must keep them.
	 */
	@Test
	public void rotationHandsTheFetchToTheNewActivity() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
		Launcher.awaitBackground();
		FeedServer.stop();
		try {
			controller.recreate();
			assertEquals(8, awaitFetch(controller.get()).posts.size());
			controller.recreate();
			assertEquals(8, controller.get().posts.size());
		} finally {
			FeedServer.start();
		}
	}
}
