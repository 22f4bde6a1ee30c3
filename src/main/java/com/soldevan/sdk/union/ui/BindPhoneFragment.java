/*
 * Prompt offering the user to bind a phone number. Both buttons close the host activity and show
 * the bulletin. Back also records mark 1 for the current user, while OK opens ResetPassActivity
 * with a type extra. The mark lives in the private BindPhone preferences, keyed by the user name
 * from UserManager, and readBindPhone reads it back.
 */
package com.soldevan.sdk.union.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.soldevan.sdk.union.account.UserManager;
import com.soldevan.sdk.union.ui.floatbutton.ResetPassActivity;
import com.soldevan.sdk.union.ui.res.UIManager;

public class BindPhoneFragment extends BaseFragment implements
		View.OnClickListener {
	private static Activity mActivity;
	private Button btn_ok;
	private Button btn_back;
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = activity;
		View view = inflater.inflate(
				UIManager.getLayout(activity, "soldevan_fragment_bind_phone"),
				container, false);
		
		btn_ok = (Button)view.findViewById(UIManager.getID(activity, "soldevan_bind_phone_btn_ok")); 
		btn_back = (Button)view.findViewById(UIManager.getID(activity, "soldevan_bind_phone_btn_back")); 
		btn_ok.setOnClickListener(this);
		btn_back.setOnClickListener(this);		
		
		return view;
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == btn_back.getId()) {
			activity.finish();
			BulletinFragment.showBulletin(activity);
			saveBindPhone(1,activity);
		}else if (id == btn_ok.getId()) {
			activity.finish();
			BulletinFragment.showBulletin(activity);
			Intent setIntent = new Intent(activity, ResetPassActivity.class);  
            Bundle bundle = new Bundle();  
            bundle.putString("type", "绑定手机");  
            setIntent.putExtras(bundle);  
            activity.startActivity(setIntent);
		}
	}
	
	/**
	 * Stores Mark under the current user's name, so each account keeps its own value; commit
	 * writes synchronously before returning.
	 */
	public static void saveBindPhone(int Mark,Activity activity)
	{
		SharedPreferences share = activity.getSharedPreferences("BindPhone", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		editor.putInt(UserManager.getInstance().getUserInfo().getUserName(), Mark);
		editor.commit();
	}
	
	/**
	 * Returns 0 for a user with nothing stored, such as one who never pressed back on this screen.
	 */
	public static int readBindPhone(Activity activity)
	{
		SharedPreferences share = activity.getSharedPreferences("BindPhone", Activity.MODE_PRIVATE);
		return share.getInt(UserManager.getInstance().getUserInfo().getUserName(), 0);
	}
}
