/*
 * Tests the History screen over the local database. Rows are written straight through the app's
 * AlertDAO, History is opened through Host, and loaded decides when its work has settled. shown
 * reads customer numbers from the list adapter in order. text and sortShown read the count, the
 * empty text and the sort menu item, and hidden views count as empty. One test checks the default
 * last-day period and the sort toggle. The other checks an empty default period, then days chosen
 * through action-bar item 1 and its date picker.
 */
package com.quanovik.gbr;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quanovik.gbr.activity.History;
import com.quanovik.gbr.entity.Alert;
import com.quanovik.gbr.entity.Coordinate;
import com.quanovik.gbr.entity.DescriptionAlert;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** The history screen over the local DB, written as CommandService writes alarms. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    /**
     * One hour in milliseconds.
     */
    private static final long HOUR = 3600 * 1000L;

    /**
     * The customer number fills both numeric fields and ends the address, and the value writeAlert
     * returns is closed at once.
     */
    private static void store(int custNum, long date) {
        ((GbrApplication) Host.app()).getAlertDAO().writeAlert(new Alert(-1, custNum, custNum, "ул. Ленина, " + custNum, 0, date,
                Alert.Status.NEW, false, new Coordinate(55.75, 37.61), "Аптека", "3", new DescriptionAlert())).close();
    }

    /**
     * A hidden view reads as "", so an assertion on text that should not show compares against the
     * empty string.
     */
    private static String text(Activity a, int id) {
        View v = a.findViewById(id);
        return v.isShown() ? ((TextView) v).getText().toString() : "";
    }

    /**
     * The loop stops at once when the list is hidden, giving ""; otherwise it returns the customer
     * numbers in adapter order, e.g. "11 12".
     */
    private static String shown(Activity a) {
        ListView list = a.findViewById(R.id.history_alert_list);
        ListAdapter adapter = list.getAdapter();
        StringBuilder s = new StringBuilder();
        for (int i = 0; list.isShown() && i < adapter.getCount(); i++)
            s.append(((Alert) adapter.getItem(i)).getCustNum()).append(' ');
        return s.toString().trim();
    }

    private static boolean sortShown(Activity a) {
        return ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.list_sort).isVisible();
    }

    /**
     * The loads are over: no loader thread (Robolectric's spinner reports a selection twice, so
     * two may run), no progress, and either the list or the empty text.
     */
    private static boolean loaded(Activity a) {
        // Any thread whose stack holds History's run method means a load is still going.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
            for (StackTraceElement e : stack)
                if (e.getClassName().equals(History.class.getName()) && e.getMethodName().equals("run"))
                    return false;
        return !a.findViewById(R.id.load_progress_bar).isShown()
                && (a.findViewById(R.id.history_alert_list).isShown() || a.findViewById(R.id.history_empty).isShown());
    }

    /** Action-bar item 1, then a day in its picker. */
    private static Activity pick(History a, Calendar day) throws Exception {
        // Item 1 of the action-bar navigation is the one whose date picker chooses the day.
        a.getSupportActionBar().setSelectedNavigationItem(1);
        // Robolectric's showDialog asks onCreateDialog(int) only; the platform's asks History's onCreateDialog(int, Bundle).
        DatePickerDialog dialog = ReflectionHelpers.callInstanceMethod(a, "onCreateDialog",
                ClassParameter.from(int.class, Const.DIALOG_HISTORY_DATE_PICKER), ClassParameter.from(Bundle.class, new Bundle()));
        dialog.show();
        // Calendar's month is zero-based, as DatePickerDialog expects, so it passes unchanged.
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // Confirming the day starts the load that loaded waits for.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return Host.run(HistoryTest::loaded);
    }

    @Test
    public void lastDayCountAndSort() throws Exception {
        long now = System.currentTimeMillis();
        // Stored two and one hour ago, 11 and 12 fall in the last day; 13, at 25 hours ago, does
        // not. So the list shows "11 12", older first, and the count is 2.
        store(11, now - 2 * HOUR);
        store(12, now - HOUR);
        store(13, now - 25 * HOUR);
        Activity a = Host.open(new Intent(Host.app(), History.class));
        Host.run(HistoryTest::loaded);
        assertEquals("11 12", shown(a));
        assertEquals("Всего тревог: 2", text(a, R.id.text_history_alert_count));
        assertTrue(sortShown(a));
        ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.list_sort, 0);
        // Sorting reloads the list, so the reversed order is awaited rather than read at once.
        Host.run(x -> shown(x).equals("12 11"));
    }

    @Test
    public void emptyPeriodAndPickedDay() throws Exception {
        Calendar day = Calendar.getInstance();
        // Noon three days back, so the two hours either way below stay within the picked day.
        day.add(Calendar.DAY_OF_MONTH, -3);
        day.set(Calendar.HOUR_OF_DAY, 12);
        History a = (History) Host.open(new Intent(Host.app(), History.class));
        Host.run(HistoryTest::loaded);
        String period = text(a, R.id.history_empty);
        // With nothing stored, the empty text names a period whose dates include today.
        assertTrue(period, period.startsWith("Нет тревог с ") && period.contains(new SimpleDateFormat("dd MMMM").format(new Date())));
        assertEquals("Всего тревог: 0", text(a, R.id.text_history_alert_count));
        assertFalse(sortShown(a));

        // 21 at noon and 22 two hours later fall on the picked day; 23, a day earlier, stays out.
        store(21, day.getTimeInMillis());
        store(22, day.getTimeInMillis() + 2 * HOUR);
        store(23, day.getTimeInMillis() - 24 * HOUR);
        pick(a, day);
        assertEquals("21 22", shown(a));
        assertEquals("Всего тревог: 2", text(a, R.id.text_history_alert_count));
        assertTrue(sortShown(a));

        // Five days back has no stored alarms, so the empty text names that single day.
        day.add(Calendar.DAY_OF_MONTH, -2);
        pick(a, day);
        assertEquals("Нет тревог за " + new SimpleDateFormat("dd MMMM").format(day.getTime()), text(a, R.id.history_empty));
        assertFalse(sortShown(a));
    }
}
