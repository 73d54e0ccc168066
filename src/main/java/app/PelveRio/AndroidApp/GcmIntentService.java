/*
 * Turns each incoming push intent into a status-bar notification. onHandleIntent runs on the
 * IntentService worker thread, classifies the intent with GoogleCloudMessaging and passes
 * non-empty extras to showNotification, which builds the notification from the "alert", "sound"
 * and "badge" extras and sets it to open MainActivity when tapped.
 */
package app.PelveRio.AndroidApp;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GcmIntentService extends IntentService 
{
	
    private NotificationManager notificationManager;
    
	public GcmIntentService() 
	{
		super("GcmIntentService");
	}

	private void showNotification(Bundle extras)
	{
		String msg = extras.getString("alert");
		String sound = extras.getString("sound");
		String badge = extras.getString("badge");
		
		int notificationId = 0; 
		try
		{
			// Integer.decode accepts decimal, "0x" hex and leading-zero octal, so "12" gives id 12
			// and "0x1F" gives 31. Posting with an id already in use replaces the notification
			// shown under it, so every badge-less message shares id 0.
			notificationId = Integer.decode(badge); 
		}
		catch (Exception e)
		{
			// missing or malformed badge: id stays 0
		}
		
	    notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
	 
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0);
		
		NotificationCompat.Builder mBuilder =
		new NotificationCompat.Builder(this).
		setSmallIcon(R.drawable.icon).
		setContentTitle("City Connect").
		setStyle(new NotificationCompat.BigTextStyle().bigText(msg)).
		setContentText(msg);
		
		mBuilder.setContentIntent(contentIntent);
		Notification notification = mBuilder.build();

		// Sound is added for any non-empty "sound" extra, whatever its text; vibration is added
		// every time.
		if (sound != null && sound.length() > 0) 
			notification.defaults |= Notification.DEFAULT_SOUND;
		
	    notification.defaults |= Notification.DEFAULT_VIBRATE;
	    
		notificationManager.notify(notificationId, notification);
	}
	
	
	@Override
	protected void onHandleIntent(Intent intent) 
	{
		Bundle extras = intent.getExtras();
		String messageType = GoogleCloudMessaging.getInstance(this).getMessageType(intent);


		// Send-error, deleted and regular messages all produce the same notification; any other
		// type is ignored.
		if (!extras.isEmpty()) 
		{
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType))
			{
				showNotification(extras);
			}
			else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType))
			{
				showNotification(extras);
			} 
			else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType))
			{
				showNotification(extras);
			}
		}
		// Runs on every path, including empty extras, so the wake lock taken by the starting
		// WakefulBroadcastReceiver is released.
		WakefulBroadcastReceiver.completeWakefulIntent(intent);
	}
}
