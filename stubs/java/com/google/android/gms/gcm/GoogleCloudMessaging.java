// Stand-in for Google Play services push (not the real library): registration makes an id locally
// from the sender id, and the message type is read from the broadcast's "message_type" extra.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging
{
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

	public static GoogleCloudMessaging getInstance(Context context)
	{
		// Gives a new object on each call, while the real getInstance returns one shared instance.
		return new GoogleCloudMessaging();
	}

	public String register(String... senderIds) throws IOException
	{
		if (senderIds.length == 0 || senderIds[0] == null || senderIds[0].isEmpty())
			throw new IOException("INVALID_SENDER");
		return String.join(",", senderIds) + "-" + UUID.randomUUID();
	}

	public String getMessageType(Intent intent)
	{
		String type = intent.getStringExtra("message_type");
		return type != null ? type : MESSAGE_TYPE_MESSAGE;
	}
}
