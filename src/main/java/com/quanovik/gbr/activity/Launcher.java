/*
 * Finishes itself and then starts First when the application has no service or the service is not
 * authorized. When the service reports authorized, it starts Main instead, in a new task that
 * clears activities above it.
 */
package com.quanovik.gbr.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quanovik.gbr.GbrApplication;

public class Launcher extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	finish();
	Intent intent;
	if (getApp().getService() == null)
	    intent = new Intent(this, First.class);
	else if (getApp().getService().isAuthorized())
	    intent = new Intent(this, Main.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(
		    Intent.FLAG_ACTIVITY_NEW_TASK);
	else
	    intent = new Intent(this, First.class);
	startActivity(intent);
    }

    private GbrApplication getApp() {
	return (GbrApplication) getApplication();
    }
}
