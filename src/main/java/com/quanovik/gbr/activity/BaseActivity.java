package com.quanovik.gbr.activity;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;

import com.quanovik.gbr.GbrApplication;
import com.quanovik.gbr.other.NightModeHelper;

/**
 * Base of the app's screens: applies the stored night mode before the views are made, and marks
 * the app visible while one of its screens is in front, so the service broadcasts instead of
 * notifying.
 */
public class BaseActivity extends ToolbarActivity {
	private NightModeHelper helperNight;
	/**
	 * The service's broadcasts that the screen takes while it is in front; null takes none.
	 */
	protected BroadcastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		helperNight = NightModeHelper.apply(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		getApp().setVisibleApp(true);
		if (receiver != null)
			registerReceiver(receiver, new IntentFilter(GbrApplication.ACTION_BROADCAST));
		// Back from the settings with another night mode, the screen is made again in its theme.
		helperNight.updateNightMode();
	}

	@Override
	protected void onPause() {
		getApp().setVisibleApp(false);
		if (receiver != null)
			unregisterReceiver(receiver);
		super.onPause();
	}

	public GbrApplication getApp() {
		return (GbrApplication) getApplication();
	}
}
