/*
 * Gives fragments typed access to the hosting activity's application object through a cast.
 */
package com.quanovik.gbr.activity.fragment;

import android.support.v4.app.Fragment;

import com.quanovik.gbr.GbrApplication;

public class BaseFragment extends Fragment {
    public GbrApplication getApp() {
        return (GbrApplication)getActivity().getApplication();
    }
}
