/*
 * Wraps one NotificationCompat builder that starts with the app name as its title and, unless
 * NO_ICON is passed, a small icon; callers change it through getBuilder and call build for each
 * Notification.
 */
package com.quanovik.gbr.notification;

import android.app.Notification;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.quanovik.gbr.R;

public final class NotificationExt {
	/**
	 * Sentinel icon id: when passed to the constructor, no small icon is set and the caller must
	 * set one before posting.
	 */
	public static final int NO_ICON = Integer.MIN_VALUE;
	private final NotificationCompat.Builder builder;
	
	public NotificationExt(Context context, int idResIcon) {
		builder = new NotificationCompat.Builder(context)
			.setContentTitle(context.getString(R.string.app_name));
		if (idResIcon != NO_ICON)
			builder.setSmallIcon(idResIcon);
	}

	public NotificationCompat.Builder getBuilder() {
		return builder;
	}

	public Notification build() {
		return builder.build();
	}
	
}
