/*
 * Receives cloud push messages and registration results for the app. A push either wakes the
 * screen and opens the FreeAppWin activity or posts a status-bar notification, and its text is
 * copied into static fields of Utils on the way. On registration the ID is stored in Utils and
 * reported to the server by addGCM. addGCM first waits for FreeAppWin.replyData to be set, then
 * sends a GET request signed by hash_hmac over the query encoded by encodeURL, on a background
 * AsyncTask.
 */
package com.dl.freeappwin;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.util.Base64;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.android.gcm.GCMBaseIntentService;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService {

  /**
   * The sender ID from Utils is handed to the base class, which uses it for registration.
   */
  public GCMIntentService() {
    super(Utils.GCMSenderId);
  }

  @Override
  protected void onError(Context context, String regId) {
    Log.e("AM", "error registration id : " + regId);
  }

  @Override
  protected void onMessage(Context context, Intent intent) {
    handleMessage(context, intent);
  }

  @Override
  protected void onRegistered(Context context, String regId) {
    // The ID is stored in Utils before the server is contacted, so other code can read it whatever
    // the request's outcome.
    handleRegistration(context, regId);
    addGCM(regId);

  }

  @Override
  protected void onUnregistered(Context context, String regId) {
  }

  private void handleMessage(Context context, Intent intent) {
    // Each message overwrites these shared fields, so other code only ever sees the latest push.
    Utils.notiMsg = intent.getStringExtra("msg");
    Utils.notiTitle = intent.getStringExtra("title");
    Utils.notiType = intent.getStringExtra("type");
    Utils.sound = intent.getStringExtra("sound");

    // Only the exact, case-sensitive type "Open" brings the app forward; any other type becomes a
    // status-bar notification.
    if (Utils.notiType.equals("Open")) {

      Utils.notificationReceived = true;

      // Wake the screen and bring the app to the front
      PowerManager pm = (PowerManager) context
          .getSystemService(Context.POWER_SERVICE);
      // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken, so the activity shows
      // even on a sleeping device.
      PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
          | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
      wl.acquire();

      Intent inte = new Intent(this, FreeAppWin.class);
      // The flag is needed because the activity is started from a service rather than from another
      // activity.
      inte.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      startActivity(inte);
      // The lock is released right after the start request, so it covers only the wake-up itself.
      wl.release();
    } else {
      int icon = R.drawable.ic_launcher;
      CharSequence tickerText = Utils.notiTitle;
      long when = System.currentTimeMillis();
      CharSequence contentTitle = Utils.notiTitle;
      // Concatenating with an empty string turns a missing message into the text "null" instead of
      // a null value.
      CharSequence contentText = "" + Utils.notiMsg;
      NotificationManager notificationManager = (NotificationManager) context
          .getSystemService(Context.NOTIFICATION_SERVICE);
      Notification notification = new Notification(icon, tickerText, when);
      Intent notificationIntent = new Intent(context, FreeAppWin.class);
      PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
          notificationIntent, 0);
      notification.setLatestEventInfo(context, contentTitle, contentText,
          contentIntent);
      // Auto-cancel removes the notification once the user taps it.
      notification.flags |= Notification.FLAG_AUTO_CANCEL;

      if (Utils.sound.equals("1")) {
        notification.defaults |= Notification.DEFAULT_LIGHTS
            | Notification.DEFAULT_SOUND;
      }
      // Pattern in milliseconds: wait 100, vibrate 100, pause 200, vibrate 500.
      notification.vibrate = new long[] { 100, 100, 200, 500 };

      // The custom layout replaces the standard view set by setLatestEventInfo and shows only the
      // launcher icon and the message text.
      RemoteViews contentView = new RemoteViews(getPackageName(),
          R.layout.custom_notification);
      contentView.setImageViewResource(R.id.image, R.drawable.ic_launcher);
      contentView.setTextViewText(R.id.text, contentText);
      notification.contentView = contentView;
      // This intent, built with the service as context, replaces the one passed to
      // setLatestEventInfo.
      PendingIntent contentIntent1 = PendingIntent.getActivity(this, 0,
          notificationIntent, 0);
      notification.contentIntent = contentIntent1;
      // The layout ID doubles as the notification ID, so each new message replaces the previous
      // notification rather than adding another.
      notificationManager.notify(R.layout.custom_notification, notification);
    }

  }

  private void handleRegistration(Context context, String regId) {
    Utils.registrationId = regId;
    Log.e("AM", "registration id : " + regId);
  }

  /**
   * Registers the push ID with the server, together with the app key and the user agent taken from
   * FreeAppWin.replyData.
   */
  protected final void addGCM(final String registrationID) {

    final JSONObject ajson = new JSONObject();

    try {
      ajson.put("appKey", FreeAppWin._appKey);
      ajson.put("action", "registerPush");

      // Wait until the server reply with the user agent is available
      while (FreeAppWin.replyData == null) {

      }

      // The empty loop above blocks the calling thread until FreeAppWin.replyData is set
      // elsewhere; the user agent is read only after that.
      ajson.put("ua", FreeAppWin.replyData.get_ua());
      ajson.put("registrationId", registrationID);

    } catch (JSONException e) {

    }

    Log.i("AMReg",ajson.toString());
    // The JSON is percent-encoded once, and the same string is both signed and sent, so the server
    // can recompute the signature from what it receives.
    String encodedJson = encodeURL(ajson.toString().trim()).trim();
    // Example: an encoded JSON string E is signed as the text "_json=E".
    String signature = hash_hmac("_json=" + encodedJson, FreeAppWin._secretKey);

    // trim strips the line break that Android Base64 appends when the NO_WRAP flag is not given.
    final HttpGet get = new HttpGet(Utils.serverUrl + "?_json="
        + encodedJson + "&signature=" + signature.trim());
    Log.i("AMRepAchi", Utils.serverUrl + "?_json="
        + encodedJson + "&signature=" + signature.trim());
    final HttpClient client = new DefaultHttpClient();
    final ResponseHandler<String> resp = new BasicResponseHandler();

    // The request runs on an AsyncTask; the reply is only logged.
    class SendRegistration extends AsyncTask<Void, Void, Void> {
      @Override
      protected Void doInBackground(Void... params) {

        String rep;
        try {
          rep = client.execute(get, resp);
          Log.i("AMRepAchi", rep);
        } catch (ClientProtocolException e) {

        } catch (IOException e) {
        }

        return null;
      }
    }

    SendRegistration send = new SendRegistration();
    send.execute();

  }

  /**
   * Computes HMAC-SHA1 of value under key. The key is decoded from URL-safe Base64 and the 20-byte
   * result is encoded back into it. Returns null if the algorithm or key is rejected.
   */
  static String hash_hmac(String value, String key) {
    String data = null;
    try {

      String algoType = "HmacSHA1";
      Mac mac = Mac.getInstance(algoType);
      SecretKeySpec keyS = new SecretKeySpec(
          Base64.decode(key.getBytes(), Base64.URL_SAFE), algoType);
      mac.init(keyS);

      // getBytes uses the platform default charset, so the server must hash the same bytes to get
      // a matching signature.
      byte[] rawHmac = mac.doFinal(value.getBytes());

      data = Base64.encodeToString(rawHmac, Base64.URL_SAFE);

    } catch (NoSuchAlgorithmException e) {

    } catch (InvalidKeyException e) {

    }

    return data;

  }

  /**
   * Percent-encodes every character except ASCII letters, digits and the marks in mark, which pass
   * through unchanged.
   */
  static String encodeURL(String url) {
    String mark = ";/?:@&=+$,.";

    StringBuffer encodedUrl = new StringBuffer();

    int len = url.length();
    for (int i = 0; i < len; i++) {
      char c = url.charAt(i);

      if ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'z')
          || (c >= 'A' && c <= 'Z')) {

        encodedUrl.append(c);
        continue;
      }

      int imark = mark.indexOf(c);
      if (imark >= 0) {
        encodedUrl.append(c);

      } else {

        encodedUrl.append('%');
        // The code is written as uppercase hex without padding: '"' (0x22) becomes "%22" and '{'
        // becomes "%7B", while ':' and ',' stay as they are.
        encodedUrl.append(Integer.toHexString(c).toUpperCase());
      }
    }

    return encodedUrl.toString();
  }
}
