/*
 * Shows the alert list and tracks the selected row, copying that index into AlertListAdapter and
 * keeping it across recreation. Clicks, whether they come from the list or arrive by customer id,
 * update the selection and are forwarded to the hosting activity, which must implement
 * OnItemClickListener. Removing an alert keeps the selection on the same alert when a different
 * alert is removed.
 */
package com.quanovik.gbr.activity.fragment.alert;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.quanovik.gbr.R;
import com.quanovik.gbr.adapter.AlertListAdapter;
import com.quanovik.gbr.entity.Alert;

public class AlertListFragment extends ListFragment {

    private AdapterView.OnItemClickListener listner;
    /**
     * -1 means no row is selected.
     */
    private int positionSelected = -1;

    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException when the activity does not implement
        // OnItemClickListener.
        listner = (AdapterView.OnItemClickListener) activity;
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("positionSelected", positionSelected);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            positionSelected = savedInstanceState.getInt("positionSelected", -1);
        }
    }

    @Override public void setListAdapter(ListAdapter adapter) {
        ((AlertListAdapter) adapter).setPositionSelected(positionSelected);
        super.setListAdapter(adapter);
    }

    public void removeAlert(Alert alert) {
        AlertListAdapter adapter = getAlertAdapter();
        if (positionSelected != -1) {
            // The selected alert is looked up again after removal; for example, with row 3
            // selected and the alert at row 1 removed, the alert that was at 3 is now at 2, so the
            // selection moves to 2.
            if (adapter.getPosition(alert.getIdCust()) != positionSelected) {
                Alert alertBuff = adapter.getAlertList().get(positionSelected);
                adapter.getAlertList().remove(alert);
                adapter.setPositionSelected(positionSelected = adapter.getPosition(alertBuff.getIdCust()));
            } else {
                // Removing the selected alert itself clears the selection.
                adapter.getAlertList().remove(alert);
                resetPositionSelected();
            }
        } else {
            adapter.getAlertList().remove(alert);
            // Only this branch calls notifyDataSetChanged here; the other branches end with
            // setPositionSelected instead.
            adapter.notifyDataSetChanged();
        }
    }

    public AlertListAdapter getAlertAdapter() {
        return (AlertListAdapter) getListAdapter();
    }

    public void resetPositionSelected() {
        AlertListAdapter adapter = getAlertAdapter();
        positionSelected = -1;
        adapter.setPositionSelected(positionSelected);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_alert_list, null);
    }

    public void onListItemClick(int idCust) {
        // Passes null for the list and the row view, the adapter's position for the customer id,
        // and the customer id as the row id.
        onListItemClick(null, null, getAlertAdapter().getPosition(idCust), idCust);
    }

    @Override public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l , v , position , id);
        AlertListAdapter adapter = getAlertAdapter();
        positionSelected = position;
        adapter.setPositionSelected(positionSelected);
        // When this comes from the id overload, the listener gets null for both the list and the
        // row view.
        listner.onItemClick(l , v , positionSelected , id);
    }
}
