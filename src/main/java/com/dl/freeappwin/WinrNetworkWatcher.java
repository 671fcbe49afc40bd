package com.dl.freeappwin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class WinrNetworkWatcher extends BroadcastReceiver {

	private final String tag = "com.dl.am.NetWorkConnector";

	@Override
	public void onReceive(Context context, Intent intent) {

		Intent ak = new Intent();
		ak.setAction(tag);
		context.sendBroadcast(ak);
		
	}

}
