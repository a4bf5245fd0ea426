/*
 * Backs the active alert list. It keeps its own list of alerts sorted by customer number, filled
 * from the service's data with duplicates skipped, and tracks one selected position for
 * highlighting. Binding a row also registers the alert with, or removes it from, the service's
 * arrival timer according to its status, and shows either an accept button or a status label.
 * Pressing accept sends an accept request through the service when connected and otherwise shows a
 * toast.
 */
package com.quanovik.gbr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.quanovik.gbr.GbrApplication;
import com.quanovik.gbr.LibTime;
import com.quanovik.gbr.R;
import com.quanovik.gbr.entity.Alert;
import com.quanovik.gbr.http.query.HttpQueryAcceptAlert;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AlertListAdapter extends BaseAdapter{

    private final LayoutInflater inflater;
    private final ArrayList<Alert> alertList;
    private final GbrApplication app;
    /**
     * A value of -1 means no row is selected; any other value highlights the row at that position.
     */
    private int positionSelected;

    public AlertListAdapter(GbrApplication app) {
        this.app = app;
        this.inflater = (LayoutInflater) app.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.alertList = new ArrayList<>();
        positionSelected = -1;
    }

    public ArrayList<Alert> getAlertList () {
        return alertList;
    }

    /**
     * Merges every alert from the service's data map, so calling this again adds only alerts not
     * yet present, as judged by Alert's equals.
     */
    public void inic() {
        for (Alert one : app.getService().getData().getAlertList().values()) {
            addIfNotContains(one);
        }
    }

    public boolean addIfNotContains(Alert obj) {
        if (alertList.contains(obj)) {
            return false;
        } else {
            addObj(obj);
            return true;
        }
    }

    /**
     * The whole list is re-sorted by ascending customer number on each add and the view is then
     * notified, so inic sorts once per new alert.
     */
    public void addObj(Alert obj) {
        alertList.add(obj);
        Collections.sort(alertList, new Comparator<Alert>() {
            @Override
            public int compare(Alert o1, Alert o2) {
                return o1.getCustNum() - o2.getCustNum();
            }
        });
        notifyDataSetChanged();
    }



    /**
     * Linear search by customer id that returns the first matching position, or -1 when none
     * matches; the result suits setPositionSelected.
     */
    public int getPosition(int idCust) {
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
        // Item ids are positions, so they shift whenever addObj re-sorts the list.
        return position;
    }

    public void setPositionSelected(final int positionSelected) {
        this.positionSelected = positionSelected;
        notifyDataSetChanged();
    }

    public int getPositionSelected() {
        return positionSelected;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled views are reused, so every background, text, visibility and listener below is
        // set on each bind to overwrite values left by a previous alert.
        final View view = convertView != null ? convertView : inflater.inflate(R.layout.alert_list_item, parent, false);
        if (position == positionSelected) {
            view.setBackgroundResource(R.drawable.item_selected);
        } else {
            view.setBackgroundResource(R.drawable.item_default);
        }
        final Alert alert =alertList.get(position);
        ((TextView)view.findViewById(R.id.cust_num_object)).setText(String.valueOf(alert.getCustNum()));
        ((TextView)view.findViewById(R.id.time_alert)).setText(LibTime.getFormatDate(alert.getDate()));
        ((TextView)view.findViewById(R.id.address_object)).setText(alert.getAddress());

        //Таймер
        final TextView textViewTimer = (TextView) view.findViewById(R.id.timer_arrival_gz);
        // This runs on every bind, so a cancelled or arrived alert is taken off the timer as soon
        // as its row is drawn. Any other alert has its arrival time set and is registered again
        // with the row's current timer view each time.
        if (alert.getStatus() == Alert.Status.CANCEL || alert.getStatus() == Alert.Status.ARRIVED){
            //Удаляем с таймера
            app.getService().getTimerArrivedGZ().removeAlertAtTimer(alert);
        } else {
            //Алерт не в статусе отменен или прибыл, добавляем в таймер
            alert.setTimeMillisArrival();
            app.getService().getTimerArrivedGZ().addAlertAtTimer(alert, textViewTimer);
        }

        // The timer label is filled on every bind from the alert's arrival time, formatted as
        // +mm:ss.
        textViewTimer.setText(LibTime.getFormatDate(alert.getTimeArrival(), "+mm:ss"));


        //Кнопка и статус аларма
        final Button buttonAcceptAlert =(Button) view.findViewById(R.id.button_accept_alert);
        final TextView textViewStatusAlert = (TextView) view.findViewById(R.id.status_alert);
        // Accepted or cancelled alerts show a status label instead of the button. Only status
        // ACCEPT uses the primary colour, so an accepted alert whose status has become ARRIVED is
        // shown in red.
        if (alert.isAccept() || alert.getStatus() == Alert.Status.CANCEL) {
            //Убираем кнопку добавляем статус
            buttonAcceptAlert.setVisibility(View.GONE);
            textViewStatusAlert.setVisibility(View.VISIBLE);
            textViewStatusAlert.setText(alert.getStatus().getText());
            if (alert.getStatus() == Alert.Status.ACCEPT) {
                textViewStatusAlert.setTextColor(app.getResources().getColor(R.color.text_color_primary));
            } else {
                textViewStatusAlert.setTextColor(app.getResources().getColor(R.color.text_color_opacity_red));
            }
        } else {
            //Убираем статус, добавляем кнопку
            textViewStatusAlert.setVisibility(View.GONE);
            buttonAcceptAlert.setVisibility(View.VISIBLE);
        }

        buttonAcceptAlert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled before the request goes out, so further taps cannot send
                // another request while it stays disabled. The query receives the car id, the
                // alert and the button. Without a connection nothing is sent, and a long toast is
                // shown instead.
                if (app.getService().isConnected()) {
                    app.getService().getManagerNotification().cancelNotification();
                            buttonAcceptAlert.setEnabled(false);
                            app.getService().executeHttpQuery(new HttpQueryAcceptAlert(app.getService().getData().getCar().getId(), alert, buttonAcceptAlert));
                } else {
                    Toast.makeText(app, app.getResources().getString(R.string.alert_list_item_button_accept_action_fail_connect_to_server), Toast.LENGTH_LONG).show();
                }
            }
        });
        return view;
    }
}
