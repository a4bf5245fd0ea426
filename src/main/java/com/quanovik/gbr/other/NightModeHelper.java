package com.quanovik.gbr.other;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;

import com.quanovik.gbr.GbrApplication;
import com.quanovik.gbr.R;
import com.quanovik.gbr.Settings;

import java.lang.ref.WeakReference;

/**
 * Applies the stored night mode to an activity's resources and theme. Create it with apply()
 * before the activity inflates its views, because setTheme has to come before setContentView.
 */
public class NightModeHelper {
	private static final int THEME_LIGHT = R.style.Theme_Quanovik_Gbr_Light;
	private static final int THEME_NIGHT = R.style.Theme_Quanovik_Gbr_Night;
	/**
	 * A weak reference, so the helper does not keep the activity alive.
	 */
	private final WeakReference<Activity> activityWeak;
	private final Settings settings;
	/**
	 * Mode at creation time. It is never updated; a recreated activity builds a new helper that
	 * reads the new mode.
	 */
	private final int currentMode;
	
	public static NightModeHelper apply(Activity activity) {
		return new NightModeHelper(activity);
	}
	
	private NightModeHelper(Activity activity) {
		activityWeak = new WeakReference<Activity>(activity);
		settings = ((GbrApplication) activity.getApplication()).getSettings();
		currentMode = settings.getNightMode();
		updateConfig(currentMode);
		// Every mode other than UI_MODE_NIGHT_NO, including undefined, gets the night theme.
		if (currentMode == Configuration.UI_MODE_NIGHT_NO)
			activity.setTheme(THEME_LIGHT);
		else
			activity.setTheme(THEME_NIGHT);
	}
	
	/**
	 * Update to configuration with specific uiNightMode
	 * @param uiNightMode New night mode
	 * @return true if the configuration was changed
	 */
	private boolean updateConfig(int uiNightMode) {
		boolean isChanged = false;
		final Activity activity = activityWeak.get();
		if (activity == null) {
			throw new IllegalStateException("Activity went away?");
		}

		// Now try to update the uiMode bits within the Configuration instance
		if (uiNightMode != (activity.getResources().getConfiguration().uiMode 
				& Configuration.UI_MODE_NIGHT_MASK)) {
			final Configuration newConfig =
					new Configuration(activity.getResources().getConfiguration());
			// Clears the night bits, then sets the new ones. Example: 0x21 (NIGHT_YES|TYPE_NORMAL)
			// with NIGHT_NO 0x10 becomes 0x01, then 0x11.
			newConfig.uiMode &= ~Configuration.UI_MODE_NIGHT_MASK;
			newConfig.uiMode |= uiNightMode;

			// Apply the new night mode bits to the activity's resources
			activity.getResources().updateConfiguration(newConfig, null);
			isChanged = true;
		}
		return isChanged;
	}
	
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public boolean updateNightMode() {
		// Returns true when the activity is being recreated or restarted.
		int newNightMode = settings.getNightMode();

		// If night mode has changed, update our config
		if (currentMode != newNightMode) {
			updateConfig(newNightMode);

			// Now we'll re-create ourselves to force the theme change
			final Activity activity = activityWeak.get();

			// recreate() exists from API 11 on. Older versions finish the activity and start its
			// own intent again, with transitions set to none on both sides.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// If we're on API 11+, call recreate()
				activity.recreate();
			} else {
				// Below API 11, restart the activity without animation
				Intent intent = activity.getIntent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				activity.finish();
				activity.overridePendingTransition(0, 0);
				activity.startActivity(intent);
				activity.overridePendingTransition(0, 0);
			}
			return true;
		}
		return false;
	}
}
