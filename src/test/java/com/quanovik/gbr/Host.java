package com.quanovik.gbr;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.Predicate;

/**
 * The host's part that Robolectric leaves to the caller: the install's permissions, starting the
 * activities and the service that the app asks for, and running the main looper while the app's
 * own threads work.
 */
public class Host {
    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Grants what an install grants, gives a connected network and points the server setting at 127.0.0.1:port. */
    public static void install(int port) {
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
            ReflectionHelpers.setField(info, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
            shadowOf(manager).setNetworkInfo(type, info);
        }
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString(Settings.KEY_HOST, "127.0.0.1").putString(Settings.KEY_PORT, String.valueOf(port)).commit();
    }

    private static ActivityController<? extends Activity> screen;

    /** Opens an activity as the launcher would, the screen in front put to the background. */
    public static Activity open(Intent intent) throws Exception {
        // A screen of an earlier test's application is left as it is.
        if (screen != null && screen.get().getApplication() == app() && !screen.get().isDestroyed())
            screen.pause().stop();
        screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup();
        return screen.get();
    }

    /** Starts what the app asked for and runs the main looper until the screen in front satisfies done, or 10 s. */
    public static Activity run(Predicate<Activity> done) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            Intent service;
            while ((service = shadowOf(app()).getNextStartedService()) != null) {
                if (CommandService.getService() == null)
                    Robolectric.buildService(CommandService.class, service).create();
                CommandService.getService().onStartCommand(service, 0, 1);
            }
            Intent next = shadowOf(app()).getNextStartedActivity();
            if (next != null)
                open(next);
            shadowOf(Looper.getMainLooper()).idle();
            if (next == null && screen != null && done.test(screen.get()))
                return screen.get();
        }
        Activity last = screen == null ? null : screen.get();
        throw new AssertionError("timed out on " + last + ": " + texts(last));
    }

    /** The shown texts of a screen, and the items of its lists and spinners. */
    public static String texts(Activity screen) {
        StringBuilder s = new StringBuilder();
        if (screen != null)
            texts(screen.getWindow().getDecorView(), s);
        return s.toString();
    }

    private static void texts(View view, StringBuilder s) {
        if (!view.isShown())
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            s.append(((TextView) view).getText()).append('\n');
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null)
            for (int i = 0; i < ((AdapterView<?>) view).getAdapter().getCount(); i++)
                s.append("- ").append(((AdapterView<?>) view).getAdapter().getItem(i)).append('\n');
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), s);
    }
}
