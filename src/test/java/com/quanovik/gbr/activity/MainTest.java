/*
 * Drives the app end to end under Robolectric against a local GbrServer started on a free port.
 * Each test first signs in through Launcher and First. It then sends the server text commands
 * (alarm, arrived, cancel, logoutall) and waits with Host.run until the app shows the result.
 * Host.run takes a predicate over the current activity and returns the activity that met it, so
 * each wait names the condition it needs. The tests check list rows, notifications, stored alerts,
 * the details pager and map overlay, and how CommandService ends on sign out and exit.
 */
package com.quanovik.gbr.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.quanovik.gbr.CommandService;
import com.quanovik.gbr.GbrApplication;
import com.quanovik.gbr.Host;
import com.quanovik.gbr.R;
import com.quanovik.gbr.Settings;
import com.quanovik.gbr.db.AlertDAO;
import com.quanovik.gbr.entity.Alert;
import com.quanovik.gbr.notification.NotificationUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowPowerManager;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;
import java.util.TimeZone;

import ru.yandex.yandexmapkit.MapController;
import ru.yandex.yandexmapkit.overlay.Overlay;
import ru.yandex.yandexmapkit.overlay.OverlayItem;
import stubs.server.GbrServer;

/** Main with the server stand-in: alarms arriving, the list, details, map, sign out and exit. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
    /**
     * The zone in force before the test. signIn switches to UTC, and tearDown restores this value
     * so later tests keep the machine's zone.
     */
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * Assigned only in signIn, so every test has to call signIn before tearDown reads it.
     */
    private GbrServer server;

    @After
    public void tearDown() {
        // After sign out or exit the service may already be gone, hence the null check. A service
        // left running would carry its state into the next test.
        if (CommandService.getService() != null)
            CommandService.getService().onDestroy();
        server.stop();
        TimeZone.setDefault(zone);
    }

    /** Signs in as gz1/111 (one car) from First as a user would, polling every second, and returns Main. */
    private Main signIn() throws Exception {
        // UTC makes any time the app formats independent of the machine's zone.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // Port 0 lets the system choose a free port, read back through server.port().
        server = GbrServer.start(0, Paths.get("stubs/server/server.txt"));
        Host.install(server.port());
        // Written before Launcher starts, so the service polls every second and each Host.run wait
        // lasts about one poll. The preference holds the value as text, hence "1".
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putString(Settings.KEY_TIME_REPEAT_REQUEST, "1").commit();
        Host.open(new Intent(Host.app(), Launcher.class));
        // The wait ends on whichever activity has the login button, which is First rather than
        // Launcher.
        Activity first = Host.run(s -> s.findViewById(R.id.fragment_authorization_button_login) != null);
        ((TextView) first.findViewById(R.id.fragment_authorization_login_field)).setText("gz1");
        ((TextView) first.findViewById(R.id.fragment_authorization_pass_field)).setText("111");
        // Main only appears once the server accepts gz1/111, so the next wait also covers the
        // sign-in round trip.
        first.findViewById(R.id.fragment_authorization_button_login).performClick();
        return (Main) Host.run(s -> s instanceof Main);
    }

    /** The list row of object num, or null. */
    private static View row(Activity main, int num) {
        // Only rows laid out as children are searched, so a row scrolled off screen reads as
        // missing. The null check covers activities without the list, such as First.
        ListView list = (ListView) main.findViewById(android.R.id.list);
        for (int i = 0; list != null && i < list.getChildCount(); i++)
            if (text(list.getChildAt(i), R.id.cust_num_object).equals(String.valueOf(num)))
                return list.getChildAt(i);
        return null;
    }

    /**
     * Taps the row of object num as a list item click, then waits until the details pager exists.
     */
    private static void tapRow(Main main, int num) throws Exception {
        ListView list = (ListView) main.findViewById(android.R.id.list);
        // performItemClick needs both the row view and its adapter position, and both come from
        // the same lookup.
        list.performItemClick(row(main, num), list.getPositionForView(row(main, num)), 0);
        Host.run(s -> s.findViewById(R.id.viewpager) != null);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * The menu item's handler has to show an AlertDialog, and the positive button is pressed on
     * the latest dialog shown.
     */
    private static void confirm(Main main, int menuItem) {
        shadowOf(main).clickMenuItem(menuItem);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Only the latest toast counts, so an earlier toast with this text does not end the wait.
     */
    private static void awaitToast(String text) throws Exception {
        Host.run(s -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void alarmArrivesIsDescribedAndCancelled() throws Exception {
        signIn();
        // One command carries the object number, the address, optional coordinates after @, and
        // key=value fields after the bar.
        server.command("alarm 12 ул. Ленина, 5 @55.75,37.61 | name=Аптека; loop=3; porch=2");
        Host.run(s -> row(s, 12) != null);
        NotificationManager notifications = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Новая тревога: 12 (ул. Ленина, 5)",
                shadowOf(notifications).getNotification(NotificationUtil.ID_NOTIFICATION_INFO).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The service's map holds the only alert. Its porch is waited for rather than asserted,
        // because the row can appear before the description is filled in.
        Alert alert = CommandService.getService().getData().getAlertList().values().iterator().next();
        Host.run(s -> alert.getDescription().getPorch().equals("2"));
        assertEquals("Аптека 3", alert.getName() + " " + alert.getLoop());
        server.command("arrived 12");
        Host.run(s -> alert.getStatus() == Alert.Status.ARRIVED);
        server.command("cancel 12");
        Host.run(s -> text(row(s, 12), R.id.status_alert).equals("Отбой"));
        // The same notification ID now shows the cancel text, so the info notification is replaced
        // rather than added.
        assertEquals("Отбой тревоги: 12",
                shadowOf(notifications).getNotification(NotificationUtil.ID_NOTIFICATION_INFO).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // This reads the alert back from the database, not from the service. Index 0 works because
        // only one alarm was raised.
        AlertDAO dao = ((GbrApplication) Host.app()).getAlertDAO();
        Alert stored = dao.getAlertList().get(0);
        dao.close();
        assertEquals("12 Аптека 3 ул. Ленина, 5 2", stored.getCustNum() + " " + stored.getName() + " " + stored.getLoop() + " "
                + stored.getAddress() + " " + stored.getDescription().getPorch());
        // Three history entries, in order, for the three commands sent about object 12.
        assertEquals("[1, 3, 6]", stored.getHistory().stream().map(h -> h.getType()).toList().toString());
    }

    @Test
    public void serverEndingTheSessionSignsInAgain() throws Exception {
        Main main = signIn();
        // The server drops every session, and the next poll finds out.
        server.command("logoutall");
        awaitToast("Сервер завершил сеанс, вход выполняется заново");
        server.command("alarm 12 ул. Ленина, 5");
        // assertSame shows the second sign-in happens inside the same Main rather than opening a
        // new one.
        assertSame(main, Host.run(s -> row(s, 12) != null));
        CommandService.getService().stop(); // the second sign-in took the wake lock again; one stop frees it
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void acceptShowsTheStatusAndFailuresGiveTheButtonBack() throws Exception {
        Main main = signIn();
        server.command("alarm 17 ул. Мира, 3");
        server.command("alarm 12 ул. Ленина, 5");
        server.command("alarm 15 ул. Мира, 1");
        // Object 15 was sent last, so once its row is present the other two rows have arrived too.
        Host.run(s -> row(s, 15) != null);
        View row = row(main, 12);
        // Object 12 heads the list although it was raised second, so rows are not in arrival
        // order.
        assertSame(row, ((ListView) main.findViewById(android.R.id.list)).getChildAt(0));
        assertEquals("ул. Ленина, 5", text(row, R.id.address_object));
        String timer = text(row, R.id.timer_arrival_gz);
        // The pattern matches a timer of a few seconds: +00:0 followed by one digit.
        assertTrue(timer, timer.matches("\\+00:0\\d"));
        // Waiting for the text to change shows that the timer ticks while the alarm is open.
        Host.run(s -> !text(row(s, 12), R.id.timer_arrival_gz).equals(timer));
        row.findViewById(R.id.button_accept_alert).performClick();
        Host.run(s -> text(row(s, 12), R.id.status_alert).equals("Принято"));
        // The row is looked up again because an accepted row hides its accept button.
        assertEquals(View.GONE, row(main, 12).findViewById(R.id.button_accept_alert).getVisibility());
        // The stand-in forgets object 15 just before the tap: the server refuses the accept.
        server.command("cancel 15");
        Button button = row(main, 15).findViewById(R.id.button_accept_alert);
        button.performClick();
        // The button is disabled while the request is out and enabled again once the refusal
        // arrives.
        assertFalse(button.isEnabled());
        awaitToast("Не удалось принять тревогу по объекту № 15");
        assertTrue(button.isEnabled());
        // What the poll reports after 20 s without an answer: nothing is sent then.
        CommandService.getService().onConnectToServer(false);
        row(main, 17).findViewById(R.id.button_accept_alert).performClick();
        // The toast is read with no wait: the refusal is decided locally, before anything is sent.
        assertEquals("Нет связи с сервером, тревогу принять нельзя", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void detailsShowTheAlarmAndItsPlaceOnTheMap() throws Exception {
        Main main = signIn();
        server.command("alarm 12 ул. Ленина, 5 @55.75,37.61 | name=Аптека; loop=3");
        server.command("alarm 15 ул. Мира, 1 @55.7,37.5");
        server.command("alarm 17 ул. Мира, 3");
        Host.run(s -> row(s, 17) != null);
        tapRow(main, 12);
        String texts = Host.texts(main);
        // Tab titles come first, then label and value pairs, each followed by a newline.
        assertTrue(texts, texts.contains("Описание\nИстория\nКарта\nНомер объекта\n12\nОбъект\nАптека\n"));
        assertTrue(texts, texts.contains("Шлейф\n3\nАдрес\nул. Ленина, 5\n") && texts.contains("Вызов ГЗ"));
        server.command("arrived 12");
        Host.run(s -> Host.texts(s).contains("Прибытие ГЗ"));
        // The address link opens the map on the alarm, drawn with the selected marker among those with coordinates.
        main.findViewById(R.id.description_address).performClick();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        // Index 2 is the third tab, the map.
        assertEquals(2, pager.getCurrentItem());
        MapController controller = CommandService.getService().getMapView().getMapController();
        assertEquals("55.75,37.61", controller.getMapCenter().lat + "," + controller.getMapCenter().lon);
        Overlay overlay = controller.getOverlayManager().getOverlays().get(0);
        Bitmap selected = BitmapFactory.decodeResource(main.getResources(), R.drawable.marker_alert_selected);
        StringBuilder markers = new StringBuilder();
        for (OverlayItem item : overlay.items)
            markers.append(item.balloon.text).append(((BitmapDrawable) item.drawable).getBitmap().getPixel(16, 18) == selected.getPixel(16, 18)).append('\n');
        // Object 17 has no coordinates and gets no marker, and only object 12 is drawn as
        // selected.
        assertEquals("Объект: 12\nАдрес: ул. Ленина, 5true\nОбъект: 15\nАдрес: ул. Мира, 1false\n", markers.toString());
        // Clearing the centre means the next check can only pass if the menu item moved the map.
        controller.setPositionNoAnimationTo(null);
        shadowOf(main).clickMenuItem(R.id.location_alarm);
        assertEquals(37.61, controller.getMapCenter().lon, 0);
        // A cancelled alarm is not shown on the map.
        server.command("cancel 12");
        Host.run(s -> Host.texts(s).contains("Отбой тревоги"));
        // Back to the description page, where the address link sits.
        pager.setCurrentItem(0);
        main.findViewById(R.id.description_address).performClick();
        assertEquals("По тревоге дан отбой, объект на карте не показывается", ShadowToast.getTextOfLatestToast());
        // An alarm without coordinates has nothing to centre on.
        main.onBackPressed();
        Host.run(s -> row(s, 17) != null);
        tapRow(main, 17);
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(2);
        shadowOf(main).clickMenuItem(R.id.location_alarm);
        assertEquals("Объект не привязан к карте", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signOutEndsTheSessionAndOpensFirst() throws Exception {
        Main main = signIn();
        confirm(main, R.id.menu_logout);
        // First opens only after the service has ended the session.
        Host.run(s -> s instanceof First);
        assertTrue(main.isFinishing());
        assertTrue(shadowOf(CommandService.getService()).isStoppedBySelf());
    }

    @Test
    public void exitWhenTheServerRefusesTheLogoutEndsLocally() throws Exception {
        Main main = signIn();
        // The session is already gone, so the server refuses the logout that exit sends.
        server.command("logoutall");
        confirm(main, R.id.menu_exit);
        Host.run(s -> main.isFinishing());
        assertTrue(shadowOf(CommandService.getService()).isStoppedBySelf());
        // Unlike sign out, exit opens no activity.
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
    }
}
