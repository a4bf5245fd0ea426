/*
 * Updates a once-a-second counter for each alert shown in a TextView. Adding an alert stores its
 * view in a concurrent map and, if no timer runs, starts one that ticks every second, calls
 * addSecondAtTimer on each alert and posts its arrival time as "+mm:ss" to the view. The timer
 * stops itself once the application has no service, and removeAlertAtTimer stops it when the last
 * alert goes; a later add starts a new one.
 */
package com.quanovik.gbr.other;

import android.widget.TextView;

import com.quanovik.gbr.GbrApplication;
import com.quanovik.gbr.LibTime;
import com.quanovik.gbr.entity.Alert;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class TimerGZArrived {
	private Timer timer;  
	private final ConcurrentHashMap<Alert, TextView> mapTextViewTimer;
	private final GbrApplication app;		
	
	public TimerGZArrived(GbrApplication app) {
		this.app = app;
		mapTextViewTimer = new ConcurrentHashMap<Alert, TextView>();
	}
	
	public void addAlertAtTimer(final Alert alert, final TextView text) {
		// Adding the same alert again only replaces its view; the running timer is kept.
		mapTextViewTimer.put(alert, text);
		if (timer == null) {
			timer = new Timer();
			// Delay 0, so the first tick runs at once and then every 1000 ms.
			timer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					if (app.getService() == null) {
						// Clearing the field as well lets the next addAlertAtTimer start a fresh
						// timer.
						cancel();
						cancelTimer();
						return;
					}
					
					// ConcurrentHashMap iteration allows alerts to be added or removed on other
					// threads while this loop runs.
					for (Map.Entry<Alert, TextView> entry : mapTextViewTimer.entrySet()) {
						final Alert alert = entry.getKey();
						final TextView textView = entry.getValue();
						alert.addSecondAtTimer();
						// The timer thread must not touch views, so the text change is posted to
						// the view's UI thread.
						textView.post(new Runnable() {
							@Override
							public void run() {
								textView.setText(LibTime.getFormatDate(alert.getTimeArrival(),
										"+mm:ss"));
							}
						});
					}
					
				}
				
			}, 0, 1000);
		}
	}
	
	public void removeAlertAtTimer(Alert alert) {
		if (mapTextViewTimer.containsKey(alert)) {
			mapTextViewTimer.remove(alert);
			if (mapTextViewTimer.isEmpty()) {
				cancelTimer();				
			}
		}
	}
	
	private void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
}
