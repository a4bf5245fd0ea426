/*
 * Base class for the three detail tabs: it maps pager positions 0 to 2 to the description, history
 * and map fragments and their titles. It also gives each tab the alert and the application through
 * its parent DetailsFragment, so these tabs must be child fragments of a DetailsFragment.
 */
package com.quanovik.gbr.activity.fragment.alert;

import com.quanovik.gbr.GbrApplication;
import com.quanovik.gbr.activity.fragment.BaseFragment;
import com.quanovik.gbr.activity.fragment.DetailsFragment;
import com.quanovik.gbr.entity.Alert;

public class BaseDetailsFragment extends BaseFragment {
    /**
     * Must match the cases handled by getInstance and getTabTitle; DetailsFragment uses it both as
     * the page count and to set the offscreen page limit.
     */
    public static final int COUNT_TABS = 3;

    public static BaseDetailsFragment getInstance(int position) {
        BaseDetailsFragment newFragment;

        switch (position) {
            case 0:
                newFragment = new AlertDescriptionFragment();
                break;

            case 1:
                newFragment = new AlertHistoryFragment();
                break;

            case 2:
                newFragment = new MapFragment();
                break;

            default:
                // A position outside 0 to 2 gets a plain base fragment, and getTabTitle returns
                // the text "null" for it.
                newFragment = new BaseDetailsFragment();
                break;
        }
        return newFragment;
    }

    public static String getTabTitle(int position) {
        String title = "null";
        switch (position) {
            case 0:
                title = AlertDescriptionFragment.NAME;
                break;

            case 1:
                title = AlertHistoryFragment.NAME;
                break;

            case 2:
                title = "Карта";
                break;
        }
        return title;
    }

    /**
     * Casts the parent fragment, so it only works while this tab is a child of a DetailsFragment.
     */
    public Alert getAlert() {return ((DetailsFragment) getParentFragment()).getAlert();}

    @Override public GbrApplication getApp() {
        return (GbrApplication) ((DetailsFragment) getParentFragment()).getActivity().getApplication();
    }

    public DetailsFragment getParent() {return (DetailsFragment) super.getParentFragment();}
}
