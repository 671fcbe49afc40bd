/*
 * Runs the launcher screen. onCreate wires Reload, registers for the network-change broadcast,
 * asks GCMRegistrar to register and shows any pending push message, then either connects or lets
 * the notifier report the lost network. connectToServer spins an indicator and sends the signed
 * JSON from Initialize on a background thread. Back on the UI thread, it either stores the reply
 * in the static replyData and starts WinrWebView for a result, or shows the error and Reload. Any
 * result from WinrWebView ends this activity.
 */
package com.dl.freeappwin;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;

import com.google.android.gcm.GCMRegistrar;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * Launcher activity: authenticates the device with the contest server and opens the contest page.
 */
public class FreeAppWin extends Activity {

	public static String _appKey = "YOUR_APP_KEY";
	public static String _secretKey = "WU3ZWw0LFUMGOXMkP4XT";		// Base64 (URL-safe) of the secret key
	public static volatile persistentData replyData;				// reply of the auth request

	private WinrNetworkNotifier notifier;
	private ImageView rotate;
	private Button reload;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_free_app_win);
		rotate = (ImageView) findViewById(R.id.rotate);
		reload = (Button) findViewById(R.id.reload);
		reload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reload.setVisibility(View.GONE);
				connectToServer();
			}
		});
		notifier = new WinrNetworkNotifier(this);
		registerReceiver(notifier, new IntentFilter(WinrNetworkWatcher.action));
		GCMRegistrar.register(this, Utils.GCMSenderId);
		// The flag is cleared before the dialog is shown, so a later onCreate does not show the
		// same message again.
		if (Utils.notificationReceived) {
			Utils.notificationReceived = false;
			new DialoguePopUp(this, Utils.notiMsg).run();
		}
		if (WinrNetworkNotifier.isNetworkActive()) {
			connectToServer();
		} else {
			notifier.onReceive(this, new Intent(WinrNetworkWatcher.action));	// shows Reload and why
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(notifier);
		super.onDestroy();
	}

	/**
	 * Sends the signed auth request; its reply becomes replyData and opens the contest page.
	 */
	protected void connectToServer() {
		// The pivot is the view's own centre, at half its width and height. It turns once every
		// 800 ms and repeats until enableReload clears the animation.
		RotateAnimation anim = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
		anim.setInterpolator(new LinearInterpolator());
		anim.setDuration(800);
		anim.setRepeatCount(Animation.INFINITE);
		rotate.setVisibility(View.VISIBLE);
		rotate.startAnimation(anim);
		// The JSON is built and URL-encoded on the UI thread. The signature below covers "_json="
		// plus exactly this encoded text, which is also what goes into the query.
		final String json = GCMIntentService.encodeURL(Initialize.getInstance(this, _appKey).toString().trim()).trim();
		new AsyncTask<Void, Void, Object>() {
			@Override
			protected Object doInBackground(Void... params) {
				try {
					String signature = GCMIntentService.hash_hmac("_json=" + json, _secretKey).trim();
					HttpGet get = new HttpGet(Utils.serverUrl + "?_json=" + json + "&signature=" + signature);
					// BasicResponseHandler throws for any status of 300 or more, so a refused
					// request lands in the catch below.
					JSONObject rep = new JSONObject(new DefaultHttpClient().execute(get, new BasicResponseHandler()));
					// action, ua and url are required, since getString throws JSONException when
					// they are missing. show, bannerText and badges fall back to empty strings.
					return persistentData.getInstance(rep.getString("action"), rep.getString("ua"), rep.optString("show"),
							rep.optString("bannerText"), rep.optString("badges"), rep.getString("url"));
				} catch (Exception e) {
					// Returning the exception instead of throwing lets onPostExecute, on the UI
					// thread, tell failure from success by type.
					return e;
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				// FullView is true only when show is exactly "1".
				if (result instanceof persistentData) {
					replyData = (persistentData) result;
					Intent web = new Intent(FreeAppWin.this, WinrWebView.class);
					web.putExtra("FullView", "1".equals(replyData.get_show()));
					// Request code 0. Whatever WinrWebView returns, onActivityResult finishes this
					// activity.
					startActivityForResult(web, 0);
				} else {
					enableReload();
					new DialoguePopUp(FreeAppWin.this, result.toString()).run();
				}
			}
		}.execute();
	}

	/**
	 * Stops the spinner and offers Reload. Its click hides the button again and calls
	 * connectToServer.
	 */
	protected void enableReload() {
		rotate.clearAnimation();
		rotate.setVisibility(View.GONE);
		reload.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		finish();
	}
}
