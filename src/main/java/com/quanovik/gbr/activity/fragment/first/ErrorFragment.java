/*
 * Shows an error screen picked by the KEY_TYPE argument, setting a reason and an advice text. For
 * an unregistered device and for both version errors the refresh button is hidden. After a
 * connection failure, refresh repeats the query named by KEY_TYPE_QUERY: the kernel list is
 * requested again, and the authorization case does nothing. When no kernel is registered, refresh
 * asks for the kernel list again.
 */
package com.quanovik.gbr.activity.fragment.first;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quanovik.gbr.R;
import com.quanovik.gbr.activity.fragment.BaseFragment;
import com.quanovik.gbr.other.ICommandActivity;

public class ErrorFragment extends BaseFragment {

	public static final String	KEY_TYPE						= "type_error";
	public static final String	KEY_TYPE_QUERY					= "type_query";

	public static final int		ERROR_TYPE_DEVICE_NOT_REGISTERED_ON_SERVER	= 1;
	public static final int		ERROR_TYPE_FAIL_CONNECT						= 2;
	public static final int		ERROR_TYPE_FAIL_VERSION_CLIENT				= 3;
	public static final int		ERROR_TYPE_FAIL_VERSION_SERVER			= 4;
	public static final int		ERROR_TYPE_NOT_KERNEL_REGISTERED_ON_SERVER	= 5;

	public static final int		TYPE_QUERY_GET_PULT							= 1;
	public static final int		TYPE_QUERY_AUTHORIZATION					= 2;

	private ICommandActivity	activityFirst;

	public static ErrorFragment error(Intent intent) {
		Bundle bundle = new Bundle();
		bundle.putAll(intent.getExtras());
		// The intent extras become the fragment arguments, so the error and query types survive
		// recreation.
		return newInstance(bundle);
	}

	private static ErrorFragment newInstance(final Bundle bundle) {
		ErrorFragment fragment = new ErrorFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host activity does not implement ICommandActivity.
		activityFirst = (ICommandActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_error, null);
		TextView reasonText = (TextView) view.findViewById(R.id.fragment_error_reason);
		TextView adviceText = (TextView) view.findViewById(R.id.fragment_error_advice_text);
		Button buttonErrorRefresh = (Button) view.findViewById(R.id.fragment_error_button_refresh);

		// A missing KEY_TYPE reads as 0, which matches no case, so the layout's default texts stay
		// and the refresh button gets no listener.
		switch (getArguments().getInt(KEY_TYPE)) {
		case ERROR_TYPE_DEVICE_NOT_REGISTERED_ON_SERVER:
			reasonText.setText(getString(R.string.fragment_error_reason_device_not_registered_fail_text));
			adviceText.setText(getString(R.string.fragment_error_advice_device_not_registered_fail_text));
			buttonErrorRefresh.setVisibility(View.GONE);
			break;
		case ERROR_TYPE_FAIL_CONNECT:
			// The reason text is formatted with the host from the settings, so the user sees which
			// server failed.
			reasonText.setText(getString(R.string.fragment_error_reason_connection_fail_text, getApp().getSettings().getHost()));
			adviceText.setText(getString(R.string.fragment_error_advice_connection_fail_text));
			buttonErrorRefresh.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The query type is read from the arguments when the button is pressed, not
					// when the view is built.
					final int typeQuery = getArguments().getInt(KEY_TYPE_QUERY);
					switch (typeQuery) {
					case TYPE_QUERY_GET_PULT:
						activityFirst.onExecuteGetListKernelName();
						break;
					case TYPE_QUERY_AUTHORIZATION:
						// After a failed authorization query, pressing refresh has no effect.
						break;
					}
				}
			});
			break;
		case ERROR_TYPE_FAIL_VERSION_CLIENT:
			reasonText.setText(getString(R.string.fragment_error_reason_version_client_fail_text));
			adviceText.setText(getString(R.string.fragment_error_advice_version_client_fail_text));
			buttonErrorRefresh.setVisibility(View.GONE);
			break;
		case ERROR_TYPE_FAIL_VERSION_SERVER:
			reasonText.setText(getString(R.string.fragment_error_reason_version_server_fail_text));
			adviceText.setText(getString(R.string.fragment_error_advice_version_server_fail_text));
			buttonErrorRefresh.setVisibility(View.GONE);
			break;
		case ERROR_TYPE_NOT_KERNEL_REGISTERED_ON_SERVER:
			reasonText.setText(getString(R.string.fragment_error_reason_not_kernel_registered_fail_text));
			adviceText.setText(getString(R.string.fragment_error_advice_not_kernel_registered_fail_text));
			buttonErrorRefresh.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activityFirst.onExecuteGetListKernelName();
				}
			});
			break;
		}
		return view;
	}
}
