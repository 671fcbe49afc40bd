/*
 * Relays every broadcast it receives as a new broadcast with a custom action, which
 * WinrNetworkNotifier listens for.
 */
package com.dl.freeappwin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class WinrNetworkWatcher extends BroadcastReceiver {

	/**
	 * WinrNetworkNotifier compares incoming actions against this value, ignoring case.
	 */
	static final String action = "com.dl.am.NetWorkConnector";

	@Override
	public void onReceive(Context context, Intent intent) {

		Intent connectorIntent = new Intent();
		connectorIntent.setAction(action);
		context.sendBroadcast(connectorIntent);
		
	}

}
