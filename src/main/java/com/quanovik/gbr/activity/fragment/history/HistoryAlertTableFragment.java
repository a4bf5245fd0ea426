/*
 * Renders history alerts as a TableLayout built in code. setAlertList stores and sorts the list,
 * then rebuilds the table with a bold header row and one numbered row per alert. Each row shows
 * the call date, the address and name, and the arrival and inspection entries taken from the
 * alert's history, with "-" where an entry is missing. The stored list backs getAlertList and
 * isEmpty, so the base class sorts and checks the same list the table was drawn from. onCreateView
 * must run before setAlertList or setVisibleContent, because both use views found there.
 */
package com.quanovik.gbr.activity.fragment.history;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.quanovik.gbr.Lib;
import com.quanovik.gbr.LibTime;
import com.quanovik.gbr.R;
import com.quanovik.gbr.activity.History;
import com.quanovik.gbr.entity.Alert;
import com.quanovik.gbr.entity.HistoryAlert;

import java.util.ArrayList;

public class HistoryAlertTableFragment extends GeneralHistoryFragment {

    /**
     * Top and bottom padding of each content row, converted through Lib.getDp before use.
     */
    public static final int PADDING_ROW = 5;
    /**
     * A single shared instance used by every content cell created in createDefaultTextView; it
     * fills the cell in both directions.
     */
    public static final TableRow.LayoutParams LAYOUT_PARAMS = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    private TableLayout table;
    private View view;
    private ArrayList<Alert> alertList;

    @Override
    public View onCreateView(LayoutInflater li, ViewGroup vg, Bundle bundle) {
        view = onCreateViewFragment(li, R.layout.fragment_history_all_alert_table);
        table = (TableLayout)view.findViewById(R.id.history_table);
        return view;
    }

    @Override
    public void setVisibleContent(boolean visible) {
        // The scroll view is looked up on every call rather than cached; hiding it removes the
        // whole table area from view.
        ScrollView scrollView = (ScrollView)view.findViewById(R.id.scroll_view_content);
        scrollView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setAlertList(final ArrayList<Alert> alertList, final int typeSort) {
        // The list is kept by reference, so the sort below also reorders the caller's list; a null
        // list gets past sort, which sees an empty list, but then fails at isEmpty.
        this.alertList = alertList;
        sort(typeSort);

        // Old rows are cleared first, so repeated calls replace the table instead of appending to
        // it.
        table.removeAllViews();

        // An empty list leaves the table without even a header row.
        if (!alertList.isEmpty()) {
            int i = 0;

            table.addView(getHeader());
            // Numbering follows the sort direction in the same way as HistoryAlertListAdapter.
            // Ascending counts up from 1, and any other typeSort counts down from the size, so
            // three alerts get 3, 2, 1 in display order.
            if (typeSort == History.TYPE_SORT_ASCENDING) {
                i = 1;
            } else {
                i = alertList.size();
            }


            for (Alert one : alertList) {
                // The post-increment or post-decrement hands the current number to the row before
                // stepping to the next one.
                table.addView(getRowContent(one, typeSort == History.TYPE_SORT_ASCENDING ? i++ : i--));
            }
        }
    }

    /**
     * Builds six bold, centred header cells in the same order that getRowContent fills its cells.
     * The text size is a dimension resource applied in raw pixels. The first two cells wrap their
     * content, while the rest match the parent.
     */
    private TableRow getHeader() {
        float headerTextSize = getResources().getDimension(R.dimen.list_item_primary_text_size);
        TableRow row = new TableRow(getActivity());

        TextView textViewNum = new TextView(getActivity());
        textViewNum.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT));
        textViewNum.setText(getResources().getString(R.string.activity_history_table_header_title_num));
        textViewNum.setTextColor(getResources().getColor(R.color.text_color_primary));
        textViewNum.setTextSize(TypedValue.COMPLEX_UNIT_PX, headerTextSize);
        textViewNum.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        textViewNum.setGravity(Gravity.CENTER);
        row.addView(textViewNum);

        TextView textViewDateCall = new TextView(getActivity());
        textViewDateCall.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT));
        textViewDateCall.setTextColor(getResources().getColor(R.color.text_color_primary));
        textViewDateCall.setText(getResources().getString(R.string.activity_history_table_header_title_date_call_gz));
        textViewDateCall.setTextSize(TypedValue.COMPLEX_UNIT_PX, headerTextSize);
        textViewDateCall.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        textViewDateCall.setGravity(Gravity.CENTER);
        row.addView(textViewDateCall);

        TextView textViewAddressAndName = new TextView(getActivity());
        textViewAddressAndName.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
        textViewAddressAndName.setTextColor(getResources().getColor(R.color.text_color_primary));
        textViewAddressAndName.setText(getResources().getString(R.string.activity_history_table_header_title_address_name));
        textViewAddressAndName.setTextSize(TypedValue.COMPLEX_UNIT_PX, headerTextSize);
        textViewAddressAndName.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        textViewAddressAndName.setGravity(Gravity.CENTER);
        row.addView(textViewAddressAndName);

        TextView textViewTimeArrival = new TextView(getActivity());
        textViewTimeArrival.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
        textViewTimeArrival.setTextColor(getResources().getColor(R.color.text_color_primary));
        textViewTimeArrival.setText(getResources().getString(R.string.activity_history_table_header_title_time_arrival_gz));
        textViewTimeArrival.setTextSize(TypedValue.COMPLEX_UNIT_PX, headerTextSize);
        textViewTimeArrival.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        textViewTimeArrival.setGravity(Gravity.CENTER);
        row.addView(textViewTimeArrival);

        TextView textViewResultInspection = new TextView(getActivity());
        textViewResultInspection.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
        textViewResultInspection.setTextColor(getResources().getColor(R.color.text_color_primary));
        textViewResultInspection.setText(getResources().getString(R.string.activity_history_table_header_title_result_inspection));
        textViewResultInspection.setTextSize(TypedValue.COMPLEX_UNIT_PX, headerTextSize);
        textViewResultInspection.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        textViewResultInspection.setGravity(Gravity.CENTER);
        row.addView(textViewResultInspection);

        TextView textViewTimeInspection = new TextView(getActivity());
        textViewTimeInspection.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
        textViewTimeInspection.setTextColor(getResources().getColor(R.color.text_color_primary));
        textViewTimeInspection.setText(getResources().getString(R.string.activity_history_table_header_title_time_inspection));
        textViewTimeInspection.setTextSize(TypedValue.COMPLEX_UNIT_PX, headerTextSize);
        textViewTimeInspection.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        textViewTimeInspection.setGravity(Gravity.CENTER);
        row.addView(textViewTimeInspection);

        return row;
    }

    /**
     * Builds one clickable row for the alert, labelled num, and attaches the listener from
     * onClickRowAlert.
     */
    private TableRow getRowContent(Alert alert, int num) {
        TableRow row = new TableRow(getActivity());
        row.setClickable(true);
        row.setOnClickListener(onClickRowAlert(alert));

        TextView textViewNum = createDefaultTextView();
        textViewNum.setText(String.valueOf(num));
        row.addView(textViewNum);

        TextView textViewDateCall = createDefaultTextView();
        textViewDateCall.setText(LibTime.getFormatDate(alert.getDate()));
        row.addView(textViewDateCall);

        TextView textViewAddressAndName = createDefaultTextView();
        // Puts the address on the first line and the name in parentheses on the second; unlike the
        // other cells, this one is centred only vertically.
        textViewAddressAndName.setText(alert.getAddress() + "\n(" + alert.getName() + ")");
        textViewAddressAndName.setGravity(Gravity.CENTER_VERTICAL);
        row.addView(textViewAddressAndName);

        TextView textViewTimeArrival = createDefaultTextView();
        // A null result means the alert has no arrival event, and the cell then shows "-".
        HistoryAlert arrivedGz = alert.getHistoryByEventType(HistoryAlert.TYPE_HISTORY_ARRIVAL_GZ);
        textViewTimeArrival.setText(arrivedGz != null ? arrivedGz.getFormateDate() : "-");
        row.addView(textViewTimeArrival);

        // One history lookup feeds both the result text and its time, so both cells show "-"
        // together when the entry is absent.
        HistoryAlert resultInspection = alert.getHistoryByEventType(HistoryAlert.TYPE_HISTORY_INSPECTION_RESULT);
        TextView textViewResultInspection = createDefaultTextView();
        textViewResultInspection.setText(resultInspection != null ? resultInspection.getEvent() : "-");
        row.addView(textViewResultInspection);

        TextView textViewTimeInspection = createDefaultTextView();
        textViewTimeInspection.setText(resultInspection != null ? resultInspection.getFormateDate() : "-");
        row.addView(textViewTimeInspection);

        row.setBackgroundDrawable(getResources().getDrawable(R.drawable.table_item_border));
        // The padding is applied only to the top and bottom, using the same dp conversion for
        // both.
        row.setPadding(0, Lib.getDp(PADDING_ROW, getResources()), 0, Lib.getDp(PADDING_ROW, getResources()));

        return row;
    }

    /**
     * Default cell: shared layout params, centred, secondary text colour, and the same pixel text
     * size as the header.
     */
    private TextView createDefaultTextView() {
        TextView item = new TextView(getActivity());
        item.setLayoutParams(LAYOUT_PARAMS);
        item.setGravity(Gravity.CENTER);
        item.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.list_item_primary_text_size));
        item.setTextColor(getResources().getColor(R.color.text_color_secondary));
        return item;
    }

    public View.OnClickListener onClickRowAlert(final Alert alert){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };
    }

    @Override
    public ArrayList<Alert> getAlertList() {
        // Returns the stored list, or a fresh empty list before setAlertList has run, so isEmpty
        // reads true and sort has nothing to reorder.
        return alertList == null ? new ArrayList<Alert>() : alertList;
    }

    @Override
    public boolean isEmpty() {
        return getAlertList().isEmpty();
    }
}
