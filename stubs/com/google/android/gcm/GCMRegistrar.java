/*
 * Stand-in for the GCM client library's GCMRegistrar and for the push service behind it (not served
 * by any registry here): register makes a registration id and hands it to the app's GCMIntentService.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public final class GCMRegistrar {

	private GCMRegistrar() {
	}

	public static void register(Context context, String... senderIds) {
		Intent intent = new Intent(GCMBaseIntentService.REGISTRATION);
		intent.setClassName(context.getPackageName(), context.getPackageName() + ".GCMIntentService");
		if (senderIds.length == 0) {
			intent.putExtra("error", "INVALID_SENDER");
		} else {
			intent.putExtra("registration_id", "APA91" + UUID.randomUUID().toString().replace("-", ""));
		}
		context.startService(intent);
	}
}
