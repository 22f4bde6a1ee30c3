/*
 * Hosts the SDK's own screens as fragments inside one activity. Callers use the static
 * invokeAction, which stores the login or quit callback in a static field and starts this activity
 * with the action code. onCreate then maps that code to a FragmentID, and onFragmentChange swaps
 * the matching fragment into the main frame, handing the stored callback to LoginFragment or
 * QuitFragment. Each created fragment is also kept in a static field, so onBackPressed and
 * onDestroy can check which screen is up and decide whether to report a cancelled login. Fragments
 * call back into this class through IFragmentChange and IBackPress to move between screens.
 */
package com.soldevan.sdk.union.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldevan.sdk.union.SDKManager;
import com.soldevan.sdk.union.account.UserManager;
import com.soldevan.sdk.union.common.Constants;
import com.soldevan.sdk.union.common.Log;
import com.soldevan.sdk.union.common.SdkInfo;
import com.soldevan.sdk.union.iapi.ICallback;
import com.soldevan.sdk.union.ui.iapi.IBackPress;
import com.soldevan.sdk.union.ui.iapi.IFragmentChange;
import com.soldevan.sdk.union.ui.iapi.IShowFloatWidget;
import com.soldevan.sdk.union.ui.res.UIManager;

public class ActivityContainer extends FragmentActivity  implements IFragmentChange, IBackPress, IShowFloatWidget{

	private static final String ACTION_PARAMS = "ACTION_PARAMS";
	/**
	 * Action code from the starting intent, or INVALID_TYPE if the extra is absent.
	 */
	private int myType;
	
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	
	/**
	 * Static so that invokeAction, which runs before this activity exists, can pass them to the
	 * instance that startActivity creates.
	 */
	private static ICallback quitCallback;
	private static ICallback loginCallback;

	/**
	 * Static references to the last instance of each screen. Each onFragmentChange overwrites its
	 * slot, and onBackPressed reads them to see which screen is visible.
	 */
	private static QuitFragment quitFragment;
	private static BindPhoneFragment bindPhoneFragment;
	private static BulletinFragment bulletinFragment;
	private static ProtocolFragment protcoFragment;
	private static AutoLoginFragment autoLoginFragment;
	private static TelSignUpFragment telSigupFragment;
	private static LoginFragment loginFragment;
	private static SignUpFragment sigupFragment;

	public static LoginFragment getLoginFragment() {
		return loginFragment;
	}

	private static ForgetPwdFragment forgetFragment;
	
	private static SignUpPromptFragment screenShotsFragment;
	
	private Activity mActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = ActivityContainer.this;
		setContentView(UIManager.getLayout(mActivity,"soldevan_activity_container"));
		setRequestedOrientation(SdkInfo.getInstance().getOrientation());
        getWindow().setGravity(Gravity.CENTER);
		Bundle bd = getIntent().getExtras();
		// Without extras no fragment is added and the frame stays empty.
		if(bd != null){
			// ActionType codes are mapped to internal fragment codes.
			myType = bd.getInt(ActionType.TYPE, ActionType.INVALID_TYPE);
			switch (myType) {
			case ActionType.LOGIN:
				onFragmentChange(FragmentID.LOGIN_FRAGMENT, getLoginExtra());
				break;

			case ActionType.QUIT:
				onFragmentChange(FragmentID.QUIT_FRAGMENT, null);
				break;
				
			case ActionType.PROTOCOL:
				onFragmentChange(FragmentID.PROTOCOL_FRAGMENT, null);
				break;
				
			case ActionType.BIND_PHONE:
				onFragmentChange(FragmentID.BIND_PHONE_FRAGMENT, null);
				break;
			case ActionType.SCREEN_SHOTS:
					onFragmentChange(FragmentID.SCREEN_SHOTS_FRAGMENT,null);
					break;
			case ActionType.BULLETIN:
				onFragmentChange(FragmentID.BULLETIN_FRAGMENT,null);
				
			default:
				break;
			}

		}
	}
	
	private Bundle getLoginExtra() {
		return UserManager.getInstance().getStoredUSerInfo(this);
	}

	/**
	 * The callback is stored only for LOGIN and QUIT. Other action types keep whatever callbacks
	 * an earlier call left, so a later login screen still reports to the last login callback.
	 */
	public static void invokeAction(Activity activity, int actionType, Bundle params, ICallback callback){
		switch (actionType) {
		case ActionType.LOGIN:
			loginCallback = callback;
			break;

		case ActionType.QUIT:
			quitCallback = callback;
			break;
		}
		
		Intent intent = new Intent();
		intent.setClass(activity, ActivityContainer.class);
		intent.putExtra(ActionType.TYPE, actionType);
		intent.putExtra(ACTION_PARAMS, params);
		activity.startActivity(intent);
	}

	@Override
    @SuppressLint("NewApi")
	public void onFragmentChange(int type, Bundle extra) {
		// A new transaction is begun on every call because a committed FragmentTransaction cannot
		// be committed again.
		fragmentManager = getSupportFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();
		
		// The header widgets are set before the swap so they match the screen being shown.
		showView(type);
		
		int id = UIManager.getID(this,"soldevan_container_layout_main_frame");
		switch (type) {
		case FragmentID.LOGIN_FRAGMENT:
			Log.d("change to LoginFragment");
			loginFragment = new LoginFragment();
			// Set before commit, so the callback is in place when the transaction attaches the new
			// fragment.
			LoginFragment.setCallback(loginCallback);
			fragmentTransaction.replace(id, loginFragment);
			// Every screen goes on the back stack, but onBackPressed below never calls super, so
			// the back key does not pop these entries.
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
			break;
		
		case FragmentID.SIGN_UP_FRAGMENT:
			Log.d("change to SignUpFragment");
			sigupFragment = new SignUpFragment();
			fragmentTransaction.replace(id, sigupFragment);
			fragmentTransaction.addToBackStack("sign_up");
			fragmentTransaction.commit();
			break;
		case FragmentID.TEL_SIGN_UP_FRAGMENT:
			Log.d("change to SignUpFragment");
			telSigupFragment = new TelSignUpFragment();
			fragmentTransaction.replace(id, telSigupFragment);
			fragmentTransaction.addToBackStack("tel_sign_up");
			fragmentTransaction.commit();
			break;
		case FragmentID.FORGET_PWD_FRAGMENT:
			Log.d("change to ForgetPwdFragment");
			forgetFragment = new ForgetPwdFragment();
			fragmentTransaction.replace(id, forgetFragment);
			fragmentTransaction.addToBackStack("forget");
			fragmentTransaction.commit();
			break;
		case FragmentID.QUIT_FRAGMENT:
			Log.d("change to QuitFragment");
			quitFragment = new QuitFragment();
			QuitFragment.setCallback(quitCallback);
			fragmentTransaction.replace(id, quitFragment);
			fragmentTransaction.addToBackStack("quit");
			fragmentTransaction.commit();
			break;
		case FragmentID.PROTOCOL_FRAGMENT:
			Log.d("change to ProtocolFragment");
			protcoFragment = new ProtocolFragment();
			fragmentTransaction.replace(id, protcoFragment);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
			break;
		case FragmentID.AUTOLOGIN_FRAGMENT:
			Log.d("change to AutoLoginFragment");
			autoLoginFragment = new AutoLoginFragment();
			fragmentTransaction.replace(id, autoLoginFragment);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
			break;
		case FragmentID.BIND_PHONE_FRAGMENT:
			Log.d("change to BindPhoneFragment");
			bindPhoneFragment = new BindPhoneFragment();
			fragmentTransaction.replace(id, bindPhoneFragment);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
			break;

		
		case FragmentID.SCREEN_SHOTS_FRAGMENT:
			Log.d("change to ScreenShotsFragment");
			screenShotsFragment = new SignUpPromptFragment();
			fragmentTransaction.replace(id, screenShotsFragment);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
			break;
			
		case FragmentID.BULLETIN_FRAGMENT:
			Log.d("change to BindPhoneFragment");
			bulletinFragment = new BulletinFragment();
			fragmentTransaction.replace(id, bulletinFragment);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
			break;
			

		default:
			break;
		}
		
	}

	private void showView(int type){

		Button btn_close = (Button) findViewById(UIManager.getID(mActivity,"soldevan_btn_container_close"));
		TextView tv_title = (TextView) findViewById(UIManager.getID(mActivity,"soldevan_tv_container_title"));
		ImageView iv_logo = (ImageView) findViewById(UIManager.getID(mActivity,"soldevan_iv_container_logo"));
		
		switch (type) {
		
		case FragmentID.BULLETIN_FRAGMENT:
			btn_close.setVisibility(View.VISIBLE);
			tv_title.setVisibility(View.VISIBLE);
			iv_logo.setVisibility(View.GONE);
			tv_title.setText("公告");
			break;
		default:
			btn_close.setVisibility(View.GONE);
			tv_title.setVisibility(View.GONE);
			iv_logo.setVisibility(View.VISIBLE);
			break;
		}

		// Applied after the switch, so SDK type 2 hides the logo on every screen, the bulletin
		// included.
		if(SDKManager.getMySdkType() == 2){
			iv_logo.setVisibility(View.GONE);
		}
		
		
		// The close button finishes the activity directly without going through onBackPressed, so
		// no LOGIN_CANCEL is sent from here.
		btn_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
        int width = getWindow().getDecorView().getWidth();
        int height = getWindow().getDecorView().getHeight();
        int innerX = (int) event.getX();
        int innerY = (int) event.getY();
        // Touches outside the decor bounds are consumed instead of reaching Activity.onTouchEvent,
        // which can close a window on an outside touch. For example, with width 600 a touch at x
        // 650, or exactly at x 0, returns true.
        if(innerX > 0 && innerY > 0 && innerX < width && innerY < height){
            return super.onTouchEvent(event);
        }
		return true;
	}

	@Override
	public void onBackPressed() {
		// While the auto-login screen is visible, the back key does nothing, since finish() sits
		// inside this branch.
		if(autoLoginFragment == null || !autoLoginFragment.isVisible()){
			// If the protocol, quit or bulletin screen is visible, the activity just finishes
			// without reporting a cancel.
			if(protcoFragment == null || !protcoFragment.isVisible()){
				if(quitFragment == null || !quitFragment.isVisible()){
					if(bulletinFragment == null || !bulletinFragment.isVisible()){
						// With the bind-phone screen visible, back shows the bulletin before
						// finishing, as that screen's own buttons do.
						if ((bindPhoneFragment == null || !bindPhoneFragment.isVisible())) {
					            
							// Login is reported as LOGIN_CANCEL only when none of the other listed
							// screens is visible.
							if(loginCallback!=null)
							{
								UserLoginFragment.isShowSignUp =false;
								loginCallback.onFinished(Constants.User.LOGIN_CANCEL, null);
							}
							BaseFragment.setSwitchingAccounts(false);
						
						} else {
						
							BulletinFragment.showBulletin(mActivity);
							
						}
					}
				}
			}
            finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A close while a protocol screen is stored only drops that reference and leaves the
		// switching flag as it was; any other close clears the flag.
		if(protcoFragment == null){
			BaseFragment.setSwitchingAccounts(false);
		}else{
			protcoFragment = null;
		}
	}

	@Override
	public void onBackPress() {
		// Fragments reach the same back logic through IBackPress.
		onBackPressed();
	}

	/**
	 * Lets other classes fetch the login callback stored by invokeAction.
	 */
	public static ICallback getLoginCallback(){
		return loginCallback;
	}

	@Override
	public void onShowFloatWidget() {

	}
}
