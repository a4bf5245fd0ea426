/*
 * Start screen with one button that asks the host activity, through onExecuteOpenOption, to open
 * the options. The activity is captured in onAttach, and the cast there throws ClassCastException
 * if it does not implement ICommandActivity.
 */
package com.quanovik.gbr.activity.fragment.first;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.quanovik.gbr.R;
import com.quanovik.gbr.activity.fragment.BaseFragment;
import com.quanovik.gbr.other.ICommandActivity;

public class WelcomeFragment extends BaseFragment {
	private ICommandActivity	activityFirst;

	public static WelcomeFragment newInstance() {
		return new WelcomeFragment();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		activityFirst = (ICommandActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_welcome, null);
		Button buttonOpenOption = (Button) view.findViewById(R.id.fragment_welcome_button_option_go);
		buttonOpenOption.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the host activity is notified; this fragment does no navigation itself.
				activityFirst.onExecuteOpenOption();
			}
		});

		return view;
	}
}
