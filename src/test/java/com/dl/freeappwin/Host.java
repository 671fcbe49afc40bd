package com.dl.freeappwin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import contest.ContestServer;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Plays Android's part under Robolectric: starts the contest stand-in, starts what the app asks to start
 * and waits for the app's work on other threads.
 */
class Host {

	static ContestServer startServer() throws IOException {
		persistentData.destroyPersistentData();
		FreeAppWin.replyData = null;
		ContestServer server = new ContestServer(0, FreeAppWin._appKey, FreeAppWin._secretKey);
		Utils.serverUrl = server.url("service");
		return server;
	}

	/** The contest stand-in for one test, with the app pointed at it. */
	static class Server extends ExternalResource {
		ContestServer contest;

		@Override
		protected void before() throws IOException {
			contest = startServer();
		}

		@Override
		protected void after() {
			contest.stop();
		}
	}

	static void idleUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}

	/** The next activity that the app started, as Android hands it on. */
	static Intent nextStartedActivity() throws InterruptedException {
		idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static WinrWebView openWebView(Intent intent) {
		return Robolectric.buildActivity(WinrWebView.class, intent).setup().get();
	}

	/** Starts GCMIntentService with an intent, as Android does when the push stand-in or service sends one. */
	static void startService(Intent intent) {
		Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
	}

	static WebView webView(Activity activity) {
		return find(activity.findViewById(android.R.id.content), WebView.class);
	}

	static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static String dialogMessage() throws InterruptedException {
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}
}
