/*
 * Robolectric tests of FreeAppWin against a loopback ContestServer that the Host.Server rule
 * starts afresh for each test. They cover a full start that checks the signed auth request and the
 * hand-off to WinrWebView, a network loss followed by its return, and a request that the server
 * refuses because the app signs with a different key.
 */
package com.dl.freeappwin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class FreeAppWinTest {

	@Rule
	public final Host.Server server = new Host.Server();

	@Test
	public void startSendsSignedAuthAndOpensContestPage() throws Exception {
		// setup() runs onCreate through onResume. With the network up, connectToServer starts at
		// once, so the spinner's animation is already set.
		FreeAppWin app = Robolectric.buildActivity(FreeAppWin.class).setup().get();
		assertNotNull(app.findViewById(R.id.rotate).getAnimation());
		// Waits, idling the main looper, until onPostExecute has started WinrWebView. By then the
		// server has recorded the request.
		Intent web = Host.nextStartedActivity();
		JSONObject auth = server.contest.received.get(0);
		assertEquals("auth", auth.getString("action"));
		assertEquals(FreeAppWin._appKey, auth.getString("appKey"));
		assertTrue(auth.has("oudid") && auth.has("audid") && auth.has("mac"));
		assertEquals("no ANDROID_ID nor IMEI here", auth.getString("mac"), auth.getString("deviceId"));
		List<String> own = new ArrayList<String>();
		// The reported ip must be one of this machine's own addresses, gathered here from every
		// network interface.
		for (NetworkInterface nic : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			for (InetAddress address : Collections.list(nic.getInetAddresses())) {
				own.add(address.getHostAddress());
			}
		}
		assertTrue(auth.getString("ip"), own.contains(auth.getString("ip")));
		assertTrue(web.getBooleanExtra("FullView", false));
		// Robolectric only records the start, so the test builds WinrWebView from the recorded
		// intent.
		WinrWebView page = Host.openWebView(web);
		assertEquals(server.contest.url("page"), shadowOf(Host.webView(page)).getLastLoadedUrl());
		page.finish();
		// Delivers the page's result as Android would, and onActivityResult then finishes
		// FreeAppWin.
		shadowOf(app).receiveResult(web, Activity.RESULT_OK, shadowOf(page).getResultIntent());
		assertTrue(app.isFinishing());
	}

	@Test
	public void networkLossShowsReloadAndItsReturnConnects() throws Exception {
		FreeAppWin app = Robolectric.buildActivity(FreeAppWin.class).setup().get();
		// Takes the start from the first connection, so the last assertion can only see the one
		// made after reconnecting.
		Host.nextStartedActivity();
		// Losing wifi makes the notifier show the unreachable message and Reload.
		network(NetworkInfo.State.DISCONNECTED);
		assertEquals("Network is unreachable!", Host.dialogMessage());
		assertEquals(View.VISIBLE, app.findViewById(R.id.reload).getVisibility());
		// Reconnecting starts connectToServer again without any click on Reload.
		network(NetworkInfo.State.CONNECTED);
		assertEquals(WinrWebView.class.getName(), Host.nextStartedActivity().getComponent().getClassName());
	}

	/** Wifi goes to the given state on a tablet that has no mobile radio. */
	private void network(NetworkInfo.State wifi) {
		Application application = RuntimeEnvironment.getApplication();
		ConnectivityManager manager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, wifi));
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		// The broadcast goes to the registered receivers once the main looper runs, so the test
		// idles it before checking the screen.
		application.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void refusedRequestShowsWhyAndReloadConnectsAgain() throws Exception {
		String secret = FreeAppWin._secretKey;
		// A different key yields a signature that the server rejects with 403. _secretKey is
		// static, so the finally block restores it for later tests in the same JVM.
		FreeAppWin._secretKey = "b3TlEEHkv3TkqpF1";
		try {
			FreeAppWin app = Robolectric.buildActivity(FreeAppWin.class).setup().get();
			assertTrue(Host.dialogMessage(), Host.dialogMessage().contains("403"));
			View reload = app.findViewById(R.id.reload);
			assertEquals(View.VISIBLE, reload.getVisibility());
			// Restored before the click, so the retry is signed with the right key.
			FreeAppWin._secretKey = secret;
			reload.performClick();
			// Reload is hidden at once, before any reply arrives.
			assertEquals(View.GONE, reload.getVisibility());
			assertEquals(WinrWebView.class.getName(), Host.nextStartedActivity().getComponent().getClassName());
		} finally {
			FreeAppWin._secretKey = secret;
		}
	}
}
