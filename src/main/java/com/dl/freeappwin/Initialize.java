/*
 * Collects device identifiers and properties once per process and serializes them to JSON for the
 * server. The first getInstance call creates the single instance. Its constructor reads ANDROID_ID
 * (falling back to the telephony ID or the Wi-Fi MAC), the system serial number, OpenUDID, a
 * random ID kept in shared preferences, the first non-loopback IP, the manufacturer and the OS
 * release. toString and redirectToString emit the same fields, the latter adding redirect "1", and
 * setAction changes the action both include.
 */
package com.dl.freeappwin;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.SecureRandom;
import java.util.Enumeration;

import org.OpenUDID.OpenUDID_manager;
import org.json.JSONException;
import org.json.JSONObject;

public class Initialize {

	private String serverVersion;
	private String sdkVersion = "1.1";
	private String ip;
	private String osType;
	private String signature;
	private String action;
	private String deviceVersion;
	private String appVersion;
	private String deviceType;
	private Context appContext;
	private String deviceId;
	private String _oudid;
	private String audid;
	private String _appKey;
	private String serialId;
	private String mac;

	private static Initialize instance = null;

	/**
	 * Runs on the caller's thread and blocks until OpenUDID reports that it is initialized.
	 */
	private Initialize(Context context, String appKey) {

		appContext = context;
		deviceId = getDeviceID();
		serialId = getSerialID();
		OpenUDID_manager.sync(context);
		// Wait until OpenUDID has been initialized
		while(!OpenUDID_manager.isInitialized()) {
			
		}

		_oudid = OpenUDID_manager.getOpenUDID();

	    _appKey=appKey;
		mac = getMacAddress();

		audid = getAUDID();
		osType = "2";
		deviceType = getDeviceType();
		deviceVersion = getDeviceVersion();
      // The default action is auth; setAction can replace it before serializing.
      action=Constants.Action.auth.toString();
		

		String p = getIP();
		// ip stays null when no address is found, and JSONObject.put with a null value omits that
		// key from the output.
		if (p != null)
			ip = p;

		signature = "test";

	}

	/**
	 * Only the first call's context and appKey are used; later calls return the same object
	 * whatever their arguments.
	 */
	public static Initialize getInstance(Context context, String appKey) {

		if (instance == null) {

			instance = new Initialize(context, appKey);
		}

		return instance;

	}

	/**
	 * Falls back from ANDROID_ID to the telephony device ID, and then to the Wi-Fi MAC, when
	 * ANDROID_ID is null or equals one fixed value.
	 */
	private String getDeviceID() {
		String android_id = Settings.Secure.getString(appContext.getContentResolver(),
				Settings.Secure.ANDROID_ID
				);
		
	    if ("9774d56d682e549c".equals(android_id) || android_id == null) {
	    	
	    		   TelephonyManager tm = (TelephonyManager) appContext
					.getSystemService(Context.TELEPHONY_SERVICE);
	    		   if(tm.getDeviceId() !=null)
			   android_id =tm.getDeviceId();
			    else {
			    	android_id=getMacAddress();
			}
		}
		
		return android_id;
	}

	private String getSerialID() {
		 
	     String serialNumber = null;

	     try
	     {
	       // Read ro.serialno through the hidden SystemProperties class
	       Class<?> c = Class.forName("android.os.SystemProperties");
	       Method get = c.getMethod("get", String.class);

	       // get is a static method, so the class object passed as receiver is ignored.
	       serialNumber = (String)get.invoke(c, "ro.serialno");
	       Log.i("am", "Serial ID : " + serialNumber);
	     }
	     catch (Exception e)
	     {
	    	 Log.i("am", "Serial ID : Nothing" );
	    	 // Any failure yields this fixed text instead of null, so a failed lookup still sends
	    	 // a value.
	    	 serialNumber="Error in getting serial";
	       
	     }
	     return serialNumber;
		
	}

	/**
	 * Generates the ID once and stores it in private preferences, so later calls and app restarts
	 * return the same value.
	 */
	private String getAUDID() {

		String random;

		SharedPreferences sysPref = appContext.getSharedPreferences(
				"__am_init_winr", Context.MODE_PRIVATE);

		random = sysPref.getString("audid", null);

		if (random == null) {

			int len = 40;
			String ALPHA_NUM = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
			SecureRandom rnd = new SecureRandom();
			StringBuilder sb = new StringBuilder(len);

			for (int i = 0; i < len; i++) {

				sb.append(ALPHA_NUM.charAt(rnd.nextInt(ALPHA_NUM.length())));
				// A dash follows index 0 and every fifth index after it (5, 10 ... 35). That gives
				// 8 dashes and 48 characters shaped like X-XXXXX-...-XXXXX-XXXX.
				if (i % 5 == 0) {
					sb.append('-');
				}

			}

			random = sb.toString();
			// commit writes synchronously, so the ID is persisted before it is returned.
			sysPref.edit().putString("audid", random).commit();


		}

		return random;
	}

	/**
	 * Returns the first non-loopback address found, which may be IPv4 or IPv6. Returns null if
	 * there is none or if the interfaces cannot be read.
	 */
	private String getIP() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();

					if (!inetAddress.isLoopbackAddress()) {

						String ips = inetAddress.getHostAddress();
						Log.i("am", "***** IP=" + ips);
						return ips;
					}

				}
			}
		} catch (SocketException ex) {

			Log.e("am", ex.toString());
		}
		return null;
	}

	private String getDeviceType() {
		return Build.MANUFACTURER;

	}

	private String getDeviceVersion() {
		return Build.VERSION.RELEASE;
	}

	protected static void showLog(String msg) {
		Log.i("am", msg);
	}

	/**
	 * Reads the Wi-Fi adapter's MAC from the current connection info.
	 */
	private String getMacAddress() {

		WifiManager wm = (WifiManager) appContext
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wi = wm.getConnectionInfo();
		return wi.getMacAddress();
	}
	
	public final String getAction() {
		return action;
	}
	
	public final void setAction(String action) {
		this.action = action;
	}
	
	public final String getAppKey() {
		return _appKey;
	}
	
	/**
	 * Builds the same JSON as toString plus redirect "1"; sdkVersion and serverVersion are written
	 * as fixed strings here, not taken from the fields.
	 */
	public String redirectToString(){
		
		
		JSONObject json = new JSONObject();

		try {
			json.put("mac", mac);
			json.put("sdkVersion", "1.0");
			json.put("oudid", _oudid);
			json.put("action", action);
			json.put("serverVersion", "1.1");
			json.put("osType", osType);
			json.put("appVersion", appVersion);
			json.put("ip", ip);
			json.put("audid", audid);
			json.put("deviceVersion", deviceVersion);
			json.put("deviceId", deviceId);
			json.put("deviceType", deviceType);
			json.put("redirect", "1"); 
			json.put("serialId", serialId);
			json.put("appKey", _appKey);

		} catch (JSONException e) {

		}

		return json.toString();
		
		
	}

	@Override
	public String toString() {

		JSONObject json = new JSONObject();

		try {
			json.put("mac", mac);
			json.put("sdkVersion", "1.0");
			json.put("oudid", _oudid);
	        json.put("action", action);
			json.put("serverVersion", "1.1");
			json.put("osType", osType);
			json.put("appVersion", appVersion);
			json.put("ip", ip);
			json.put("audid", audid);
			json.put("deviceVersion", deviceVersion);
			json.put("deviceId", deviceId);
			json.put("deviceType", deviceType);
			json.put("serialId", serialId);
			json.put("appKey", _appKey);

		} catch (JSONException e) {

		}

		return json.toString();

	}

}
