/*
 * Builds and posts the app's status-bar notifications under two fixed ids, one for info messages
 * and one for the foreground or connection state. Each id has one builder, created on first use
 * and then reused, so every call overwrites text, time, intent, defaults and sound on the same
 * builder, and settings from earlier calls stay unless overwritten; reset drops both builders so
 * the next call starts fresh. Sound URIs are cached per Sound value in an array indexed by getType
 * and reloaded by updatePreferenceNotification, which the constructor runs once. getNotification
 * and showForegroundNotification only return a Notification, while showNotification and
 * showMainNotification post one.
 */
package com.quanovik.gbr.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.quanovik.gbr.GbrApplication;
import com.quanovik.gbr.R;
import com.quanovik.gbr.Sound;
import com.quanovik.gbr.activity.Main;

import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("deprecation")
public class NotificationUtil {
    /**
     * Bit masks for setDefaults: lights only, or lights plus vibration.
     */
    public static final int DEFAULT_EVENT = Notification.DEFAULT_LIGHTS;
    public static final int DEFAULT_EVENT_VIBRA = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE;
	public static final int ID_NOTIFICATION_FOREGROUND = 1234;
	public static final int ID_NOTIFICATION_INFO = 1235;
	
	private NotificationExt notificationInfo;
	private NotificationExt notificationForeground;
	private final GbrApplication application;
    private final NotificationManager notifiManager;
	/**
	 * Indexed by Sound.getType, so every type must lie in 0 to values().length - 1.
	 */
	private final Uri[] uriSound;	
	private int defaultEvent;
	
	public NotificationUtil(GbrApplication application) {
		this.application = application;
        notifiManager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);		
		// Sized before the first reload so every Sound value has a slot.
		uriSound = new Uri[Sound.values().length];
		updatePreferenceNotification();
	}
	
	/**
	 * Reloads the sound of every event from the settings.
	 */
	public final void updatePreferenceNotification() {
		for (Sound soundEvent : Sound.values()) {
			uriSound[soundEvent.getType()] = application.getSettings().getUriOnKeySound(soundEvent);
		}
		// Each reload sets the event defaults back to lights plus vibration.
		defaultEvent = DEFAULT_EVENT_VIBRA;
		
	}
    
    private Uri getUriOnSoundEvent(Sound soundEvent) {
    	return uriSound[soundEvent.getType()];
    }
    
    public void cancelNotification() {
    	notifiManager.cancel(ID_NOTIFICATION_INFO);
    }
    
    public void reset() {
    	notificationForeground = null;
    	notificationInfo = null;
    }
	
	/**
	 * Removes the info notification two seconds later. Each call starts its own Timer thread, which
	 * ends after its task.
	 */
	public void setTimerClear() {
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				notifiManager.cancel(ID_NOTIFICATION_INFO);
				timer.cancel();
			}
		}, 2000);
	}
	
	public Notification getNotification(String messageVisible,
			boolean useVibra, Sound soundEvent) {
		
		Intent notificationIntent = new Intent(application, Main.class)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses and updates one PendingIntent for the
		// info notification; the foreground ones use request code 1, so the two never replace each
		// other.
		PendingIntent pendingIntent = PendingIntent.getActivity(application, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);	
		// Auto-cancel and maximum priority are set only when the builder is created, and they
		// persist on the reused builder.
		if (notificationInfo == null) {
			notificationInfo = NotificationFactory.create(application);
			notificationInfo.getBuilder().setAutoCancel(true).setPriority(Notification.PRIORITY_MAX);
		}
		notificationInfo.getBuilder().setContentIntent(pendingIntent)
			.setWhen(System.currentTimeMillis());

		// Without vibration only the lights default is used, which replaces any earlier vibration
		// default on the shared builder.
		if (useVibra)
			notificationInfo.getBuilder().setDefaults(defaultEvent);
		else
			notificationInfo.getBuilder().setDefaults(Notification.DEFAULT_LIGHTS);
		notificationInfo.getBuilder().setContentText(messageVisible).setTicker(messageVisible)
				.setSound(getUriOnSoundEvent(soundEvent));

		return notificationInfo.build();
	}
	
	public void showNotification(String messageVisible, boolean useVibra, Sound soundEvent) {
		notifiManager.notify(ID_NOTIFICATION_INFO, getNotification(messageVisible, useVibra, soundEvent));
	}
	
	public Notification showForegroundNotification(String message, Sound soundEvent) {
		if (notificationForeground == null)
			notificationForeground = NotificationFactory.createNoIcon(application);
		notificationForeground.getBuilder()
				.setContentIntent(PendingIntent.getActivity(application, 1, 
						new Intent(application, Main.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), 
						PendingIntent.FLAG_UPDATE_CURRENT))
				.setContentText(message)
				.setWhen(System.currentTimeMillis()).setTicker(message)
				.setSmallIcon(R.drawable.ic_notification);
		// For Sound.NOTHING the defaults and sound are left untouched, so whatever an earlier call
		// put on this reused builder remains.
		if (soundEvent != Sound.NOTHING) {
			notificationForeground.getBuilder().setDefaults(defaultEvent);
			notificationForeground.getBuilder().setSound(getUriOnSoundEvent(soundEvent));
		}
		return notificationForeground.build();
	}    
    
    public void showMainNotification(String statusConnect, Intent intent, Sound soundEvent) {
		if (notificationForeground == null)
			notificationForeground = NotificationFactory.createNoIcon(application);
		
		// With no intent given, tapping opens Main; a given intent is changed in place by adding
		// the flag.
		if (intent == null) {
			intent = new Intent(application, Main.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		notificationForeground.getBuilder().setContentIntent(PendingIntent.getActivity(
				application, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT))
				.setDefaults(defaultEvent).setContentText(statusConnect)
				.setAutoCancel(true)
				.setWhen(System.currentTimeMillis()).setTicker(statusConnect).setSound(getUriOnSoundEvent(soundEvent));
		
		// The silent case gets the normal icon; any sounding event shows the not-connected icon.
		if (soundEvent == Sound.NOTHING)
            notificationForeground.getBuilder().setSmallIcon(R.drawable.ic_notification);
		else
            notificationForeground.getBuilder().setSmallIcon(R.drawable.iconbar_not_connected_server);
		
		// Posted under the foreground id, so it replaces whatever showForegroundNotification's
		// result showed under that id.
		notifiManager.notify(ID_NOTIFICATION_FOREGROUND, notificationForeground.build());		
	}
    
}
