/*
 * Activity base whose setContentView(int) installs the layout's view with id toolbar as the
 * support action bar.
 */
package com.quanovik.gbr.activity;

import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;

import com.quanovik.gbr.R;

public class ToolbarActivity extends ActionBarActivity {

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// The toolbar is looked up only after the layout is inflated, so it must exist in every
		// layout passed here.
		setSupportActionBar(getToolBar());
	}

	protected Toolbar getToolBar() {
		return (Toolbar) findViewById(R.id.toolbar);
	}
}
