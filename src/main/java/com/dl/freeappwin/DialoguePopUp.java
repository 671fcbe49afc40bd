package com.dl.freeappwin;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Shows a message in an alert dialog; posted to the UI thread as a Runnable.
 */
public class DialoguePopUp implements Runnable {

	private Context context;
	private String msg;

	public DialoguePopUp(Context context, String msg) {
		this.context = context;
		this.msg = msg;
	}

	@Override
	public void run() {
		new AlertDialog.Builder(context).setTitle("FreeAppWin").setMessage(msg)
				.setPositiveButton("OK", null).show();
	}
}
