/*
 * Shows stored alerts filtered either to the last 24 hours or to one picked calendar day, chosen
 * from an action-bar list whose third entry exists only while a picked date is held. The
 * navigation selection, the date dialog and the sort toggle set the calendar and typeSort fields.
 * A load runs this activity's run() on a new thread, which reads every alert from the DAO, keeps
 * those inside a Period, and hands them back on the UI thread into the application's shared
 * history list. showHistory then gives that list and the sort direction to the fragment, sets the
 * empty text, refreshes the menu and updates the bottom count. The selected entry, sort direction
 * and date survive recreation through the saved bundle.
 */
package com.quanovik.gbr.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.TextView;

import com.quanovik.gbr.Const;
import com.quanovik.gbr.R;
import com.quanovik.gbr.activity.fragment.history.GeneralHistoryFragment;
import com.quanovik.gbr.db.AlertDAO;
import com.quanovik.gbr.entity.Alert;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class History extends BaseActivity implements ActionBar.OnNavigationListener, Runnable,
	AdapterView.OnItemClickListener {
    public static final int TYPE_SORT_DESCREASING = -1;
    public static final int TYPE_SORT_ASCENDING = 1;
    public static final int REQUEST_CODE = 4;
    /**
     * Negated by the sort menu item and passed with the list to the fragment.
     */
    private int typeSort;
    /**
     * Last handled action-bar entry: 0 is the last 24 hours, 1 opens the date picker, 2 is the
     * picked day.
     */
    private int selectedNavigationItem;
    private ArrayAdapter<String> adapter;
    /**
     * Picked day, or null for the last 24 hours; volatile because the loader thread reads it while
     * the UI thread replaces it.
     */
    private volatile Calendar calendar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// An empty bundle makes the getters below return their defaults on first launch, so calendar
	// starts as null.
	if (savedInstanceState == null)
	    savedInstanceState = new Bundle();
	typeSort = savedInstanceState.getInt("typeSort", getApp().getSettings().getTypeHistorySort());
	calendar = (Calendar) savedInstanceState.getSerializable("dateQuery");
	selectedNavigationItem = savedInstanceState.getInt("selectedNavigationItem", 0);
	setContentView(R.layout.activity_history);
	ActionBar bar = getSupportActionBar();
	bar.setDisplayHomeAsUpEnabled(true);
	bar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
	adapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item_action_bar_filter);
	String[] stringArray = getResources().getStringArray(R.array.activity_history_filter_date);
	for (String string : stringArray)
	    adapter.add(string);
	// The adapter holds only the fixed strings, so a restored picked-day selection needs its entry
	// rebuilt from the saved date.
	if (selectedNavigationItem == 2)
	    adapter.add(getDateFormateFromActionBar(calendar.getTime()));
	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	bar.setListNavigationCallbacks(adapter, this);
	bar.setSelectedNavigationItem(selectedNavigationItem);
	getFragment().setVisibleTextEmpty(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
	getMenuInflater().inflate(R.menu.history, menu);
	GeneralHistoryFragment fragment = getFragment();
	// The sort item is shown only when there are alerts to sort.
	if (fragment == null || fragment.isEmpty())
	    menu.findItem(R.id.list_sort).setVisible(false);
	else
	    menu.findItem(R.id.list_sort).setVisible(true);
	return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	switch (item.getItemId()) {
	case android.R.id.home:
	    onBackPressed();
	    break;
	case R.id.list_sort:
	    // Flips the direction, for example 1 becomes -1, and redisplays the loaded list without a
	    // new query.
	    typeSort *= -1;
	    showHistory(getFragment());
	    break;
	}
	return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
	// Read from the action bar so onCreate can restore the filter, including the picked-date
	// entry.
	outState.putInt("selectedNavigationItem", getSupportActionBar().getSelectedNavigationIndex());
	outState.putInt("typeSort", typeSort);
	outState.putSerializable("dateQuery", calendar);
	super.onSaveInstanceState(outState);
    }

    private void showHistory(GeneralHistoryFragment historyFragment) {
	historyFragment.setAlertList(getApp().getHistoryAlertList(), typeSort);
	if (historyFragment.actionListEmpty()) {
	    if (calendar == null) {
		// The window is recomputed from the current time, so at 14:05 the text spans 14:05 the
		// previous day to 14:05 today.
		Period period = new Period(null);
		historyFragment.setTextEmptyValue(getEmptyTextAtPeriod(new Date(period.getBegin()),
			new Date(period.getEnd())));
	    } else
		historyFragment.setTextEmptyValue(getEmptyTextAtDay(calendar.getTime()));
	}
	// Lets onCreateOptionsMenu recheck whether the sort item should be visible.
	invalidateOptionsMenu();
	updateBottomBarByHistory(historyFragment.getAlertList().size());
    }

    private void updateBottomBarByHistory(int countHistory) {
	((TextView) findViewById(R.id.text_history_alert_count)).setText(String.format(
		getString(R.string.bottom_bar_field_center_text_history_alert_count), countHistory));
    }

    @Override
    public void run() {
	// The period this load is for; its result is dropped if another period was chosen meanwhile,
	// since that choice starts its own load.
	final Calendar period = calendar;
	try {
	    // An interrupt during this 250 ms wait is only logged, and the load continues.
	    Thread.sleep(250);
	} catch (InterruptedException ex) {
	    Logger.getLogger(History.class.getName()).log(Level.SEVERE, null, ex);
	}
	AlertDAO alertDAO = getApp().getAlertDAO();
	// Every alert is read and filtered in memory, so the DAO can be closed first.
	ArrayList<Alert> alertList = alertDAO.getAlertList();
	alertDAO.close();
	final ArrayList<Alert> filterAlertList = getFilterAlertList(alertList, period);
	runOnUiThread(new Runnable() {
	    @Override
	    public void run() {
		// Identity comparison: each date pick creates a new Calendar and choosing the 24-hour
		// entry sets null, so any change of period causes a mismatch.
		if (period != calendar)
		    return;
		getApp().addAllHistoryAlertList(filterAlertList);
		GeneralHistoryFragment historyFragment = getFragment();
		historyFragment.setVisibleProgressBar(false);
		// After a date pick (last handled entry 1, picked-day entry present), selecting entry 2
		// makes onNavigationItemSelected show the list and record index 2; otherwise the list is
		// shown here.
		if (selectedNavigationItem == 1 && adapter.getCount() == 3)
		    getSupportActionBar().setSelectedNavigationItem(2);
		else
		    showHistory(historyFragment);
	    }
	});
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
	GeneralHistoryFragment historyFragment = getFragment();
	switch (itemPosition) {
	case 0:
	    if (adapter.getCount() == 3) {
		adapter.remove(adapter.getItem(2));
		adapter.notifyDataSetChanged();
	    }
	    if (calendar != null) {
		calendar = null;
		getApp().getHistoryAlertList().clear();
	    }
	    // An empty list also triggers a reload, so a 24-hour window with no alerts queries again
	    // on each selection.
	    if (getApp().getHistoryAlertList().isEmpty())
		queryOnBD(historyFragment);
	    else
		showHistory(historyFragment);
	    break;
	case 1:
	    Bundle bundle = new Bundle();
	    bundle.putInt("prevSelectedNavigationItem", selectedNavigationItem);
	    showDialog(Const.DIALOG_HISTORY_DATE_PICKER, bundle);
	    break;
	case 2:
	    showHistory(historyFragment);
	    break;
	}
	// Recorded only after handling, so case 1 passes on the entry that was active before the
	// picker opened.
	selectedNavigationItem = itemPosition;
	return true;
    }

    /**
     * Uses the list fragment when its view is in the layout, otherwise the table fragment.
     */
    public GeneralHistoryFragment getFragment() {
	return (GeneralHistoryFragment) getSupportFragmentManager().findFragmentById(
		findViewById(R.id.fragment_history_list) == null ? R.id.fragment_history_table
			: R.id.fragment_history_list);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, final Bundle bundle) {
	switch (id) {
	case Const.DIALOG_HISTORY_DATE_PICKER:
	    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
		    // Cancelling returns the action bar to the entry chosen before the date-picker entry.
		    getSupportActionBar().setSelectedNavigationItem(bundle.getInt("prevSelectedNavigationItem"));
		}
	    });
	    break;
	}
	super.onPrepareDialog(id, dialog, bundle);
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle bundle) {
	Dialog result;
	switch (id) {
	case Const.DIALOG_HISTORY_DATE_PICKER:
	    // The picker opens on yesterday's date.
	    Calendar calendarPrepare = Calendar.getInstance();
	    calendarPrepare.add(Calendar.DAY_OF_MONTH, -1);
	    DatePickerDialog datePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		    if (view.isShown()) {
			GeneralHistoryFragment historyFragment = getFragment();
			// A new Calendar object, so a pending load for an earlier period fails the identity
			// check and is discarded. The current time of day is kept, and Period widens it to the
			// whole day.
			calendar = Calendar.getInstance();
			calendar.set(year, monthOfYear, dayOfMonth);
			// Replacing the old picked-day entry keeps the adapter at three entries at most.
			if (adapter.getCount() == 3)
			    adapter.remove(adapter.getItem(2));
			adapter.add(getDateFormateFromActionBar(calendar.getTime()));
			adapter.notifyDataSetChanged();
			// Cleared first because the loader adds the day's alerts to this shared list.
			getApp().getHistoryAlertList().clear();
			queryOnBD(historyFragment);
		    }
		}
	    }, calendarPrepare.get(Calendar.YEAR), calendarPrepare.get(Calendar.MONTH),
		    calendarPrepare.get(Calendar.DAY_OF_MONTH));
	    result = datePicker;
	    datePicker.setCancelable(true);
	    break;
	default:
	    result = super.onCreateDialog(id);
	}
	return result;
    }

    /**
     * Hides the content and the empty text behind the progress bar, then runs run() on a new
     * thread; overlapping loads are possible, and stale ones are dropped there.
     */
    private void queryOnBD(GeneralHistoryFragment historyFragment) {
	historyFragment.setVisibleProgressBar(true);
	historyFragment.setVisibleTextEmpty(false);
	historyFragment.setVisibleContent(false);
	new Thread(this).start();
    }

    /**
     * Removes in place every alert outside the inclusive bounds and returns the same list; for a
     * picked day it keeps alerts from 00:00:00.000 to 23:59:59.999.
     */
    private ArrayList<Alert> getFilterAlertList(ArrayList<Alert> alertList, Calendar day) {
	Period period = new Period(day);
	Iterator<Alert> iterator = alertList.iterator();
	Alert alert;
	while (iterator.hasNext())
	    if (!(period.getBegin() <= (alert = iterator.next()).getDate().getTime()
		    && period.getEnd() >= alert.getDate().getTime()))
		iterator.remove();
	return alertList;
    }

    /**
     * Label for the picked-day entry: day, full month name and year.
     */
    private String getDateFormateFromActionBar(Date date) {
	return new SimpleDateFormat("dd MMMM, yyyy").format(date);
    }

    private String getEmptyTextAtPeriod(Date begin, Date end) {
	return String.format(getString(R.string.history_type_sort_alert_empty_period),
		new SimpleDateFormat("dd MMMM HH:mm").format(begin), new SimpleDateFormat("dd MMMM HH:mm").format(end));
    }

    private String getEmptyTextAtDay(Date day) {
	return String.format(getString(R.string.history_type_sort_alert_empty_day),
		new SimpleDateFormat("dd MMMM").format(day));
    }

    // Time range: the last 24 hours when day is null, or the whole given day
    class Period {
	/**
	 * Milliseconds since the epoch; both bounds are inclusive.
	 */
	private final long end, begin;

	/**
	 * For a day, end is set first to 23:59:59.999 and the same calendar is then rewound to
	 * midnight for begin; for null, begin is exactly one day before now.
	 */
	public Period(Calendar day) {
	    if (day == null) {
		Calendar bufferCalendar = Calendar.getInstance();
		end = bufferCalendar.getTimeInMillis();
		bufferCalendar.add(Calendar.DAY_OF_MONTH, -1);
		begin = bufferCalendar.getTimeInMillis();
	    } else {
		Calendar bufferCalendarSource = Calendar.getInstance();
		bufferCalendarSource.setTime(day.getTime());
		bufferCalendarSource.set(Calendar.HOUR_OF_DAY, 23);
		bufferCalendarSource.set(Calendar.MINUTE, 59);
		bufferCalendarSource.set(Calendar.SECOND, 59);
		bufferCalendarSource.set(Calendar.MILLISECOND, 999);
		end = bufferCalendarSource.getTimeInMillis();
		bufferCalendarSource.set(Calendar.HOUR_OF_DAY, 0);
		bufferCalendarSource.set(Calendar.MINUTE, 0);
		bufferCalendarSource.set(Calendar.SECOND, 0);
		bufferCalendarSource.set(Calendar.MILLISECOND, 0);
		begin = bufferCalendarSource.getTimeInMillis();
	    }
	}

	public long getBegin() {
	    return begin;
	}

	public long getEnd() {
	    return end;
	}
    }
}
