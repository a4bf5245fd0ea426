/*
 * Login screen: it fills the login and password fields from the starting intent's extras, shows
 * the "listKernel" kernels in a spinner, and on button press checks the input and passes login,
 * password and the chosen kernel id to the host activity through onExecuteAuthorization. The host
 * activity must implement ICommandActivity, since onAttach casts it.
 */
package com.quanovik.gbr.activity.fragment.first;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.quanovik.gbr.R;
import com.quanovik.gbr.activity.fragment.BaseFragment;
import com.quanovik.gbr.entity.Kernel;
import com.quanovik.gbr.other.ICommandActivity;

import java.util.ArrayList;

public class AuthorizationFragment extends BaseFragment {
	private ICommandActivity	activityFirst;
	private Button				authLoginButton;
	private TextView			loginTextField;
	private TextView			passTextField;
	private Spinner				listKernelSpinnerField;

	public static AuthorizationFragment newInstance(Intent intent) {
		AuthorizationFragment fragment = new AuthorizationFragment();
		Bundle bundle = new Bundle();
		// The intent extras become the fragment arguments, so login, password, kernel list and
		// kernel id stay available when the system recreates the fragment.
		bundle.putAll(intent.getExtras());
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
		View view = inflater.inflate(R.layout.fragment_authorization, null);
		final ArrayList<Kernel> listKernel = getArguments().getParcelableArrayList("listKernel");
		authLoginButton = (Button) view.findViewById(R.id.fragment_authorization_button_login);
		authLoginButton.setOnClickListener(v -> {
			// Without internet only a toast is shown; the fields are neither read nor checked.
			if (getApp().isInternet()) {
				final String login = loginTextField.getText().toString();
				final String password = passTextField.getText().toString();
				final int pos = listKernelSpinnerField.getSelectedItemPosition();
				// The spinner position indexes listKernel directly because the adapter below is
				// built on this same list.
				final int idKernel = listKernel.get(pos).getId();
				if (login.isEmpty()) {
					Toast.makeText(getApp(), R.string.fragment_authorization_toast_not_field_login, Toast.LENGTH_LONG).show();
				} else if (password.isEmpty()) {
					Toast.makeText(getApp(), R.string.fragment_authorization_toast_not_field_password, Toast.LENGTH_LONG).show();
				} else {
					// The keyboard is hidden only when some view holds focus, since its window
					// token is needed.
					View curFocus = getActivity().getCurrentFocus();
					if (curFocus != null) {
						InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(curFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
					activityFirst.onExecuteAuthorization(login, password, idKernel);
				}

			} else {
				Toast.makeText(getApp(), R.string.fragment_authorization_toast_not_internet, Toast.LENGTH_LONG).show();
			}

		});
		listKernelSpinnerField = (Spinner) view.findViewById(R.id.fragment_authorization_pult_list_field);
		loginTextField = (TextView) view.findViewById(R.id.fragment_authorization_login_field);
		passTextField = (TextView) view.findViewById(R.id.fragment_authorization_pass_field);
		// Missing login or password extras become empty strings so the fields start blank rather
		// than showing null.
		String login = getArguments().getString("login");
		String password = getArguments().getString("password");
		if (login == null) {
			login = "";
		}
		if (password == null) {
			password = "";
		}
		loginTextField.setText(login);
		passTextField.setText(password);
		final ArrayAdapter<Kernel> adapter = new ArrayAdapter<Kernel>(getActivity(), android.R.layout.simple_spinner_item, listKernel);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		listKernelSpinnerField.setAdapter(adapter);
		// The "idKernel" argument is a kernel id; its entry is selected. Without it, the first
		// entry is selected.
		for (int i = 0; i < listKernel.size(); i++)
			if (listKernel.get(i).getId() == getArguments().getInt("idKernel", -1))
				listKernelSpinnerField.setSelection(i);
		return view;
	}
}
