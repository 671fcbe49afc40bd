/*
 * Stand-in for the Facebook Android SDK's Facebook sign-in (a sign-in service, not rebuilt here):
 * authorize grants at once a token made from the app id and the permissions asked for.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

public class Facebook {

	public static final int FORCE_DIALOG_AUTH = -1;

	private final String appId;
	private String accessToken;

	public Facebook(String appId) {
		this.appId = appId;
	}

	public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
		if (appId == null || appId.length() == 0) {
			listener.onFacebookError(new FacebookError("You must specify your application ID"));
			return;
		}
		accessToken = Base64.encodeToString((appId + "|" + String.join(",", permissions) + "|"
				+ System.currentTimeMillis()).getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		listener.onComplete(values);
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}
}
