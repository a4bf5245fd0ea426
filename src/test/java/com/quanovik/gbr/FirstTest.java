/*
 * Drives the app end to end under Robolectric. Tests that need a server start a GbrServer on a
 * temporary copy of stubs/server/server.txt, with chosen lines dropped and one added. They point
 * the app's host and port settings at it through Host.install, then let Host.open and Host.run
 * start the activities and services the app asks for until the front screen meets a condition. Two
 * pieces of state outlive a single call: the server field and the static CommandService instance.
 * end tears both down after every test, so the next test starts with neither. The cases cover a
 * fresh start, settings reached from the welcome screen, error screens when the kernel list fails,
 * sign-in checks, and car choice followed by alarm polling.
 */
package com.quanovik.gbr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quanovik.gbr.activity.First;
import com.quanovik.gbr.activity.Launcher;
import com.quanovik.gbr.activity.Main;
import com.quanovik.gbr.activity.PreferenceMain;
import com.quanovik.gbr.db.ManagerDB;
import com.quanovik.gbr.exception.ExceptionHandler;
import com.quanovik.gbr.notification.NotificationUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import stubs.server.GbrServer;

/** Start, welcome and settings, kernel list, sign-in and car choice against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FirstTest {
    /**
     * Null whenever no server runs; stop resets it so that a later stop skips the server.
     */
    private GbrServer server;

    /**
     * Runs after every test, so a failed assertion still leaves no service or server behind.
     */
    @After
    public void end() {
        stop();
    }

    /**
     * Each step checks for null, so it can run any number of times: kernelListFailures calls it
     * before each case and once more mid-case, and end calls it again afterwards.
     */
    private void stop() {
        if (CommandService.getService() != null)
            CommandService.getService().onDestroy();
        if (server != null)
            server.stop();
        server = null;
    }

    /** Starts the stand-in on its data without the lines starting with drop, plus line add, and opens First on it. */
    private void serve(String drop, String add) throws Exception {
        // A fresh temporary file per call, so one case's dropped or added lines never reach the
        // next case.
        Path data = Files.createTempFile("server", ".txt");
        StringBuilder b = new StringBuilder();
        // A null drop keeps every line, and "device" removes each line starting with "device". An
        // empty drop removes all lines, because every string starts with "".
        for (String l : Files.readAllLines(Paths.get("stubs/server/server.txt")))
            if (drop == null || !l.startsWith(drop))
                b.append(l).append('\n');
        // The added line goes after the last newline, e.g. "minclient 0.4.4 (1)" becomes the
        // data's final line.
        Files.write(data, (b + add).getBytes("UTF-8"));
        // Port 0 lets the server take a free port, which server.port() reports back.
        server = GbrServer.start(0, data);
        // The settings must point at the server before First opens, because First's first query
        // uses them.
        Host.install(server.port());
        Host.open(new Intent(Host.app(), First.class));
    }

    /**
     * The same default preferences that Host.install writes the host and port into.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(Host.app());
    }

    /**
     * Assumes the id names a TextView on the screen; any other view throws.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** What the preference's dialog does on OK. */
    private static void edit(EditTextPreference p, String value) {
        if (p.getOnPreferenceChangeListener().onPreferenceChange(p, value))
            p.setText(value);
    }

    @Test
    public void startWipesOldSettingsAndOpensFirst() throws Exception {
        GbrApplication app = (GbrApplication) Host.app();
        // Opening the database creates its file, so the later check that the file is gone proves
        // onCreate removed it.
        app.getDB().getWritableDatabase().close();
        prefs().edit().putString("host_s", "old").putString(Settings.KEY_HOST, "old").commit();
        // Clearing the handler first means the instanceof check below can only pass if onCreate
        // installed it.
        Thread.setDefaultUncaughtExceptionHandler(null);
        app.onCreate();
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionHandler);
        assertFalse(prefs().contains(Settings.KEY_HOST));
        assertFalse(app.getDatabasePath(ManagerDB.NAME_DB).exists());
        // Launcher is expected to forward to First here; Host.run opens each activity it asks for
        // until First is in front.
        Host.open(new Intent(app, Launcher.class));
        Activity first = Host.run(s -> s instanceof First);
        assertNotNull(first.findViewById(R.id.fragment_welcome_button_option_go));
    }

    @Test
    public void settingsFromWelcome() throws Exception {
        Activity first = Host.open(new Intent(Host.app(), First.class));
        // The click only records a request for a result; Robolectric does not start
        // PreferenceMain, so the test builds it from the recorded intent.
        first.findViewById(R.id.fragment_welcome_button_option_go).performClick();
        Intent open = shadowOf(first).getNextStartedActivityForResult().intent;
        ActivityController<PreferenceMain> c = Robolectric.buildActivity(PreferenceMain.class, open).setup();
        EditTextPreference host = (EditTextPreference) c.get().findPreference(Settings.KEY_HOST);
        EditTextPreference port = (EditTextPreference) c.get().findPreference(Settings.KEY_PORT);
        edit(host, "127.0.0.1");
        edit(port, "8080");
        // The host summary joins host and port into a URL, in the form RulesTest checks for
        // Lib.getFullHostFormatted.
        assertEquals("http://127.0.0.1:8080/", host.getSummary().toString());
        assertEquals("8080", port.getSummary().toString());
        edit(port, ""); // refused: the port stays
        assertEquals("8080 http://127.0.0.1:8080/", port.getText() + " " + host.getSummary());

        // Going back sets the result intent that First receives on the next line.
        c.get().onBackPressed();
        Intent result = shadowOf(c.get()).getResultIntent();
        // True because the connection settings changed during this visit.
        assertTrue(result.getBooleanExtra(PreferenceMain.KEY_INTENT_UPDATE, false));
        // On an update result First starts CommandService for the kernel list, which the recorded
        // service intent shows.
        shadowOf(first).receiveResult(open, Activity.RESULT_OK, result);
        assertEquals(CommandService.TYPE_GET_LIST_KERNEL, shadowOf(Host.app()).getNextStartedService().getIntExtra(Const.TYPE, 0));

        // Night mode recreates the screen in the other theme; no connection change: update false.
        c = Robolectric.buildActivity(PreferenceMain.class, open).setup();
        assertEquals(R.style.Theme_Quanovik_Gbr_Light, c.get().getThemeResId());
        prefs().edit().putString(Settings.KEY_APP_NIGHT_MODE, "32").commit();
        // Idling the main looper lets the preference change recreate the activity in the new
        // theme.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.style.Theme_Quanovik_Gbr_Night, c.get().getThemeResId());
        c.get().onBackPressed();
        // The default is true, so false can only come from the activity setting the extra to
        // false.
        assertFalse(shadowOf(c.get()).getResultIntent().getBooleanExtra(PreferenceMain.KEY_INTENT_UPDATE, true));
    }

    @Test
    public void kernelListFailures() throws Exception {
        // Each row holds the prefix of lines to drop, the line to add, the expected reason text
        // and the expected advice text.
        Object[][] cases = {
                {"device", "", R.string.fragment_error_reason_device_not_registered_fail_text, R.string.fragment_error_advice_device_not_registered_fail_text},
                {null, "minclient 0.4.4 (1)", R.string.fragment_error_reason_version_client_fail_text, R.string.fragment_error_advice_version_client_fail_text},
                {null, "version 0.4.3 (9)", R.string.fragment_error_reason_version_server_fail_text, R.string.fragment_error_advice_version_server_fail_text},
                {"", "", R.string.fragment_error_reason_connection_fail_text, R.string.fragment_error_advice_connection_fail_text},
                {"kernel", "", R.string.fragment_error_reason_not_kernel_registered_fail_text, R.string.fragment_error_advice_not_kernel_registered_fail_text}};
        for (Object[] c : cases) {
            // Ends the previous case's server and service so each case starts from a new First.
            stop();
            serve((String) c[0], (String) c[1]);
            // With every line dropped, the server is stopped as well, so the query cannot connect
            // at all.
            if ("".equals(c[0]))
                stop(); // nothing listening
            // Waits until the front screen shows an error fragment.
            Activity a = Host.run(s -> s.findViewById(R.id.fragment_error_reason) != null);
            String host = ((GbrApplication) Host.app()).getSettings().getHost();
            // The reason text takes the configured host as its format argument.
            assertEquals(a.getString((Integer) c[2], host), text(a, R.id.fragment_error_reason));
            assertEquals(a.getString((Integer) c[3]), text(a, R.id.fragment_error_advice_text));
            View retry = a.findViewById(R.id.fragment_error_button_refresh);
            // The retry button is hidden for the two version cases (null drop) and the device
            // case, and shown for the connection and kernel cases.
            assertEquals(c[0] == null || c[0].equals("device") ? View.GONE : View.VISIBLE, retry.getVisibility());
            if (retry.isShown()) {
                retry.performClick();
                // peek leaves the retry intent queued; after the last case, the Host.run inside
                // background starts it.
                assertEquals(CommandService.TYPE_GET_LIST_KERNEL, shadowOf(Host.app()).peekNextStartedService().getIntExtra(Const.TYPE, 0));
            }
        }
        // In the background the retried query ends as a notification that opens First on the error.
        Activity a = Host.open(background(3));
        assertEquals(a.getString(R.string.fragment_error_reason_not_kernel_registered_fail_text), text(a, R.id.fragment_error_reason));
    }

    /** Puts the app in the background, runs the query asked for and returns the intent of the notification it ends in. */
    private static Intent background(int fragment) throws Exception {
        ((GbrApplication) Host.app()).setVisibleApp(false);
        // While the app is not visible, the query's outcome is awaited as the foreground
        // notification rather than a screen.
        NotificationManager nm = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The predicate ignores the screen and waits only for the notification to exist.
        Host.run(s -> shadowOf(nm).getNotification(NotificationUtil.ID_NOTIFICATION_FOREGROUND) != null);
        Intent open = shadowOf(shadowOf(nm).getNotification(NotificationUtil.ID_NOTIFICATION_FOREGROUND).contentIntent).getSavedIntent();
        // The fragment extra must equal the caller's expectation: 3 for the error screen, 2 for
        // the sign-in form.
        assertEquals(fragment, open.getIntExtra("fragment", 0));
        return open;
    }

    private Activity signIn(String login, String password) throws Exception {
        // Waits for the sign-in form, fills both fields and clicks login. It returns the form's
        // activity, not whatever opens next.
        Activity a = Host.run(s -> s.findViewById(R.id.fragment_authorization_button_login) != null);
        ((TextView) a.findViewById(R.id.fragment_authorization_login_field)).setText(login);
        ((TextView) a.findViewById(R.id.fragment_authorization_pass_field)).setText(password);
        a.findViewById(R.id.fragment_authorization_button_login).performClick();
        return a;
    }

    @Test
    public void signIn() throws Exception {
        serve(null, "");
        // With the full server data, the backgrounded kernel query ends in a notification that
        // opens the sign-in form.
        Activity a = Host.open(background(2));
        // The spinner's items appear in Host.texts as "- " lines, one per kernel from the server.
        assertTrue(Host.texts(a).contains("- Центральный пульт\n- Северный пульт\n"));
        ConnectivityManager cm = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks every network disconnected so the next sign-in fails its connectivity check.
        for (NetworkInfo n : cm.getAllNetworkInfo())
            shadowOf(n).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        signIn("gz1", "111");
        assertEquals(a.getString(R.string.fragment_authorization_toast_not_internet), ShadowToast.getTextOfLatestToast());
        // install gives connected networks again and rewrites host and port to this server.
        Host.install(server.port());
        signIn("", "111");
        assertEquals(a.getString(R.string.fragment_authorization_toast_not_field_login), ShadowToast.getTextOfLatestToast());
        signIn("gz1", "");
        assertEquals(a.getString(R.string.fragment_authorization_toast_not_field_password), ShadowToast.getTextOfLatestToast());
        // Wrong password on the second kernel: the form comes back with the server's text and that kernel.
        ((Spinner) a.findViewById(R.id.fragment_authorization_pult_list_field)).setSelection(1);
        signIn("north", "000");
        // Waits for both the server's refusal toast and the form in front again.
        a = Host.run(s -> "Неверный логин или пароль".equals(ShadowToast.getTextOfLatestToast()) && s.findViewById(R.id.fragment_authorization_button_login) != null);
        assertEquals("north", text(a, R.id.fragment_authorization_login_field));
        signIn("north", "333");
        // With the right password, the flow ends on Main.
        Host.run(s -> s instanceof Main);
    }

    @Test
    public void carChoice() throws Exception {
        serve(null, "");
        // The default kernel selection with these credentials leads to the car list, not straight
        // to Main.
        signIn("gz2", "222");
        Activity a = Host.run(s -> s.findViewById(R.id.list_car) != null);
        ListView cars = a.findViewById(R.id.list_car);
        assertTrue(Host.texts(a).contains("- ГЗ-2\n- ГЗ-3\n"));
        // Position 1 is the second car listed, whose id the server data sets to 202.
        cars.performItemClick(cars.getChildAt(1), 1, 1);
        a.findViewById(R.id.accept_button).performClick();
        Host.run(s -> s instanceof Main);
        // The chosen car is kept in the running service's data.
        assertEquals(202, CommandService.getService().getData().getCar().getId());
        assertEquals(a.getString(R.string.notification_internet_on),
                shadowOf(CommandService.getService()).getLastForegroundNotification().extras.getString("android.text"));
        // Polling: an alarm raised after the first list arrives.
        Host.run(s -> CommandService.getService().isInicLoad());
        // The server queues an alarm with customer 12 and that address for the next poll.
        server.command("alarm 12 ул. Ленина, 5");
        // Main's list shows the polled alarm as its only row.
        Host.run(s -> ((ListView) s.findViewById(android.R.id.list)).getCount() == 1);
        // Signed in, the launcher opens Main.
        Host.open(new Intent(Host.app(), Launcher.class));
        Host.run(s -> s instanceof Main);
    }
}
