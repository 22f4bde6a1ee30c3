package com.soldevan.sdk.union.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldevan.sdk.union.account.UserAction;
import com.soldevan.sdk.union.iapi.ICallback;
import com.soldevan.sdk.union.ui.res.UIManager;

/**
 * Sign up with a phone number and an SMS code; the new account is signed in at once. The same
 * fields as the phone login page, with a link back to the login page.
 */
public class TelSignUpFragment extends TelLoginFragment {

	private TextView btn_login;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		btn_login = (TextView) view.findViewById(UIManager.getID(activity, "soldevan_btn_user_login"));
		btn_login.setOnClickListener(this);
		return view;
	}

	@Override
	protected String layoutName() {
		return "soldevan_fragment_tel_sign_up";
	}

	@Override
	protected String smsType() {
		return UserAction.PARAMS.SMS_REG;
	}

	/**
	 * Signs up with the number and the code (13, else 14).
	 */
	@Override
	protected void submit(String telNumber, String smsCode, ICallback callback) {
		UserAction.getInstance().telNumReg(telNumber, smsCode, callback);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == btn_login.getId()) {
			fragmentChange.onFragmentChange(FragmentID.LOGIN_FRAGMENT, null);
		}
	}
}
