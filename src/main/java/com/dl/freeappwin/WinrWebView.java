package com.dl.freeappwin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.net.URLDecoder;

public class WinrWebView extends Activity {

	private WebView view;					// view for web page.
	private LinearLayout parent;
	private TextView bannerView;				
	private Button crossBtn;
	private FrameLayout barFrame;
	private String fbUrl,token;			// variable for store url.
	private LinearLayout cp_banner;
	private Facebook fb;					// facebook object. 
	/**
	 * statusBarHeight is set in getLayoutView from screen density and serves as both the banner
	 * height and the close button's side; _width and _height are screen sizes read once at
	 * creation.
	 */
	private int statusBarHeight,_width;
	/**
	 * True while the banner is expanded; each banner tap flips it.
	 */
	private boolean isSwipe = false;
	private int _height;
	/**
	 * Holds the value from the last updateBadge command; stays "-1" if none arrives, and finish()
	 * returns it.
	 */
	private String rep = "-1";
	/**
	 * Becomes true once a Facebook login completes, after which further fbLogin commands are
	 * ignored.
	 */
	private boolean isFB = false;
	@Override
	protected void onCreate(Bundle savedInstanceState){
		// Window features must be requested before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);							// call to super
		// parent must exist before getLayoutView fills and returns it; that call also creates view
		// and barFrame, so the WebView setup below depends on it running first.
		parent = new LinearLayout(this);
		setContentView(getLayoutView());					// setting view
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		_height = getWindowManager().getDefaultDisplay().getHeight();
		
		WebChromeClient chromeClient = new WebChromeClient(){
			@Override
			public void onReachedMaxAppCacheSize(long requiredStorage, long quota,WebStorage.QuotaUpdater quotaUpdater) {
				// Each time the page's app cache outgrows its quota, the quota becomes twice the
				// required size, e.g. a 5 MB request yields a 10 MB quota.
				quotaUpdater.updateQuota(requiredStorage * 2);
			}
		};
		
		WebViewClient client = new WebViewClient(){
			
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true tells the WebView the app handled the URL, so every matched
				// branch stops the navigation; only the final else defers to the default
				// behaviour.
				boolean  isOverrideUrl = true;
				showLogs("override "+ view.getUrl());
				showLogs("overrideUrl "+ url);
			
				// The tests use contains and run in order, so a "command:" URL is handled here
				// even if it also contains text such as "launch=email".
				if(url.contains("command:")){
					if(url.contains("command://exit")){											// if URL is command:exit 
					  finishMe();																	// call finish me
					}else if(url.contains("fbLogin") && !isFB){									// if url is fbLogin then, getting parameters and store in the string array
						String[] paramList = getFBParameter(url);									
						String[] perm = paramList[0].split(",");
						fbAuthentication(perm,paramList[2], paramList[1]);							// call fbAuthentication
					}else if(url.contains("updateBadge")){
						rep = url.substring(url.lastIndexOf('=')+1);
						showLogs("udpateSet");
					}else if(url.contains("badgeText") && bannerView != null){
						// The text after "text=" (5 characters skipped) is URL-decoded before
						// display, e.g. "text=Hi%20there" shows "Hi there".
						bannerView.setText(URLDecoder.decode(url.substring(url.lastIndexOf("text=") + 5)));
					}else if(url.contains("openURL?urlToOpen")){									// if URL contains urlToOpen then show it in a dialog
						urlToOpen(url);
					}
				}else if(url.contains("launch=email")){										// if find email command then open email client
					sendEmail(url);
				}else if(url.contains("launch=sms&to")){										// if find sms command then open sms client
					sendSms(url);
				}else if(url.contains("market://")){
					Intent browserIntent = new Intent(Intent.ACTION_VIEW); 									// create intent object
					browserIntent.setData(Uri.parse(url)); 																	// set data parsing url
					try{
						startActivity(browserIntent);											// start activity for call
					}catch(ActivityNotFoundException ex){
						popUpDialogue("Market is unavailable.").show();
					}
				}else if(url.contains("launch=1")){											// if launch=1 then browser is open by device
					// The target comes from the current page's URL rather than the clicked one:
					// everything after "&nextURL=" (9 characters), URL-decoded.
					String redirectUrl = URLDecoder.decode(view.getUrl().substring(view.getUrl().indexOf("&nextURL=") + 9));		// get redirect url
					showLogs("launch=1  "+redirectUrl);
					Intent browserIntent = new Intent(Intent.ACTION_VIEW); 									// create intent object
					browserIntent.setData(Uri.parse(redirectUrl)); 																	// set data parsing url
					startActivity(browserIntent);												// start activity for call
				}else{
					isOverrideUrl = super.shouldOverrideUrlLoading(view, url);		
				}
				return isOverrideUrl;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				// Hides the spinner overlay when a page finishes; nothing here makes it visible
				// again, so it appears only for the first load.
				barFrame.setVisibility(View.INVISIBLE);
				barFrame.getChildAt(0).clearAnimation();
			}
			 @Override
			public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
				 super.onReceivedError(view, errorCode, description, failingUrl);
				 // The WebView's error description is shown to the user in a dialog.
				 popUpDialogue(description).show();
			 }
		};
		//setting client for webview
		view.setWebChromeClient(chromeClient);
		view.setWebViewClient(client);
		WebSettings webSet =view.getSettings();
		// JavaScript is needed because the page issues command URLs and onBackPressed calls its
		// onBack() function.
		webSet.setJavaScriptEnabled(true);
		view.requestFocus(View.FOCUS_DOWN);
		// getURL throws NullPointerException unless persistentData was first created through its
		// six-argument getInstance.
		String url = getURL();							// getting url from persistanse data 
		showLogs(url+" Strating URL");
		view.loadUrl(url);										// loading content in webview.
	}

	
	/**
	 * Expects "&to=" before "&body="; the number is the raw text between them and the body is
	 * everything after "&body=", decoded, e.g. "&to=555&body=Hi%21" gives "555" and "Hi!".
	 */
	private void sendSms(String urlText) {
		String smsNo = urlText.substring(urlText.indexOf("&to=") + 4 , urlText.indexOf("&body="));
		String smsBody = URLDecoder.decode(urlText.substring(urlText.indexOf("&body=") + 6));
		Intent sendIntent = new Intent(Intent.ACTION_VIEW);
		sendIntent.setData(Uri.parse("sms:" + smsNo));
		sendIntent.putExtra("sms_body", smsBody); 
		try{
			startActivity(sendIntent);
		}catch(ActivityNotFoundException ex){
			popUpDialogue("SMS is unavailable.").show();
		}
	}
	/**
	 * This method is use for open email client.
	 * @param urlText : url containing the email command.
	 */
	private void sendEmail(String urlText){
		// Expects the order "&subject=", "&to=", "&body="; each slice runs to the next marker and
		// is URL-decoded, with the body last and reaching the end of the URL.
		String subject = URLDecoder.decode(urlText.substring(urlText.indexOf("&subject=") + 9 , urlText.indexOf("&to=")));
		String emailID = URLDecoder.decode(urlText.substring(urlText.indexOf("&to=") + 4 , urlText.indexOf("&body=")));
		String body = URLDecoder.decode(urlText.substring(urlText.indexOf("&body=") + 6));
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("text/html");
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { emailID });
		emailIntent.putExtra(Intent.EXTRA_SUBJECT,subject);
		// The body is parsed as HTML into styled text, so "%3Cb%3EHi%3C%2Fb%3E" decodes to
		// "<b>Hi</b>" and arrives as bold "Hi".
		emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));
		try{
			startActivity(emailIntent);
		}catch(ActivityNotFoundException ex){
			popUpDialogue("Email is unavailable.").show();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	
	/**
	 *  This method is use for dialog box View.
	 * @param url : url from command.
	 */
	private void urlToOpen(String url) {
		 new CPDialog(this,url).show();
	}
	/**
	 * Loads the given URL in this activity's WebView.
	 */
	protected void redirectTo(String url) {
		view.loadUrl(url);
	}

	@Override
	public void finish() {
		// Every exit path, including the close button and the exit command, goes through here and
		// returns rep under "rep" with RESULT_OK.
		Intent rint = new Intent();
		rint.putExtra("rep", rep);
		setResult(RESULT_OK, rint);
		super.finish();
	}
	
	
	/**
	 *  This method is use for  Authentication with Facebook SDK.
	 * @param perm : is permission.
	 * @param completedUrl : completed url.
	 */
	private void fbAuthentication(String[] perm, String completedUrl, String appid){
		// Login starts only when the decoded completed URL has the same host as the starting URL;
		// otherwise it logs and returns before any Facebook object is made.
		if(!isSameHost(URLDecoder.decode(completedUrl), getURL())){
			showLogs("completedURL host differs from starting URL host");
			return;
		}
		fb = new Facebook(appid);
		
			// The result arrives through this listener; the error and cancel paths step the
			// WebView back one page.
			fb.authorize(this, perm, Facebook.FORCE_DIALOG_AUTH, new Facebook.DialogListener() {
				@Override
				public void onFacebookError(FacebookError e) {
					popUpDialogue(e.getMessage()).show();
					view.goBack();
				}
				@Override
				public void onError(DialogError e) {
					popUpDialogue(e.getMessage()).show();
					view.goBack();
				}
				@Override
				public void onComplete(Bundle values) {
					showLogs(fb.getAccessToken() + " tooken");
					token = fb.getAccessToken();
					String fullUrl = URLDecoder.decode(completedUrl);
					fullUrl = fullUrl+"&"+"accessToken="+token;
					fbUrl = fullUrl;
					isFB =true;
					showLogs(fbUrl);
					view.loadUrl(fbUrl);
				}
				@Override
				public void onCancel() {
					view.goBack();
				}
			});
		
		
		
	}

	
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Matched by title text, so this pairs with the "Reload" item added in
		// onCreateOptionsMenu.
		if(item.getTitle().toString().trim().equals("Reload")){
			view.reload();
		}
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("Reload");
		return super.onCreateOptionsMenu(menu);
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Hands each activity result to the Facebook object from fbAuthentication so its authorize
		// flow can complete and reach the listener.
		fb.authorizeCallback(requestCode, resultCode, data);
	}

	
	
	
	
	/**
	 * Splits an fbLogin command url into permissions, app id, completed url and action.
	 * @param url : fbLogin command url.
	 * @return array of permissions, app id, completed url and action.
	 */
	private String[] getFBParameter(String url){
		// Reads the query after '?' in a fixed order: permissions, fbAppId, completedURL, then
		// optional extras; the offsets 12, 8 and 13 skip each name and its '='. For example
		// "?permissions=email,user_likes&fbAppId=123&completedURL=x" gives
		// {"email,user_likes","123","x",""}.
		String perm;
		String fbappid;
		String tempUrl = url;
		String comUrl ;
		tempUrl = tempUrl.substring(tempUrl.indexOf('?')+1);
		perm = tempUrl.substring(tempUrl.indexOf("permissions")+12,tempUrl.indexOf('&'));
		tempUrl = tempUrl.substring(tempUrl.indexOf('&')+1);
		fbappid = tempUrl.substring(tempUrl.indexOf("fbAppId") +8 , tempUrl.indexOf('&'));
		tempUrl = tempUrl.substring(tempUrl.indexOf('&')+1);
		String act = "";
		if(tempUrl.contains("&")){
			comUrl = tempUrl.substring(tempUrl.indexOf("completedURL")+13,tempUrl.indexOf('&'));
			tempUrl = tempUrl.substring(tempUrl.indexOf('&')+1);
			// With "&completedURL=x&action=go", the remainder "action=go" has no '&', so
			// lastIndexOf gives -1 and act becomes the whole "action=go", name included.
			act = tempUrl.substring(tempUrl.lastIndexOf('&')+1);
		}else{
			comUrl = tempUrl.substring(tempUrl.indexOf("completedURL")+13);
		}
		String[] paramList = {perm,fbappid,comUrl,act};
		return paramList;
	}



	/**
	 * This method will Returns the layout of webview 
	 * @return webVIew's layout
	 */
	@SuppressWarnings("deprecation")
	private View getLayoutView(){
		_width = getResources().getDisplayMetrics().widthPixels;
		boolean fullView = getIntent().getBooleanExtra("FullView", false);
		float density = getResources().getDisplayMetrics().density;
		// Exact float comparisons pick 18, 24 or 36 pixels for densities 0.75, 1.0 and 1.5; any
		// other density, such as 2.0 or 1.3, gets 48.
		if(density == 0.75f){
			statusBarHeight  = 18;
		}else if(density == 1.0f){
			statusBarHeight  = 24;
		}else if(density== 1.5f){
			statusBarHeight  = 36;
		}else{
			statusBarHeight  = 48;
		}
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		parent.setLayoutParams(lp);
		parent.setOrientation(LinearLayout.VERTICAL);
		if(fullView){
			cp_banner = new LinearLayout(this);
			LayoutParams cp_bannerParams = new LayoutParams(LayoutParams.FILL_PARENT, statusBarHeight);
			cp_banner.setLayoutParams(cp_bannerParams);
			bannerView = new TextView(this);
			bannerView.setText(getBannerText());
			bannerView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The first tap expands the banner, the next collapses it, and so on.
					if(isSwipe){
						onSwipe(1);
						isSwipe = false;
					}else{
						onSwipe(0);
						isSwipe = true;
					}
				}
			});
			// The text takes the screen width minus a square for the close button, e.g. 480 px at
			// density 1.0 gives 456 px of text and a 24 px button.
			LayoutParams bannerLayout = new LayoutParams(_width-statusBarHeight,LayoutParams.FILL_PARENT); 
			bannerView.setLayoutParams(bannerLayout);
			bannerView.setGravity(Gravity.CENTER);
			bannerView.setSingleLine(false);
			bannerView.setTextSize(16);
			
			bannerView.setClickable(true);
			bannerView.setFocusable(true);
			bannerView.setFocusableInTouchMode(true);
			bannerView.setTextColor(Color.WHITE);
			cp_banner.addView(bannerView);
			
			
			crossBtn = new Button(this);
			LayoutParams btnLayout = new LayoutParams(statusBarHeight,statusBarHeight);
			btnLayout.gravity = Gravity.RIGHT | Gravity.TOP;
			crossBtn.setLayoutParams(btnLayout);

			crossBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.cp_cross_btn____));
			crossBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finishMe();
				}
			});
			cp_banner.addView(crossBtn);
			parent.addView(cp_banner);
		}
		FrameLayout frame = new FrameLayout(this);
		LayoutParams fp ;
		if(fullView){
			// With a banner, height 0 plus weight 0.95 makes the frame fill the vertical space
			// left after the banner's fixed height.
			fp = new LayoutParams(LayoutParams.FILL_PARENT, 0,0.95f);
		}else{
			fp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		}
		frame.setLayoutParams(fp);
		view = new WebView(this);
		LayoutParams webParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		view.setLayoutParams(webParams);
		view.setVerticalScrollbarOverlay(true);
		
		
		FrameLayout.LayoutParams barFp = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		barFp.gravity = Gravity.CENTER;
		// The WebView goes in before barFrame, so the spinner, added later, is drawn centred on
		// top of the page.
		frame.addView(view);
		
		barFrame = new FrameLayout(this);
		barFrame.setLayoutParams(barFp);
		ImageView bar = new ImageView(this);
		bar.setLayoutParams(barFp);
		bar.setImageDrawable(getResources().getDrawable(R.drawable.cp_activity_indicator));
		barFrame.setBackgroundDrawable(getResources().getDrawable(R.drawable.loading__));
		// Spins the image about its own centre once every 799 ms at constant speed, repeating
		// until onPageFinished clears it.
		RotateAnimation anim = new RotateAnimation(0.0f, 360.0f,				// rotate animation method
				RotateAnimation.RELATIVE_TO_SELF, .5f,
				RotateAnimation.RELATIVE_TO_SELF, .5f);
		anim.setInterpolator(new LinearInterpolator());
		anim.setDuration(799);
		anim.setRepeatCount(RotateAnimation.INFINITE);
		anim.setRepeatMode(RotateAnimation.RESTART);
		anim.setFillEnabled(true);
		anim.setFillAfter(true);
		bar.clearAnimation();
		bar.startAnimation(anim);
		barFrame.addView(bar);
		frame.addView(barFrame);
		parent.addView(frame);
		showLogs("Frame is added");
		parent.setBackgroundColor(Color.BLACK);
		return parent;
	}
	
	/**
	 * This method will Returns the url from persistent data
	 * @return url of instance varible 
	 */
	private String getURL(){
		// Throws NullPointerException if the singleton has not been created yet.
		return  persistentData.getInstance().get_url();
	}
	/**
	 * This method will Returns the banner text from persistent data
	 * @return banner text of instance varible 
	 */
	private String getBannerText(){
		return  persistentData.getInstance().get_bannerText();
	}
	
	@Override
	public void onBackPressed() {
		view.loadUrl("javascript:onBack()");
	}
	
	private void showLogs(String msg){
		Log.i("amWebView", msg);
	}
	
	private boolean isSameHost(String url, String reference){
		if(url == null || reference == null){
			return false;
		}
		String host = Uri.parse(url).getHost();
		String refHost = Uri.parse(reference).getHost();
		return host != null && refHost != null && host.equalsIgnoreCase(refHost);
	}
	
	/**
	 * Goes through finish so the "rep" result is always set.
	 */
	private void finishMe(){
		finish();
	}
	
	/**
	 * Builds an alert dialog showing the given message.
	 * @param msg : message to show.
	 * @return the created dialog.
	 */
	private AlertDialog popUpDialogue(String msg){
		// The dialog is only built here; callers must call show(), and OK simply dismisses it.
		Builder build = new Builder(this);
		build.setTitle("FreeAppWin");
		build.setMessage(msg);
		build.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		return build.create();
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		showLogs(newConfig.orientation +" is change to");
		// Only runs when the banner exists; because _width and _height were read once, the code
		// picks between them by orientation to size the text beside the close button, and the
		// banner height is reset to statusBarHeight.
		if(cp_banner != null ){
			cp_banner.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, statusBarHeight));
			if(newConfig.orientation==Configuration.ORIENTATION_PORTRAIT){
				bannerView.setLayoutParams(new LayoutParams(_width-statusBarHeight,LayoutParams.FILL_PARENT)); 
			}else{
				bannerView.setLayoutParams(new LayoutParams(_height-statusBarHeight,LayoutParams.FILL_PARENT)); 
			}
		}
	}

	/**
	 * Direction 0 expands the banner to half the stored height in portrait or half the stored
	 * width otherwise, e.g. 800 px gives 400; direction 1 restores the collapsed height and text
	 * width; 2 and 3 do nothing.
	 */
	public void onSwipe(int direction) {
		switch (direction) {
		case 0 :
			LinearLayout.LayoutParams params = (LayoutParams) cp_banner.getLayoutParams();
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
				params.height =  _height/2;
			}else{
				params.height =  _width/2;
				showLogs("direction width ,,,,"+params.height);
			}
			// A new params object built from the edited one is set, so the banner is laid out
			// again at the new height.
			cp_banner.setLayoutParams(new LayoutParams((ViewGroup.MarginLayoutParams) params));						// swipe down
			break;
		case 1 :
			cp_banner.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, statusBarHeight));						// swipe up
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
				bannerView.setLayoutParams(new LayoutParams(_width-statusBarHeight,LayoutParams.FILL_PARENT)); 
			}else{
				bannerView.setLayoutParams(new LayoutParams(_height-statusBarHeight,LayoutParams.FILL_PARENT)); 
			}			
			break;
		case 2:
			break;
		case 3 :
			break;
		}
	}
}
