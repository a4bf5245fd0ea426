/*
 * Shows the alert's history as a table with one row per entry: a right-aligned date followed by
 * the event text. update clears the table and rebuilds it from getAlert().getHistory(); it runs
 * once when the view is inflated and again whenever the parent refreshes its tabs.
 */
package com.quanovik.gbr.activity.fragment.alert;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.quanovik.gbr.R;
import com.quanovik.gbr.entity.HistoryAlert;

public class AlertHistoryFragment extends BaseDetailsFragment {

    /**
     * Tab title returned by BaseDetailsFragment.getTabTitle for position 1.
     */
    public static final String NAME = "История";

    private View view;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override public View onCreateView(LayoutInflater li, ViewGroup vg , Bundle bundle ) {
        view = li.inflate(R.layout.fragment_alert_history_list , vg , false);
        update();
        return view;
    }

    public void update() {
        TableLayout table = (TableLayout) view.findViewById(R.id.table);
        Resources r = getActivity().getResources();

        // Clearing first keeps repeated update calls from appending duplicate rows.
        table.removeAllViews();
        for (HistoryAlert history : getAlert().getHistory()) {
            TableRow row = new TableRow(getActivity());
            // getDimension returns pixels as a float; the cast drops the fraction.
            row.setPadding(0, 0, 0, (int) r.getDimension(R.dimen.fragment_description_padding_bottom_row));

            TextView textViewDate = new TextView(getActivity());
            textViewDate.setText(history.getFormateDate());
            // The unit is pixels because getDimension has already converted the dimension to
            // pixels.
            textViewDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, r.getDimension(R.dimen.field_value_text_size));
            textViewDate.setGravity(Gravity.RIGHT);
            // Leaves a 10-pixel gap between the date column and the event column.
            textViewDate.setPadding(0, 0, 10, 0);
            textViewDate.setTextColor(getResources().getColor(R.color.text_color_secondary));
            row.addView(textViewDate);

            TextView textViewEvent = new TextView(getActivity());
            textViewEvent.setText(history.getEventString());
            textViewEvent.setTextSize(TypedValue.COMPLEX_UNIT_PX, r.getDimension(R.dimen.field_value_text_size));
            textViewEvent.setTextColor(getResources().getColor(R.color.text_color_secondary));
            row.addView(textViewEvent);
            table.addView(row);
        }
    }
}
