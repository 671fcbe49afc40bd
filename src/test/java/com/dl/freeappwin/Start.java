/*
 * A runnable demo rather than an assertion test. It starts a ContestServer, launches FreeAppWin,
 * runs the registration the app asked for and opens the page the app would open. It prints the
 * auth reply, the URL that WinrWebView loads and the registration the server stored.
 */
package com.dl.freeappwin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import contest.ContestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (mvn -B -q test -Dtest=Start): runs FreeAppWin under Robolectric against the contest stand-in
 * on loopback, starting what the app asks to start, and prints what happened.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		// No Host.Server rule is used here, so the server is stopped explicitly at the end.
		ContestServer server = Host.startServer();
		System.out.println("contest server: " + Utils.serverUrl);
		Robolectric.buildActivity(FreeAppWin.class).setup();
		// Runs the REGISTRATION intent recorded during onCreate, so that the registration reaches
		// the server.
		Host.startService(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		Intent web = Host.nextStartedActivity();
		persistentData reply = FreeAppWin.replyData;
		System.out.println("reply: action=" + reply.get_action() + " ua=" + reply.get_ua() + " show=" + reply.get_show()
				+ " bannerText=" + reply.get_bannerText() + " badges=" + reply.get_badges() + " url=" + reply.get_url());
		WinrWebView page = Host.openWebView(web);
		System.out.println("WinrWebView loads " + shadowOf(Host.webView(page)).getLastLoadedUrl()
				+ (web.getBooleanExtra("FullView", false) ? " in FullView" : ""));
		// The registration arrives after the page has opened, so the demo polls for it before
		// printing.
		Host.idleUntil(() -> !server.registrations.isEmpty());
		System.out.println("registration recorded by the contest server: " + server.registrations);
		server.stop();
	}
}
