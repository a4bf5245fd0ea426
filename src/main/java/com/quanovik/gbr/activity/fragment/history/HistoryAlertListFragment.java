/*
 * Shows the history as a ListView backed by HistoryAlertListAdapter and reuses the base class for
 * the progress and empty-state views. When the host activity implements OnItemClickListener, it
 * receives the item clicks. The adapter's list is the list that the base class sorts and checks
 * for emptiness.
 */
package com.quanovik.gbr.activity.fragment.history;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quanovik.gbr.R;
import com.quanovik.gbr.adapter.HistoryAlertListAdapter;
import com.quanovik.gbr.entity.Alert;

import java.util.ArrayList;

public class HistoryAlertListFragment extends GeneralHistoryFragment {

    private AdapterView.OnItemClickListener activityAction;
    private ListView listView;

    @Override
    public void onAttach(Activity act)
    {
        super.onAttach(act);
        try {
            // If the activity does not implement the listener, the cast fails, the field stays
            // null and rows get no click handler.
            activityAction = (AdapterView.OnItemClickListener) act;
        } catch (Exception ex) {
            activityAction = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = onCreateViewFragment(inflater, R.layout.fragment_history_all_alert_list);
        listView = (ListView)view.findViewById(R.id.history_alert_list);
        if (activityAction != null) {
            listView.setOnItemClickListener(activityAction);
        }

        return view;
    }


    @Override
    public void setVisibleContent(final boolean visible) {
        listView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setAlertList(final ArrayList<Alert> alertList, final int typeSort) {
        // The adapter is installed first so that sort, which reads the list back through
        // getAlertList, reorders the adapter's list in place; that list is also the caller's list.
        listView.setAdapter(new HistoryAlertListAdapter(getApp(), alertList, typeSort));
        sort(typeSort);
    }

    @Override
    public ArrayList<Alert> getAlertList() {
        // Before any adapter is set, this returns a new empty list, so isEmpty reports true.
        return listView.getAdapter() == null ? new ArrayList<Alert>() : ((HistoryAlertListAdapter)listView.getAdapter()).getAlertList();
    }

    @Override
    public boolean isEmpty() {
        return getAlertList().isEmpty();
    }
}
