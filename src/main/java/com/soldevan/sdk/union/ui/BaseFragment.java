/*
 * Base for the SDK's fragments. On attach it keeps the host activity and casts it to the
 * screen-change, back-press and float-widget interfaces, so subclasses can drive the container.
 * The callback, extra bundle and switching flag are static, so every fragment and container
 * instance shares one value of each until it is set again.
 */
package com.soldevan.sdk.union.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.soldevan.sdk.union.iapi.ICallback;
import com.soldevan.sdk.union.ui.iapi.IBackPress;
import com.soldevan.sdk.union.ui.iapi.IFragmentChange;
import com.soldevan.sdk.union.ui.iapi.IShowFloatWidget;

@SuppressLint("NewApi")
public class BaseFragment extends Fragment{

	protected static final String TAG = "SOLDEVAN";
	protected static boolean isSwitchingAccounts = false;
	protected Activity activity;
	protected IFragmentChange fragmentChange;
	protected IBackPress backPress;
	protected static ICallback callback;
	protected IShowFloatWidget floatWidget;
	protected String packageName;
	private static Bundle extra;

	@SuppressLint("NewApi")
	@Override
	public void onAttach(Activity act) {
		super.onAttach(act);
		try {
			activity = act;
			fragmentChange = (IFragmentChange) act;
			backPress = (IBackPress) act;
			packageName = activity.getPackageName();
			floatWidget = (IShowFloatWidget) act;
		} catch (ClassCastException e) {
			// Raised when the host lacks any of the three interfaces, IShowFloatWidget included.
			throw new ClassCastException(act.toString()
					+ " must implement IFragmentChange and IBackPress");
		}
	}
	
	public static void setCallback(ICallback ic){
		callback = ic;
	}

	public static Bundle getExtra() {
		return extra;
	}

	public static void setExtra(Bundle extra) {
		BaseFragment.extra = extra;
	}
	
	public static void setSwitchingAccounts(boolean isSwitchingAccounts) {
		BaseFragment.isSwitchingAccounts = isSwitchingAccounts;
	}
}
