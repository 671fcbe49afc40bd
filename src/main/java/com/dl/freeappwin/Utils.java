/*
 * Holds process-wide static state: the push sender ID, server URL, registration ID and the latest
 * push message's fields, which GCMIntentService overwrites each time.
 */
package com.dl.freeappwin;

import android.app.Application;

public class Utils extends Application {
  public static boolean notificationReceived=false;
  public static String GCMSenderId="YOUR_GCM_SENDER_ID";
  public static String serverUrl="https://www.contest-app.example/contest/service";
  public static String notiTitle="";
  public static String notiType="";
  public static String notiMsg="";
  public static String notiUrl="";
  public static String registrationId="";
  public static String sound="";
}
