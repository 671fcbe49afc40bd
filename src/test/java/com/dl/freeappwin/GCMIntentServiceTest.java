/*
 * Robolectric tests of GCMIntentService. A registration made when FreeAppWin starts must reach the
 * contest server under the ua of the auth reply. An Open push must wake the screen and start
 * FreeAppWin, which then shows it. Other pushes must post a notification that has sound only when
 * sound is 1.
 */
package com.dl.freeappwin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();
	@Rule
	public final Host.Server server = new Host.Server();

	/**
	 * Builds a RECEIVE intent like a push delivery, carrying the message, the title and the given
	 * type and sound, and runs it through the service.
	 */
	private void message(String type, String sound) {
		Host.startService(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msg", "You won a prize")
				.putExtra("title", "FreeAppWin").putExtra("type", type).putExtra("sound", sound));
	}

	@Test
	public void registrationReachesContestServerUnderReplyUa() throws Exception {
		Robolectric.buildActivity(FreeAppWin.class).setup();
		// Robolectric only records the startService call made during register, so this runs that
		// REGISTRATION intent through GCMIntentService.
		Host.startService(shadowOf(app).getNextStartedService());
		Host.nextStartedActivity();
		// Polls, idling the looper, until the server has stored a registration.
		Host.idleUntil(() -> !server.contest.registrations.isEmpty());
		assertTrue(Utils.registrationId.startsWith("APA91"));
		// Registrations are keyed by ua, so this match also shows that the ua came from the auth
		// reply held in replyData.
		assertEquals(Utils.registrationId, server.contest.registrations.get(FreeAppWin.replyData.get_ua()));
	}

	@Test
	public void openMessageWakesScreenAndFreeAppWinShowsIt() throws Exception {
		message("Open", "0");
		Intent open = Host.nextStartedActivity();
		assertEquals(FreeAppWin.class.getName(), open.getComponent().getClassName());
		// The activity is started from a service and not from an activity, which needs
		// FLAG_ACTIVITY_NEW_TASK.
		assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		// The wake lock was taken once and has been released by now.
		assertEquals(1, shadowOf(lock).getTimesHeld());
		assertFalse(lock.isHeld());
		// The service left the message in Utils, so this launch's onCreate shows it in a dialog.
		Robolectric.buildActivity(FreeAppWin.class, open).setup();
		assertEquals("You won a prize", Host.dialogMessage());
		// Waits for the auth round trip that this launch began.
		Host.nextStartedActivity();
	}

	@Test
	public void otherMessagePostsNotificationWithSoundWhenAsked() throws Exception {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		message("Info", "1");
		// The notification is looked up under the id R.layout.custom_notification, the id the
		// service posts it with.
		Host.idleUntil(() -> shadowOf(manager).getNotification(R.layout.custom_notification) != null);
		Notification notification = shadowOf(manager).getNotification(R.layout.custom_notification);
		assertEquals("FreeAppWin", notification.tickerText.toString());
		assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		// sound 1 gives the lights and sound defaults, while sound 0 below gives none.
		assertEquals(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND, notification.defaults);
		TextView text = (TextView) notification.contentView.apply(app, null).findViewById(R.id.text);
		assertEquals("You won a prize", text.getText().toString());
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(FreeAppWin.class.getName(), tap.getComponent().getClassName());
		// Clears the first notification, so the poll below can only succeed on the second.
		manager.cancelAll();
		message("Info", "0");
		Host.idleUntil(() -> shadowOf(manager).getNotification(R.layout.custom_notification) != null);
		assertEquals(0, shadowOf(manager).getNotification(R.layout.custom_notification).defaults);
	}
}
