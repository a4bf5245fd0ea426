/*
 * Adapts a caller-supplied alert list to history rows without copying it, so sorting that list
 * elsewhere reorders the rows. Each row shows a running number that follows the sort direction,
 * the customer number, the alert date with its arrival timer, the name and address, and one line
 * each for the arrival and inspection history entries.
 */
package com.quanovik.gbr.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quanovik.gbr.GbrApplication;
import com.quanovik.gbr.LibTime;
import com.quanovik.gbr.R;
import com.quanovik.gbr.activity.History;
import com.quanovik.gbr.entity.Alert;
import com.quanovik.gbr.entity.HistoryAlert;

import java.util.ArrayList;

public class HistoryAlertListAdapter extends BaseAdapter{

    private final LayoutInflater inflater;
    private final ArrayList<Alert> alertList;
    private final int typeSort;
    private final GbrApplication app;

    public HistoryAlertListAdapter(GbrApplication app, ArrayList<Alert> alertList, final int typeSort) {
        this.app = app;
        this.inflater = (LayoutInflater) app.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.alertList = alertList;
        this.typeSort = typeSort;
    }

    public ArrayList<Alert> getAlertList () {
        return alertList;
    }

    /**
     * Linear search by customer id; returns the first matching position, or -1 when the id is
     * absent.
     */
    public int getPosition(final int idCust) {
        for (int i = 0; i < alertList.size(); i++) {
            if (alertList.get(i).getIdCust() == idCust) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return alertList.size();
    }

    @Override
    public Object getItem(int position) {
        return alertList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so a new row is inflated on every call.
        final View view = inflater.inflate(R.layout.history_alert_list_item, parent, false);
        final Alert alert =alertList.get(position);
        // Ascending numbering is the position plus one; otherwise the number counts down from the
        // size, e.g. five alerts give 5 at position 0 and 1 at position 4, matching the table
        // fragment. The date line below formats a string resource as HTML and leaves the timer
        // part empty when the arrival time is zero.
        final int num = typeSort == History.TYPE_SORT_ASCENDING ? (position + 1) : getCount() - position;
        ((TextView)view.findViewById(R.id.index_num)).setText(String.valueOf(num));
        ((TextView)view.findViewById(R.id.cust_num_object)).setText(String.valueOf(alert.getCustNum()));
        ((TextView)view.findViewById(R.id.time_alert)).setText(Html.fromHtml(String.format(app.getResources().getString(R.string.activity_history_list_item_date_alert_timer), LibTime.getFormatDate(alert.getDate()), alert.getTimeArrival().getTime() == 0 ? "" : LibTime.getFormatDate(alert.getTimeArrival(), "+mm:ss"))));

        ((TextView)view.findViewById(R.id.name_object)).setText(alert.getName());
        ((TextView)view.findViewById(R.id.address_object)).setText(alert.getAddress());

        // Without an arrival entry the line shows a fixed label with "-"; otherwise it shows the
        // formatted arrival time.
        HistoryAlert historyAlert = alert.getHistoryByEventType(HistoryAlert.TYPE_HISTORY_ARRIVAL_GZ);
        StringBuilder sb = new StringBuilder();
        if (historyAlert == null) {
            sb.append("Время прибытия ГЗ: -");
        } else {
            sb.append("ГЗ прибыла в ").append(historyAlert.getFormateDate());
        }
        ((TextView)view.findViewById(R.id.time_arrival_gz)).setText(sb.toString());

        // A new builder is started so the inspection line does not carry over the arrival text.
        // When an inspection entry exists, the line includes both its time and its event text.
        historyAlert = alert.getHistoryByEventType(HistoryAlert.TYPE_HISTORY_INSPECTION_RESULT);
        sb = new StringBuilder();
        if (historyAlert == null) {
            sb.append("Результат осмотра: -");
        } else {
            sb.append("Результат осмотра в ").append(historyAlert.getFormateDate()).append(": ").append(historyAlert.getEvent());
        }
        ((TextView)view.findViewById(R.id.result_inspection)).setText(sb.toString());

        return view;
    }
}
