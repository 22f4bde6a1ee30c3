/*
 * Shows a logging-in screen with the stored user name and, two seconds after its view is built,
 * asks the current LoginFragment's user fragment to log in automatically. Tapping the
 * switch-account button instead replaces this screen with the login screen and sets the shared
 * switching flag. Static copies of the button and the host interface let other classes call
 * switchingAccounts and isClick, and they refer to the most recently built view. The name shown is
 * whatever setUserName stored last; a null name prints as null.
 */
package com.soldevan.sdk.union.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.soldevan.sdk.union.ui.iapi.IFragmentChange;
import com.soldevan.sdk.union.ui.res.UIManager;

public class AutoLoginFragment extends BaseFragment implements View.OnClickListener{
	
	private static Button btn_as;
	private TextView tv_text;
	private static String name;
	private static IFragmentChange myFragment;
	private final Handler handler = new Handler();
	private final Runnable autoLogin = new Runnable() {
		public void run() {
			// If no LoginFragment has been created yet, getLoginFragment returns null and this
			// call throws.
			ActivityContainer.getLoginFragment().getUserFragment().onAutoLogin();
		}
	};
	
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(UIManager.getLayout(activity,"soldevan_fragment_auto_login"), container, false);
		btn_as = (Button) view.findViewById(UIManager.getID(activity,"soldevan_auto_login_btn_as"));
		tv_text = (TextView) view.findViewById(UIManager.getID(activity,"soldevan_auto_login_text"));

		btn_as.setOnClickListener(this);
		tv_text.setText("正在登录"+"\n"+name);
		myFragment = fragmentChange;
		
		// The delayed call is withdrawn when this page goes, on a switch of account or when the
		// screen closes, so it only runs while the page is still up.
		handler.postDelayed(autoLogin, 2*1000);
		return view; 
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		handler.removeCallbacks(autoLogin);
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == btn_as.getId()){
			fragmentChange.onFragmentChange(FragmentID.LOGIN_FRAGMENT, null);
			setSwitchingAccounts(true);
		}
	}

	@SuppressLint("NewApi")
	public static void switchingAccounts(){
		// If myFragment is not set yet or the change throws, the fallback clicks the switch
		// button, and a failure there is swallowed.
		try {
			myFragment.onFragmentChange(FragmentID.LOGIN_FRAGMENT, null);
			setSwitchingAccounts(true);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				btn_as.performClick();
			} catch (Exception e1) {
				
			}
		}
	}
	
	
	public  static void setUserName(String userName){
		name =userName;
	}
	
	/**
	 * Sets whether the switch-account button is focusable; turning it off is delayed by 1.7 s.
	 */
	public static void isClick(final Boolean isClick){
		if (isClick) {
			btn_as.setFocusable(isClick);
		}else {
			new Handler().postDelayed(new Runnable() {
				public void run() {
					btn_as.setFocusable(isClick);
				}	
			}, 1700);	
		}
		
	}
	
}
