/*
 * Lets the user pick one car from the list passed under LIST_CARS and hands the chosen car to the
 * host activity through onExecuteChoiseIdCar. The accept button starts disabled and is enabled by
 * clicking a row. Across recreation only the button's state is saved, as whether a row is checked.
 */
package com.quanovik.gbr.activity.fragment.first;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.quanovik.gbr.R;
import com.quanovik.gbr.activity.fragment.BaseFragment;
import com.quanovik.gbr.entity.Car;
import com.quanovik.gbr.other.ICommandActivity;

public class ChoiceIdCarFragment extends BaseFragment {
	public static final String	LIST_CARS				= "list_car";
	private static final String	SAVE_INSTANCE_IS_CHECKED	= "checked";
	private ICommandActivity	activityFirst;
	private ListView			listViewCars;

	public static ChoiceIdCarFragment newInstance(Intent intent) {
		ChoiceIdCarFragment fragment = new ChoiceIdCarFragment();
		Bundle bundle = new Bundle();
		bundle.putAll(intent.getExtras());
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		activityFirst = (ICommandActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_choice_car, null);
		// Bundle.EMPTY stands in when there is no saved state, so the getBoolean below falls back
		// to false and the button starts disabled.
		final Bundle bundle = savedInstanceState == null ? Bundle.EMPTY : savedInstanceState;
		final ArrayAdapter<Car> adapter = new ArrayAdapter<Car>(getActivity(), android.R.layout.simple_list_item_single_choice, getArguments().getParcelableArrayList(LIST_CARS)) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				TextView textView = (TextView) view.findViewById(android.R.id.text1);
				// Each row's text colour is replaced with the app's primary text colour instead of
				// the one from the platform row layout.
				textView.setTextColor(getResources().getColor(R.color.text_color_primary));
				return view;
			}
		};

		listViewCars = (ListView) view.findViewById(R.id.list_car);
		final Button acceptButton = (Button) view.findViewById(R.id.accept_button);
		acceptButton.setEnabled(bundle.getBoolean(SAVE_INSTANCE_IS_CHECKED, false));
		acceptButton.setOnClickListener(v -> {
			int checkedItemPosition = listViewCars.getCheckedItemPosition();
			// Pressing accept with nothing checked does nothing.
			if (checkedItemPosition != ListView.INVALID_POSITION) {
				Car item = adapter.getItem(checkedItemPosition);
				activityFirst.onExecuteChoiseIdCar(item);
			}
		});
		listViewCars.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listViewCars.setAdapter(adapter);
		// A clicked row always has a position of 0 or more, so any row click enables the button.
		listViewCars.setOnItemClickListener((parent, itemView, position, id) -> acceptButton.setEnabled(position >= 0));
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only whether a row is checked is stored; this decides the button's enabled state on
		// recreation.
		outState.putBoolean(SAVE_INSTANCE_IS_CHECKED, listViewCars.getCheckedItemPosition() >= 0);
	}
}
