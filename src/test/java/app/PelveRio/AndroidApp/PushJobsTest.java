/*
 * Robolectric tests of push messaging. Each launch checks the registration stored by
 * PushRegistrationDao against the app's version code. An incoming GCM broadcast is then followed
 * through the receiver to the service that posts a notification.
 */
package app.PelveRio.AndroidApp;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.data.PushRegistrationDao;
import app.model2.Choice;
import app.util.AndroidUtils;
import app.util.RequestDatabase;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PushJobsTest extends AppTestBase
{
	// The first launch registers with the manifest's sender id and this version; a second launch does not, a new version does.
	@Test
	public void registersOncePerAppVersion()
	{
		launch();
		Choice reg = new PushRegistrationDao().getPushRegistration();
		// The registration id starts with the sender id declared in the manifest.
		assertTrue(reg.getRegistrationId().startsWith("sender-372918465"));
		assertEquals(AndroidUtils.getVersionCode(activity), reg.getVersionCode());

		launch();
		assertEquals(reg.getRegistrationId(), new PushRegistrationDao().getPushRegistration().getRegistrationId());

		// The stored version code is lowered by one directly in the table, so the next launch sees
		// an older version and registers again.
		RequestDatabase.getDatabase().execSQL("update PushMessageRegistration set regVerCode = ?", new Object[] { reg.getVersionCode() - 1 });
		launch();
		Choice again = new PushRegistrationDao().getPushRegistration();
		assertNotEquals(reg.getRegistrationId(), again.getRegistrationId());
		assertEquals(reg.getVersionCode(), again.getVersionCode());
	}

	// A GCM broadcast reaches the manifest's receiver, whose service posts the alert text.
	@Test
	public void pushMessageShowsNotification()
	{
		Context app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("alert", "Street closed today"));
		idle();
		// The receiver hands the broadcast on by starting this service, read here from the
		// started-service queue.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
		// The service is created and its handler run directly on the test thread with the intent
		// the receiver sent.
		Robolectric.buildService(GcmIntentService.class, started).create().get().onHandleIntent(started);

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The first posted notification carries the broadcast's alert extra as its text.
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Street closed today", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}
}
