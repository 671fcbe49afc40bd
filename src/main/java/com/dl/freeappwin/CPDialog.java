/*
 * Builds an untitled dialog from a command link. It cuts the two parameters out of the link and
 * URL-decodes them, then loads the first in a WebView and lays a close button over the page's
 * top-right corner. The button's click hands the second parameter back to the activity that
 * created the dialog.
 */
package com.dl.freeappwin;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

import java.net.URLDecoder;

/**
 * Dialog showing urlToOpen of a command://openURL?urlToOpen=...&completedURL=... link;
 * closing it loads completedURL in the WinrWebView that opened it.
 */
public class CPDialog extends Dialog {

	public CPDialog(final Context context, String url) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		final String completedURL = URLDecoder.decode(url.substring(url.lastIndexOf("&completedURL=") + 14));
		String urlToOpen = URLDecoder.decode(url.substring(url.indexOf("urlToOpen=") + 10, url.lastIndexOf("&completedURL=")));
		FrameLayout frame = new FrameLayout(context);
		WebView web = new WebView(context);
		web.loadUrl(urlToOpen);
		frame.addView(web);
		Button close = new Button(context);
		close.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.__close__));
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				((WinrWebView) context).redirectTo(completedURL);
			}
		});
		frame.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP));
		setContentView(frame);
	}
}
