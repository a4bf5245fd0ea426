/*
 * Shows one alert across three tabs (description, history, map) in a view pager with a sliding tab
 * strip. The alert arrives as a parcelable in the arguments and is read lazily by getAlert, which
 * the child tabs reach through their parent. The inner adapter builds each tab through
 * BaseDetailsFragment.getInstance and records every instantiated tab in a field, so
 * updateDateAtFragment and showAlertOnMap can reach them. The current tab index is saved with
 * instance state and restored in onViewCreated, falling back to the arguments and then to tab 0.
 */
package com.quanovik.gbr.activity.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quanovik.gbr.R;
import com.quanovik.gbr.activity.fragment.alert.AlertDescriptionFragment;
import com.quanovik.gbr.activity.fragment.alert.AlertHistoryFragment;
import com.quanovik.gbr.activity.fragment.alert.BaseDetailsFragment;
import com.quanovik.gbr.activity.fragment.alert.MapFragment;
import com.quanovik.gbr.entity.Alert;
import com.quanovik.gbr.view.ExtViewPager;
import com.quanovik.gbr.view.SlidingTabLayout;

public class DetailsFragment extends BaseFragment {

    public static final String TAG = DetailsFragment.class.getName();

    private SlidingTabLayout mSlidingTabLayout;
    private ExtViewPager mViewPager;

    private Alert alert = null;

    private AlertDescriptionFragment description;
    private AlertHistoryFragment history;
    private MapFragment map;

    /**
     * Puts the alert into the caller's bundle under "alert" and uses that same bundle as the
     * arguments, so the caller's bundle is changed and any other keys it holds, such as "idCust"
     * or "itemPosition", go along with it.
     */
    public static DetailsFragment newInstance(Bundle bundle, Alert alert) {
        DetailsFragment fragment = new DetailsFragment();
        bundle.putParcelable("alert", alert);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        // Requested before super so that onCreateOptionsMenu is called and the details menu is
        // shown.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        // Stored under the same key that onViewCreated reads back, so the selected tab survives
        // recreation.
        outState.putInt("itemPosition", mViewPager.getCurrentItem());
        super.onSaveInstanceState(outState);
    }

    @Override public void onCreateOptionsMenu(Menu menu , MenuInflater inflater) {
        inflater.inflate(R.menu.details , menu);
        super.onCreateOptionsMenu(menu , inflater);
    }

    public int getIdCust() {
        // Returns -1 when the arguments hold no "idCust"; newInstance never sets this key itself,
        // so it has to come from the caller's bundle.
        return getArguments().getInt("idCust" , -1);
    }

    public int getItemPosition() {return mViewPager.getCurrentItem();}

    /**
     * Redraws each tab that has been instantiated from the cached Alert object, so it shows
     * changes made to that object in place; tabs not yet created are skipped.
     */
    public void updateDateAtFragment() {
        if (description != null){
            description.update();
        }
        if (history != null){
            history.update();
        }
        if (map != null){
            map.update();
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_alert_details , container, false);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        mViewPager = (ExtViewPager) view.findViewById(R.id.viewpager);
        // The adapter uses the child fragment manager, so the tabs' getParentFragment returns this
        // fragment, which BaseDetailsFragment relies on.
        mViewPager.setAdapter(new MainFragmentPagerAdapter(this));
        // Without saved state the arguments stand in, so an "itemPosition" supplied by the caller
        // picks the opening tab; with neither, tab 0 opens.
        if (savedInstanceState == null) {
            savedInstanceState = new Bundle();
            savedInstanceState.putAll(getArguments());
        }
        // With three tabs the limit is 2, so every tab stays alive and the description, history
        // and map fields keep pointing at live pages.
        mViewPager.setOffscreenPageLimit(BaseDetailsFragment.COUNT_TABS - 1);
        mSlidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
        mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.colorAccent));
        mSlidingTabLayout.setViewPager(mViewPager);
        // Set after the tab strip is attached to the pager, so the strip shows the restored tab.
        mViewPager.setCurrentItem(savedInstanceState.getInt("itemPosition", 0));
    }

    public Alert getAlert() {
        // Cached after the first read; later changes to the arguments are not seen.
        if (alert == null)
            alert = getArguments().getParcelable("alert");
        return alert;
    }

    public void showFragmentItem(int item)
    {
        // The second argument makes the pager scroll smoothly to the page.
        mViewPager.setCurrentItem(item , true);
    }

    public void showAlertOnMap() {
        // map is only assigned once the adapter has instantiated position 2; index 2 is the
        // position getInstance maps to MapFragment.
        map.jump();
        showFragmentItem(2);
    }

    /**
     * Creates, titles and counts the three tabs, and captures each instantiated tab in the outer
     * fragment's fields.
     */
    class MainFragmentPagerAdapter extends FragmentPagerAdapter {

        public MainFragmentPagerAdapter(Fragment fragment) {
            super(fragment.getChildFragmentManager());
        }

        @Override public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when its fragment manager has no fragment
            // for this position yet.
            BaseDetailsFragment fragment = BaseDetailsFragment.getInstance(position);

            switch (position) {
                case 0: {
                    Bundle args = new Bundle();
                    // Only the description tab gets arguments, turning its address into a link;
                    // the other tabs get none.
                    args.putBoolean(AlertDescriptionFragment.KEY_ADDRESS_LINK_ENABLE , true);
                    fragment.setArguments(args);
                    break;
                }
            }
            return fragment;
        }

        @Override public Object instantiateItem(ViewGroup container, int position) {
            // super returns either the fragment the manager restored or a new one from getItem, so
            // capturing the fields here rather than in getItem also covers tabs restored after
            // recreation.
            BaseDetailsFragment fragment = (BaseDetailsFragment) super.instantiateItem(container, position);

            switch (position) {
                case 0: {
                    description = (AlertDescriptionFragment) fragment;
                    break;
                }

                case 1: {
                    history = (AlertHistoryFragment) fragment;
                    break;
                }

                case 2: {
                    map = (MapFragment) fragment;
                    break;
                }
            }
            return fragment;
        }

        @Override public int getCount() {
            return BaseDetailsFragment.COUNT_TABS;
        }

        @Override public CharSequence getPageTitle(int position) {
            return BaseDetailsFragment.getTabTitle(position);
        }
    }
}
