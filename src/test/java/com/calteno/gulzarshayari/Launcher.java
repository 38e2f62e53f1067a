package com.calteno.gulzarshayari;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.widget.TextView;

import feed.FeedServer;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app in its host here: Robolectric creates MainActivity while the feed stand-in runs,
 * and this prints what the screen then shows. The README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void start() throws Exception {
		FeedServer.start();
		try {
			// launch() has already run onCreate and the first fetch. The remaining steps bring the
			// activity to visible before printing.
			MainActivity activity = launch().start().postCreate(null).resume().visible().get();
			System.out.println(activity.getTitle());
			System.out.println(activity.pageNumberBt.getText());
			for (int i = 0; i < activity.postListAdapter.getCount(); i++) {
				TextView row = activity.postListAdapter.getView(i, null, activity.postListView)
						.findViewById(R.id.postContent);
				System.out.println(row.getText());
			}
		} finally {
			// Frees port 80 even when launching throws.
			FeedServer.stop();
		}
	}

	/** Creates MainActivity and waits for its first fetch, which the tests drive from there. */
	static ActivityController<MainActivity> launch() throws InterruptedException {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
		awaitFetch(controller.get());
		return controller;
	}

	/** Waits for the fetches under way, then runs what they left on the main looper. */
	static MainActivity awaitFetch(MainActivity activity) throws InterruptedException {
		awaitBackground();
		// Runs the results that the fetches posted back to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Waits for the fetches' background work alone. */
	static void awaitBackground() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs tasks one after another, so this one counts down only after the
		// fetches queued before it have finished.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		// Gives up after 10 s without checking whether the count reached zero.
		done.await(10, TimeUnit.SECONDS);
	}
}
