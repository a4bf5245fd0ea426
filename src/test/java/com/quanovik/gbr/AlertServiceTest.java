package com.quanovik.gbr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.quanovik.gbr.db.AlertDAO;
import com.quanovik.gbr.entity.Alert;
import com.quanovik.gbr.entity.Coordinate;
import com.quanovik.gbr.entity.DescriptionAlert;
import com.quanovik.gbr.entity.HistoryAlert;
import com.quanovik.gbr.http.handler.UpdAlertListHandler;
import com.quanovik.gbr.notification.NotificationUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** What the service makes of the alarm lists and histories the server sends, and what the DB keeps. */
@RunWith(RobolectricTestRunner.class)
public class AlertServiceTest {
    private CommandService service;
    private NotificationManager notifications;
    private Map<Integer, Alert> alarms;

    @Before
    public void create() {
        Host.install(1); // nothing listens there: the description queries just fail
        service = Robolectric.buildService(CommandService.class).create().get();
        notifications = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        alarms = service.getData().getAlertList();
    }

    @After
    public void destroy() {
        if (CommandService.getService() != null)
            CommandService.getService().onDestroy();
    }

    static Alert alarm(int id, int num, int accept) throws Exception {
        return new Alert(new JSONObject("{\"id\":" + id + ",\"custnum\":" + num + ",\"addr\":\"ул. " + num
                + "\",\"accept\":" + accept + ",\"date\":1700000000,\"lat\":55.75,\"lon\":37.61}"));
    }

    static HashMap<Integer, Alert> list(Alert... alerts) {
        HashMap<Integer, Alert> map = new HashMap<>();
        for (Alert a : alerts)
            map.put(a.getIdCust(), a);
        return map;
    }

    private String info() {
        Notification n = shadowOf(notifications).getNotification(NotificationUtil.ID_NOTIFICATION_INFO);
        notifications.cancelAll();
        return n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private Alert stored(int idCust) {
        AlertDAO dao = service.getApp().getAlertDAO();
        Alert a = dao.getAlert(alarms.get(idCust));
        dao.close();
        return a;
    }

    @Test
    public void updateAlertList() throws Exception {
        service.updateAlertList(list(alarm(5, 12, 0)));
        assertEquals("Новая тревога: 12 (ул. 12)", info());
        assertEquals(Alert.Status.NEW, alarms.get(5).getStatus());
        assertNotNull(stored(5));

        // 5 accepted on the server; 6 and 8 new; 7 came already accepted: neither announced nor stored
        service.updateAlertList(list(alarm(5, 12, 1), alarm(6, 15, 0), alarm(7, 17, 1), alarm(8, 18, 0)));
        assertEquals("Новые тревоги: 15 (ул. 15), 18 (ул. 18)", info());
        assertEquals(Alert.Status.ACCEPT, alarms.get(5).getStatus());
        assertEquals(Alert.Status.ACCEPT, alarms.get(7).getStatus());
        assertNull(stored(7));

        service.updateAlertList(list(alarm(6, 15, 0), alarm(7, 17, 1)));
        assertEquals("Отбой по тревогам: 12, 18", info());
        assertEquals(Alert.Status.CANCEL, alarms.get(5).getStatus());
        assertEquals("Отбой тревоги", stored(5).getHistoryByEventType(HistoryAlert.TYPE_HISTORY_CANCEL_GZ).getEvent());

        // the cancelled ones stay cancelled and are not announced again
        service.updateAlertList(list(alarm(6, 15, 0), alarm(7, 17, 1)));
        assertNull(info());
        service.updateAlertList(list(alarm(7, 17, 1)));
        assertEquals("Отбой тревоги: 15", info());
        assertEquals(4, alarms.size());
    }

    @Test
    public void alertListWithABrokenAlarmIsDropped() throws Exception {
        new UpdAlertListHandler().handlerCmd(new JSONObject("{\"alerts\":[{\"id\":5,\"custnum\":12,\"addr\":\"ул. 12\","
                + "\"accept\":0,\"date\":1700000000},{\"id\":6,\"custnum\":15,\"accept\":0,\"date\":1700000000}]}"), service);
        assertTrue(alarms.isEmpty());
        assertNull(info());
    }

    static HashMap<Integer, ArrayList<HistoryAlert>> history(int idCust, HistoryAlert... h) {
        return new HashMap<>(Map.of(idCust, new ArrayList<>(Arrays.asList(h))));
    }

    @Test
    public void onHistoryAlert() throws Exception {
        Alert five = alarm(5, 12, 1), six = alarm(6, 15, 1);
        for (int poll = 0; poll < 2; poll++) // accepted ones reach the DB on the second poll
            service.updateAlertList(list(five, six, alarm(7, 17, 1)));
        HistoryAlert call = new HistoryAlert(1700000000L, HistoryAlert.TYPE_HISTORY_CALL_GZ, "Вызов"), accept = new HistoryAlert(1700000060L, HistoryAlert.TYPE_HISTORY_ACCEPT_GZ, "Принял"),
                arrival = new HistoryAlert(1700000300L, HistoryAlert.TYPE_HISTORY_ARRIVAL_GZ, "Прибытие");

        service.onHistoryAlert(Const.HISTORY_ADD, history(5, call));
        service.onHistoryAlert(Const.HISTORY_ADD, history(5, accept));
        assertEquals(2, alarms.get(5).getHistory().size());
        assertEquals(Alert.Status.ACCEPT, alarms.get(5).getStatus());
        service.onHistoryAlert(Const.HISTORY_ADD, history(5, arrival));
        assertEquals(Alert.Status.ARRIVED, alarms.get(5).getStatus());

        service.onHistoryAlert(Const.HISTORY_REPLACE, history(6, call, accept));
        service.onHistoryAlert(Const.HISTORY_REPLACE, history(6, accept, call));
        assertEquals(Arrays.asList(call, accept), alarms.get(6).getHistory());
        assertEquals(Alert.Status.ACCEPT, alarms.get(6).getStatus());
        service.onHistoryAlert(Const.HISTORY_REPLACE, history(6, call, accept, arrival));
        Alert a = alarms.get(6);
        assertEquals(Alert.Status.ARRIVED, a.getStatus());
        assertEquals(System.currentTimeMillis() - a.getDate().getTime(), a.getTimeArrival().getTime(), 5000);
        assertEquals(a.getTimeArrival().getTime() / 1000, stored(6).getTimeArrival().getTime() / 1000);

        // a cancelled alarm is not made "arrived" by an added entry
        service.updateAlertList(list(five, six));
        service.onHistoryAlert(Const.HISTORY_ADD, history(7, arrival));
        assertEquals(Alert.Status.CANCEL, alarms.get(7).getStatus());
    }

    @Test
    public void alertDaoRoundTrip() {
        Alert a = new Alert(-1, 5, 12, "ул. Ленина, 5", 0, 1700000000123L, Alert.Status.NEW, false, new Coordinate(55.75, 37.61),
                "Аптека", "3", new DescriptionAlert().setDescriptionAlert(RulesTest.DESC).setRoute("через двор"));
        AlertDAO dao = service.getApp().getAlertDAO();
        a.setTimeMillisArrival(125000);
        dao.writeAlert(a).writeAlert(a).writeTimerAlert(a).writeHistory(a, new ArrayList<>(Arrays.asList(
                new HistoryAlert(1700000000L, HistoryAlert.TYPE_HISTORY_CALL_GZ, "Вызов"), new HistoryAlert(1700000300L, HistoryAlert.TYPE_HISTORY_ARRIVAL_GZ, "Прибытие"))));
        ArrayList<Alert> all = dao.getAlertList();
        assertEquals(a.getIdAlertDB(), dao.getAlert(a).getIdAlertDB()); // found by its date in whole seconds
        dao.close();

        Alert b = all.get(all.size() - 1);
        assertEquals(Arrays.asList(1, a.getIdAlertDB(), 5, 12, "ул. Ленина, 5", "Аптека", "3", 1700000000000L, 125000L, 55.75, 37.61,
                "злая собака", "через двор"), Arrays.asList(all.size(), b.getIdAlertDB(), b.getIdCust(), b.getCustNum(), b.getAddress(),
                b.getName(), b.getLoop(), b.getDate().getTime(), b.getTimeArrival().getTime(), b.getCoordinate().getLat(),
                b.getCoordinate().getLon(), b.getDescription().getAdditionally(), b.getDescription().getRoute()));
        assertEquals(2, b.getHistory().size());
        assertEquals("Прибытие", b.getHistoryByEventType(HistoryAlert.TYPE_HISTORY_ARRIVAL_GZ).getEvent());
        assertEquals(new HistoryAlert(1700000300L, HistoryAlert.TYPE_HISTORY_ARRIVAL_GZ, "").getDate(), b.getHistoryByEventType(HistoryAlert.TYPE_HISTORY_ARRIVAL_GZ).getDate());
    }
}
