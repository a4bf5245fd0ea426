/*
 * Settings screen built from a preference resource. onCreate looks up each preference by key,
 * records the starting server values, and attaches change listeners that refuse empty input and
 * keep summaries in step with the values. The host summary joins scheme, host and port, and a
 * tracker host of "-" disables the tracker switch. onBackPressed compares the recorded values with
 * the current ones, returns the result as an "update" extra, and asks the running service to
 * refresh its notification and tracker. The night-mode listener registered in onCreate is removed
 * in onDestroy.
 */
package com.quanovik.gbr.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.RingtonePreference;

import com.quanovik.gbr.CommandService;
import com.quanovik.gbr.GbrApplication;
import com.quanovik.gbr.Lib;
import com.quanovik.gbr.R;
import com.quanovik.gbr.Settings;
import com.quanovik.gbr.other.NightModeHelper;

public class PreferenceMain extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Extra key in the result intent; its value is true when the connection type, host, port or
	 * request interval changed on this screen.
	 */
	public static final String KEY_INTENT_UPDATE = "update";

	public final static int REQUEST_CODE = 6;

	/**
	 * Values recorded in onCreate and compared in onBackPressed; the tracker fields have no such
	 * copy, so their changes do not set the flag.
	 */
	private boolean typeHTTPCheckBoxValue;
	private EditTextPreference timeRequestEditText;
	private String timeRequestEditTextValue;
	private EditTextPreference hostEditText;
	private EditTextPreference portEditText;
	private String hostEditTextValue;
	private String portEditTextValue;
	private CheckBoxPreference typeHTTPCheckBox;
	private CheckBoxPreference checkBoxTrackerUse;
	private EditTextPreference editTextTrackerHost;
	private EditTextPreference editTextTrackerPort;
	private EditTextPreference editTextTrackerSecurityKey;
	private EditTextPreference editTextTrackerParametrTime;
	private EditTextPreference editTextTrackerParametrPath;
	private EditTextPreference editTextTrackerParametrAngle;
	private SharedPreferences defaultSharedPreferences;
	private NightModeHelper helperNight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		helperNight = NightModeHelper.apply(this);
		super.onCreate(savedInstanceState);
		defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Only the "app_night_mode" key is acted on; unregistered in onDestroy.
		defaultSharedPreferences.registerOnSharedPreferenceChangeListener(this);

		addPreferencesFromResource(R.layout.activity_preference);

		typeHTTPCheckBox = (CheckBoxPreference) findPreference("type_http");
		hostEditText = (EditTextPreference) findPreference("host");
		portEditText = (EditTextPreference) findPreference("port");
		timeRequestEditText = (EditTextPreference) findPreference("time_repeat");

		checkBoxTrackerUse = (CheckBoxPreference) findPreference("tracker_use");
		editTextTrackerHost = (EditTextPreference) findPreference("tracker_host");
		editTextTrackerPort = (EditTextPreference) findPreference("tracker_port");
		editTextTrackerSecurityKey = (EditTextPreference) findPreference("tracker_security_key");
		editTextTrackerParametrTime = (EditTextPreference) findPreference("tracker_time");
		editTextTrackerParametrPath = (EditTextPreference) findPreference("tracker_path");
		editTextTrackerParametrAngle = (EditTextPreference) findPreference("tracker_angle");

		this.typeHTTPCheckBoxValue = typeHTTPCheckBox.isChecked();
		this.hostEditTextValue = hostEditText.getText();
		this.portEditTextValue = portEditText.getText();
		this.timeRequestEditTextValue = timeRequestEditText.getText();

		// A stored tracker host of "-" means the tracker is not configured, so the switch starts
		// disabled and tracker use is reset.
		updateSettingsTrackerUse(!this.getSettings().getTrackerHost().equals("-"));

		// The listener runs before the new value is stored, so the new flag o is combined with the
		// host and port still held by the other preferences.
		typeHTTPCheckBox.setOnPreferenceChangeListener((preference, o) -> {
			hostEditText.setSummary(getStringFullHost((Boolean) o, hostEditText.getText(), portEditText.getText()));
			return true;
		});

		// The port text is parsed as an int here, which is why the port listener refuses empty
		// input.
		hostEditText.setSummary(getStringFullHost(typeHTTPCheckBox.isChecked(), hostEditText.getText(), portEditText.getText()));
		hostEditText.setOnPreferenceChangeListener((preference, o) -> {
			preference.setSummary(getStringFullHost(typeHTTPCheckBox.isChecked(), (String) o, portEditText.getText()));
			return true;
		});

		portEditText.setSummary(portEditText.getText());
		portEditText.setOnPreferenceChangeListener((preference, o) -> {
			// An empty port is refused, so the stored port stays a number.
			if (((String) o).isEmpty())
				return false;
			preference.setSummary((CharSequence) o);
			// portEditText.getText() still returns the old port at this point, so the new value o
			// is passed in directly.
			hostEditText.setSummary(getStringFullHost(typeHTTPCheckBox.isChecked(), hostEditText.getText(), (String) o));
			return true;
		});

		// For example, a stored value of "30" shows as "30 c.".
		editTextSetChangeListener(timeRequestEditText, " c.");

		editTextTrackerHost.setSummary(editTextTrackerHost.getText());
		editTextTrackerHost.setOnPreferenceChangeListener((preference, o) -> {
			preference.setSummary((CharSequence) o);
			// Typing "-" as the host switches the tracker off and disables its checkbox; any other
			// value enables it again.
			updateSettingsTrackerUse(!o.toString().equals("-"));
			return true;
		});

		editTextSetChangeListener(editTextTrackerPort, "");
		editTextSetChangeListener(editTextTrackerSecurityKey, "");
		editTextSetChangeListener(editTextTrackerParametrTime, " c.");
		editTextSetChangeListener(editTextTrackerParametrPath, " м.");
		editTextSetChangeListener(editTextTrackerParametrAngle, "°");

		setListPreferenceSummaryValueEntries("list_type_sort");

		initRingtonePreference(Settings.KEY_RINGTONE_EVENT_NEW_ALERT);
		initRingtonePreference(Settings.KEY_RINGTONE_EVENT_CANCEL_ALERT);
		initRingtonePreference(Settings.KEY_RINGTONE_EVENT_CONNECT_TO_SERVER);

		setHackSecondPreferenceScreenBlack();
	}

	@Override
	protected void onDestroy() {
		defaultSharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	private void setListPreferenceSummaryValueEntries(String key) {
		ListPreference listPref = (ListPreference) findPreference(key);
		listPref.setOnPreferenceChangeListener((preference, newValue) -> {
			ListPreference listPreference = (ListPreference) preference;
			CharSequence[] entries = listPreference.getEntries();
			// findIndexOfValue maps the stored value to its position, and the label is read from
			// entries at that same position, so the entries and values arrays must line up.
			CharSequence entry = entries[listPreference.findIndexOfValue(newValue.toString())];
			preference.setSummary(entry.toString());
			return true;
		});
		// Shows the label of the value already stored, before any change.
		listPref.setSummary(listPref.getEntry());
	}

	// Nested preference screens on old API levels open in a dialog whose window background is set explicitly
	private void setHackSecondPreferenceScreenBlack() {
		// On API 14 and above nothing is attached.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			Preference.OnPreferenceClickListener onPreferenceClickListener = preference -> {
				PreferenceScreen preferenceScreen = (PreferenceScreen) preference;
				preferenceScreen.getDialog().getWindow().setBackgroundDrawableResource(R.drawable.background_window);
				// Returning false lets the normal click handling still open the nested screen.
				return false;
			};

			((PreferenceScreen) findPreference("pref_second_preferencescreen_key_map"))
					.setOnPreferenceClickListener(onPreferenceClickListener);

			((PreferenceScreen) findPreference("pref_second_preferencescreen_key_tracker"))
					.setOnPreferenceClickListener(onPreferenceClickListener);
		}
	}

	private Settings getSettings() {
		return ((GbrApplication) getApplication()).getSettings();
	}

	/**
	 * When use is false, the stored tracker-use setting is reset and the checkbox is unchecked,
	 * disabled and given a hint that the tracker must be set up first; when true, the hint is
	 * cleared.
	 */
	private void updateSettingsTrackerUse(boolean use) {
		if (use) {
			checkBoxTrackerUse.setEnabled(true);
			checkBoxTrackerUse.setSummary(null);
		} else {
			getSettings().resetTrackerUse();

			checkBoxTrackerUse.setEnabled(false);
			checkBoxTrackerUse.setChecked(false);
			checkBoxTrackerUse.setSummary("Необходимо настроить трекер перед его использованием");
		}
	}

	/**
	 * The summary is the text plus the suffix, e.g. "15" with "°" gives "15°"; the suffix is not
	 * stored.
	 */
	private void editTextSetChangeListener(EditTextPreference view, String suffix) {
		view.setSummary(view.getText() + suffix);
		view.setOnPreferenceChangeListener((preference, o) -> {
			// An empty value is refused; the settings read these fields as numbers or as the key.
			if (((String) o).isEmpty())
				return false;
			preference.setSummary(o + suffix);
			return true;
		});
	}

	private void initRingtonePreference(String key) {
		RingtonePreference rintoneAlerty = (RingtonePreference) findPreference(key);

		// The default is the value already stored under the key, so the picker opens on the
		// current choice.
		rintoneAlerty.setDefaultValue(getStringRingtone(key));

		rintoneAlerty.setSummary(getSummaryRington(getStringRingtone(key)));

		rintoneAlerty.setOnPreferenceChangeListener((preference, o) -> {
			preference.setSummary(getSummaryRington((String) o));
			return true;
		});
	}

	private String getStringFullHost(boolean typeHttp, String host, String port) {
		// Lib.getFullHostFormatted takes the scheme flag, the port as a number and the host.
		return Lib.getFullHostFormatted(typeHttp, Integer.parseInt(port), host);
	}

	private String getSummaryRington(String value) {
		// An empty value means no sound was chosen and shows a fixed label instead of a ringtone
		// title.
		return value.equalsIgnoreCase("") ? "Звук не выбран" : getTitleRingtone(value);
	}

	private String getTitleRingtone(String ringtoneValue) {
		Uri ringtoneUri = Uri.parse(ringtoneValue);
		Ringtone ringtone = RingtoneManager.getRingtone(getBaseContext(), ringtoneUri);

		// getRingtone returns null when the URI cannot be resolved, which falls back to an
		// unknown-ringtone label.
		return ringtone == null ? "Неизвестный сигнал вызова" : ringtone.getTitle(getBaseContext());
	}

	private String getStringRingtone(String key) {
		// Empty string is the default when nothing is stored, which getSummaryRington treats as no
		// sound.
		return PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString(key, "");
	}

	@Override
	public void onBackPressed() {
		boolean result = false;

		// The chain stops at the first difference; any one changed value sets the flag.
		if (typeHTTPCheckBoxValue != typeHTTPCheckBox.isChecked()) {
			result = true;
		} else if (!hostEditTextValue.equals(hostEditText.getText())) {
			result = true;
		} else if (!portEditTextValue.equals(portEditText.getText())) {
			result = true;
		} else if (!timeRequestEditTextValue.equals(timeRequestEditText.getText())) {
			result = true;
		}

		// The calling intent's extras are copied into the result, so the caller gets them back
		// along with the flag.
		setResult(RESULT_OK, new Intent().putExtras(getIntent()).putExtra(KEY_INTENT_UPDATE, result));

		CommandService service = ((GbrApplication) getApplication()).getService();
		// The service may not be running; then only the result is set and no refresh happens.
		if (service != null) {
			service.getManagerNotification().updatePreferenceNotification();
			service.updateTrackerManager();
		}

		super.onBackPressed();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
		if (Lib.equals(key, "app_night_mode")) {
			helperNight.updateNightMode();
		}
	}
}
