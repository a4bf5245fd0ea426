/*
 * Shared base for the two history views. A subclass inflates its layout through
 * onCreateViewFragment, which caches the progress bar and the empty-message view, and then
 * supplies its own content view and alert list through the abstract methods. actionListEmpty uses
 * the subclass's isEmpty to show either the content or the empty message. sort reorders, in place,
 * whatever list the subclass returns from getAlertList.
 */
package com.quanovik.gbr.activity.fragment.history;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quanovik.gbr.R;
import com.quanovik.gbr.activity.fragment.BaseFragment;
import com.quanovik.gbr.entity.Alert;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public abstract class GeneralHistoryFragment extends BaseFragment {

    private ProgressBar progressBar;
    private TextView textViewEmpty;

    /**
     * Must run before any setVisible or setTextEmptyValue call, because those use the views cached
     * here; the layout is inflated with no parent.
     */
    public View onCreateViewFragment(LayoutInflater inflater, int idLayoutResourse) {
        final View view = inflater.inflate(idLayoutResourse, null);
        progressBar = (ProgressBar) view.findViewById(R.id.load_progress_bar);
        textViewEmpty = (TextView)view.findViewById(R.id.history_empty);
        return view;
    }

    public void setVisibleProgressBar(final boolean visible) {
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setVisibleTextEmpty(final boolean visible) {
        textViewEmpty.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTextEmptyValue(final String text) {
        textViewEmpty.setText(text);
    }

    /**
     * Shows exactly one of content and empty message, and returns true when the empty message was
     * shown.
     */
    public boolean actionListEmpty() {
        boolean isEmpty = isEmpty();
        if (isEmpty){
            setVisibleContent(false);
            setVisibleTextEmpty(true);
        } else {
            setVisibleContent(true);
            setVisibleTextEmpty(false);
        }

        return isEmpty;
    }

    public abstract boolean isEmpty();
    public abstract void setVisibleContent(boolean visible);
    /**
     * typeSort drives both the sort direction and, in the subclasses, the row numbering.
     */
    public abstract void setAlertList(final ArrayList<Alert> alertList, final int typeSort);
    public abstract ArrayList<Alert> getAlertList();

    public void sort(final int typeSort) {
        Collections.sort(getAlertList(), new Comparator<Alert>() {
            @Override
            public int compare(Alert o1, Alert o2) {
                // Long.signum keeps the long date difference from being cast to int, and
                // multiplying by typeSort flips the order when typeSort is negative. For example,
                // dates of 1000 and 3000 ms give -1, so with typeSort 1 the earlier alert comes
                // first and with -1 the later one does. Collections.sort is stable, so alerts with
                // equal dates keep their relative order.
                return Long.signum(o1.getDate().getTime() - o2.getDate().getTime()) * typeSort;
            }
        });
    }
}
