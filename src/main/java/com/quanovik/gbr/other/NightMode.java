/*
 * Pairs a Configuration night flag, UI_MODE_NIGHT_YES or UI_MODE_NIGHT_NO, with its localized
 * title; the two factories are the only way to create one. getStringValue gives the flag as
 * decimal text, and toString gives the title.
 */
package com.quanovik.gbr.other;

import android.content.Context;
import android.content.res.Configuration;

import com.quanovik.gbr.R;

public class NightMode {
	private final String text;
	private final int value;
	
	public static NightMode createModeYes(Context context) {
		return new NightMode(Configuration.UI_MODE_NIGHT_YES, context
				.getResources().getString(R.string.app_night_mode_values_title_on));
	}
	
	public static NightMode createModeNo(Context context) {
		return new NightMode(Configuration.UI_MODE_NIGHT_NO, context
				.getResources().getString(R.string.app_night_mode_values_title_off));
	}
	
	private NightMode(int value, String title) {
		this.value = value;
		this.text = title;
	}
	
	public String getText() {
		return text;
	}
	
	public int getIntValue() {
		return value;
	}
	
	public String getStringValue() {
		return String.valueOf(value);
	}
	
	@Override
	public String toString() {
		return text;
	}
}
