package com.dl.freeappwin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.URLEncoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WinrWebViewTest {

	/**
	 * The WebView is Robolectric's shadow, which only records loaded URLs, so nothing is fetched
	 * from this address.
	 */
	private static final String START = "http://127.0.0.1:8080/contest/page";

	private WinrWebView page;
	private WebView web;

	@Before
	public void setUp() {
		// Cleared first, then filled with this test's reply: show 1, a banner text, badges 0 and
		// START as the url.
		persistentData.destroyPersistentData();
		persistentData.getInstance("auth", "ua", "1", "Win a free app today!", "0", START);
		page = Host.openWebView(new Intent(RuntimeEnvironment.getApplication(), WinrWebView.class).putExtra("FullView", true));
		web = Host.webView(page);
	}

	private void click(String url) {
		// Calls the page's shouldOverrideUrlLoading directly, as the WebView would when a link is
		// followed.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
	}

	private static String encode(String text) throws Exception {
		return URLEncoder.encode(text, "UTF-8");
	}

	/**
	 * Only for tests whose last step finishes the page. rep is the value the page hands back.
	 */
	private String result() {
		assertTrue(page.isFinishing());
		return shadowOf(page).getResultIntent().getStringExtra("rep");
	}

	@Test
	public void pageLoadsHidesIndicatorShowsErrorsAndHandlesBackAndReload() throws Exception {
		assertEquals(START, shadowOf(web).getLastLoadedUrl());
		// The loading indicator is taken to be the parent of the first ImageView in the tree.
		View indicator = (View) Host.find(web.getRootView(), ImageView.class).getParent();
		shadowOf(web).getWebViewClient().onPageFinished(web, START);
		assertEquals(View.INVISIBLE, indicator.getVisibility());
		// -6 is WebViewClient.ERROR_CONNECT. The description becomes the dialog text.
		shadowOf(web).getWebViewClient().onReceivedError(web, -6, "net::ERR_CONNECTION_REFUSED", START);
		assertEquals("net::ERR_CONNECTION_REFUSED", Host.dialogMessage());
		page.onBackPressed();
		// Back is passed to the page's own onBack script instead of finishing the activity.
		assertEquals("javascript:onBack()", shadowOf(web).getLastLoadedUrl());
		RoboMenu menu = new RoboMenu(page);
		page.onCreateOptionsMenu(menu);
		// The first options item reloads the WebView.
		page.onMenuItemSelected(0, menu.getItem(0));
		assertEquals(1, shadowOf(web).getReloadInvocations());
	}

	@Test
	public void exitReturnsTheLastBadge() {
		click("command://updateBadge?count=7");
		click("command://exit");
		// Exit returns the count from the last updateBadge as rep.
		assertEquals("7", result());
	}

	@Test
	public void exitWithoutBadgeReturnsMinusOne() {
		click("command://exit");
		// The seeded badges value 0 is not what exit returns: with no updateBadge, rep is -1.
		assertEquals("-1", result());
	}

	@Test
	public void bannerShowsTextExpandsFollowsRotationAndCloses() throws Exception {
		// The banner is the first TextView in the tree, and its parent is the bar.
		TextView banner = Host.find(web.getRootView(), TextView.class);
		View bar = (View) banner.getParent();
		int barHeight = bar.getLayoutParams().height;
		int height = page.getWindowManager().getDefaultDisplay().getHeight();
		assertEquals("Win a free app today!", banner.getText().toString());
		click("command://badgeText?text=" + encode("3 new prizes"));
		assertEquals("3 new prizes", banner.getText().toString());
		banner.performClick();
		// A tap toggles the bar between half the display height and its starting height. For
		// example, on an 800-pixel display the bar becomes 400.
		assertEquals(height / 2, bar.getLayoutParams().height);
		banner.performClick();
		assertEquals(barHeight, bar.getLayoutParams().height);
		Configuration landscape = new Configuration(page.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		page.onConfigurationChanged(landscape);
		// In landscape, the banner's width becomes the pre-rotation display height minus the bar
		// height. For example, 800 - 50 gives 750.
		assertEquals(height - barHeight, banner.getLayoutParams().width);
		// The bar's button closes the page, which returns -1 because no badge was updated.
		Host.find(bar, Button.class).performClick();
		assertEquals("-1", result());
	}

	@Test
	public void openUrlShowsDialogAndItsCloseLoadsCompletedUrl() throws Exception {
		// Both parameters are URL-encoded so that their own ? and = survive inside the command
		// link.
		click("command://openURL?urlToOpen=" + encode("http://127.0.0.1:8080/offer?id=1")
				+ "&completedURL=" + encode(START + "?done=1"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		View content = dialog.findViewById(android.R.id.content);
		assertEquals("http://127.0.0.1:8080/offer?id=1", shadowOf(Host.find(content, WebView.class)).getLastLoadedUrl());
		// The close button dismisses the dialog, and the page loads completedURL.
		Host.find(content, Button.class).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(START + "?done=1", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void fbLoginLoadsCompletedUrlWithToken() throws Exception {
		click("command://fbLogin?permissions=email,user_likes&fbAppId=1234&completedURL=" + encode(START + "?fb=1"));
		String loaded = shadowOf(web).getLastLoadedUrl();
		// "?fb=1&accessToken=" is 18 characters, so any longer URL carries a non-empty token.
		assertTrue(loaded, loaded.startsWith(START + "?fb=1&accessToken=") && loaded.length() > START.length() + 18);
	}

	@Test
	public void fbLoginIgnoresOtherHostAndShowsSignInError() throws Exception {
		// A completedURL on another host is ignored, so the last loaded URL stays START.
		click("command://fbLogin?permissions=email&fbAppId=1234&completedURL=" + encode("http://evil.example/x?a=1"));
		assertEquals(START, shadowOf(web).getLastLoadedUrl());
		// With history to go back to, the empty fbAppId makes sign-in fail. The page shows the
		// message and steps the WebView back once.
		shadowOf(web).setCanGoBack(true);
		click("command://fbLogin?permissions=email&fbAppId=&completedURL=" + encode(START + "?fb=1"));
		assertEquals("You must specify your application ID", Host.dialogMessage());
		assertEquals(1, shadowOf(web).getGoBackInvocations());
	}

	@Test
	public void handOffsOpenEmailSmsStoreAndBrowser() throws Exception {
		// A launch=email link becomes an ACTION_SEND intent: subject as the subject, to as a
		// one-element address array and body as the text.
		click(START + "?launch=email&subject=" + encode("Hi there") + "&to=" + encode("pal@mail.example")
				+ "&body=" + encode("Come and win"));
		Intent email = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("Hi there", email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertArrayEquals(new String[] { "pal@mail.example" }, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Come and win", email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
		click(START + "?launch=sms&to=5551234&body=" + encode("Join me"));
		Intent sms = shadowOf(page).getNextStartedActivity();
		assertEquals("sms:5551234", sms.getDataString());
		assertEquals("Join me", sms.getStringExtra("sms_body"));
		click("market://details?id=com.example.prize");
		assertEquals("market://details?id=com.example.prize", shadowOf(page).getNextStartedActivity().getDataString());
		// A later ?launch=1 link opens, in the browser, the nextURL parameter of the URL last
		// passed to redirectTo.
		page.redirectTo(START + "?step=2&nextURL=" + encode("http://127.0.0.1:8080/win?a=1"));
		click(START + "?launch=1");
		assertEquals("http://127.0.0.1:8080/win?a=1", shadowOf(page).getNextStartedActivity().getDataString());
	}

	@Test
	public void handOffsWithoutAppSaySo() throws Exception {
		// checkActivities makes startActivity throw when no activity matches, as on a device
		// without such apps. The page then shows an unavailable message for each hand-off.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		click(START + "?launch=sms&to=5551234&body=hi");
		assertEquals("SMS is unavailable.", Host.dialogMessage());
		click(START + "?launch=email&subject=Hi&to=pal%40mail.example&body=hi");
		assertEquals("Email is unavailable.", Host.dialogMessage());
		click("market://details?id=com.example.prize");
		assertEquals("Market is unavailable.", Host.dialogMessage());
	}
}
