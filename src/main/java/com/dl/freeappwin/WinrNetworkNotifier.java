/*
 * Reacts to the relayed connectivity broadcast from WinrNetworkWatcher. When Wi-Fi or mobile data
 * is connected it calls FreeAppWin.connectToServer; otherwise it enables reload on the app and
 * shows a "Network is unreachable!" dialog through a Handler. The latest result is kept in a
 * static flag that isNetworkActive returns.
 */
package com.dl.freeappwin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

public class WinrNetworkNotifier extends BroadcastReceiver {

	/**
	 * Created on the thread that constructs the receiver, so posted dialogs run on that thread's
	 * looper.
	 */
	private Handler handle = new Handler();
	/**
	 * Static, so the flag is shared by every instance and can be read without one.
	 */
	private static boolean isNetwork;
	private FreeAppWin app;

	public WinrNetworkNotifier(FreeAppWin context) {
		app = context;
		isNetwork = isNetwork(context);

	}

	@Override
	public void onReceive(final Context con, Intent intent) {

		if (intent.getAction().equalsIgnoreCase(
				WinrNetworkWatcher.action)) {

			isNetwork = isNetwork(con);

			if (isNetwork) {
				runCallBackServer(app);
			} else {
				
				app.enableReload();
				// The new thread only posts the dialog to the handler, which then runs it on the
				// handler's own thread.
				new Thread(new Runnable() {

					@Override
					public void run() {
						
						handle.post(new DialoguePopUp(app,
								"Network is unreachable!"));
						
					}
				}).start();
				
			}
		}

	}

	private void runCallBackServer(Context context) {

		if (context instanceof FreeAppWin)
			((FreeAppWin) context).connectToServer();
		else
			throw new ClassCastException(
					"FreeAppWin or subclass of FreeAppWin can authenticate only!");
	}

	protected static boolean isNetworkActive() {

		return isNetwork;
	}

	/**
	 * Wi-Fi is checked first, and mobile is queried only when Wi-Fi is not connected; a network
	 * type the device lacks counts as disconnected.
	 */
	private boolean isNetwork(Context con) {
		boolean WIFI = false;
		boolean MOBILE = false;
		ConnectivityManager cm = (ConnectivityManager) con
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// either is null on a device without that network
		NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo.State wifi = wifiInfo == null ? null : wifiInfo.getState();

		if (wifi == NetworkInfo.State.CONNECTED)
			WIFI = true;
		else {
			NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo.State mobile = mobileInfo == null ? null : mobileInfo.getState();
			if (mobile == NetworkInfo.State.CONNECTED)
				MOBILE = true;

		}
		return WIFI || MOBILE;
	}

}
