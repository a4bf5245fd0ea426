/*
 * Makes NotificationExt wrappers either with the app's notification icon or with none, leaving the
 * icon to the caller.
 */
package com.quanovik.gbr.notification;

import android.content.Context;

import com.quanovik.gbr.R;

public class NotificationFactory {	
	
	public static NotificationExt create(Context context) {
		return new NotificationExt(context, R.drawable.ic_notification);
	}
	
	public static NotificationExt createNoIcon(Context context) {
		return new NotificationExt(context, NotificationExt.NO_ICON);
	}
}
