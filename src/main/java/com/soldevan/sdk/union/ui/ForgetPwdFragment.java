/*
 * Resets an account password through phone verification. Tapping the code button checks the phone
 * number, starts a 45-second resend countdown and requests a "reset" SMS code. Tapping OK, or
 * pressing Done on the password field, validates the input and then chains three server calls
 * through ICallback: validate the code, reset the password, then log in with the new password. A
 * successful login stores the user as logged in, closes the activity and notifies the login
 * callback held by ActivityContainer. The countdown timer is static, so it is shared across
 * instances.
 */
package com.soldevan.sdk.union.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.soldevan.sdk.union.account.UserAction;
import com.soldevan.sdk.union.account.UserInfo;
import com.soldevan.sdk.union.account.UserManager;
import com.soldevan.sdk.union.common.Constants;
import com.soldevan.sdk.union.common.Log;
import com.soldevan.sdk.union.common.MyCommon;
import com.soldevan.sdk.union.iapi.ICallback;
import com.soldevan.sdk.union.ui.res.UIManager;
import com.soldevan.sdk.union.util.Validator;

import org.json.JSONObject;

public class ForgetPwdFragment extends BaseFragment implements View.OnClickListener {
	//UI参考
	private EditText etxTelNum;
	private EditText etxVerifyCode;
	private EditText etxPassword;
	private Button btnClose;
	private Button btnCode;
	private Button btnOK;
	private TextView btn_login;
	private TextView btn_signUp;

	private View view;

	/**
	 * Static, so only the most recently started countdown can be cancelled through this field.
	 */
	private static CountDownTimer countDownTimer;//倒计时
	private boolean isSMSCodeSent = false;//获取验证码

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(UIManager.getLayout(activity, "soldevan_fragment_forgetpwd"),
                container, false);

		initView();

		return view;
	}

	private void initView() {
		// IDs are looked up by resource name through UIManager, matching how the layout itself is
		// inflated by name.
		etxTelNum = (EditText) view.findViewById(UIManager.getID(activity, "soldevan_etx_user_tel"));
		etxVerifyCode = (EditText) view.findViewById(UIManager.getID(activity, "soldevan_etx_code"));
		etxPassword = (EditText) view.findViewById(UIManager.getID(activity, "soldevan_etx_user_pass"));
		btnClose = (Button) view.findViewById(UIManager.getID(activity, "soldevan_btn_close"));
		btnCode = (Button) view.findViewById(UIManager.getID(activity, "soldevan_btn_code"));
		btnOK = (Button) view.findViewById(UIManager.getID(activity, "soldevan_btn_ok"));
		btn_login = (TextView) view.findViewById(UIManager.getID(activity, "soldevan_btn_user_login"));
		btn_signUp = (TextView) view.findViewById(UIManager.getID(activity, "soldevan_btn_signup"));

		btnClose.setOnClickListener(this);
		btnCode.setOnClickListener(this);
		btnOK.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		btn_signUp.setOnClickListener(this);

		etxPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Done on the password field runs the same path as the OK button. Returning true
				// consumes every editor action, including ones ignored here.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					if(validateInput()) {
						checkSMSCode();
					}
				}
				return true;
			}
		});

		etxTelNum.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// The clear button is shown only while the phone field has text. INVISIBLE keeps
				// its layout space, so the row doesn't shift.
				if (etxTelNum.getText().length() > 0) {
					btnClose.setVisibility(View.VISIBLE);
				} else {
					btnClose.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();

		if (id == btnClose.getId()) {
			etxTelNum.setText("");
		}

		// Only the phone number is checked before sending, so a code can be requested before a
		// password is typed.
		if (id == btnCode.getId()) {
			if (Validator.validatePhoneNum(etxTelNum.getText().toString())) {
				sendSMSCode();
			} else {
				MyCommon.showText(activity, "手机号码有误");
			}
		}

		if (id == btnOK.getId()) {
			if(validateInput()) {
				checkSMSCode();
			}
		}

		// The two text links switch to another fragment through the host's fragmentChange listener
		// instead of finishing this screen.
		if (id == btn_login.getId()) {
			fragmentChange.onFragmentChange(FragmentID.LOGIN_FRAGMENT, null);
		}
		if (id == btn_signUp.getId()) {
			fragmentChange.onFragmentChange(FragmentID.SIGN_UP_FRAGMENT, null);
		}
	}


	//信息校验
	private boolean validateInput() {
		// Both values are trimmed, so surrounding spaces count toward neither the length check nor
		// the character check.
		String telNumber = etxTelNum.getText().toString().trim();
		String password = etxPassword.getText().toString().trim();

		// Checks run in order (phone, password length, password characters), and only the first
		// failure's message is shown.
		if (!Validator.validatePhoneNum(telNumber)) {
			MyCommon.showText(activity, "手机号码有误");
			return false;
		} else {
			// Example: a 5-character password shows the length message, and 21 characters are also
			// rejected; 6 through 20 move on to the character check.
			if (password.length() < 6 || password.length() > 20) {
				MyCommon.showText(activity, "密码 必须为6-20位");
				return false;
			} else if (!Validator.validatePassword(password)) {
				MyCommon.showText(activity, "密码包含非法字符~");
				return false;
			}
		}

		return true;
	}

	//验证码倒计时
	private void countDown() {
		// The button stays unclickable until onFinish or resetGetSMSCode, which blocks repeated
		// sends during the wait.
		btnCode.setClickable(false);

		// 45000 ms in 1000 ms steps. The label uses integer division, so 44,600 ms remaining shows
		// as 44.
		countDownTimer = new CountDownTimer(45000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				btnCode.setText(millisUntilFinished / 1000 + "秒后重发");
			}

			@Override
			public void onFinish() {
				btnCode.setClickable(true);
				btnCode.setText("重新发送");
			}

		}.start();
	}

	private void resetGetSMSCode() {
		// Precondition: countDownTimer must already exist. sendSMSCode always calls countDown
		// before any callback can reach here.
		countDownTimer.cancel();
		btnCode.setClickable(true);
		btnCode.setText("重新发送");
	}

	private void sendSMSCode() {
		final String telNumber = etxTelNum.getText().toString();
		Log.i(ForgetPwdFragment.class.getSimpleName() + ", sendSMSCode telNumber: " + telNumber);
		//获取验证码倒计时
		countDown();
		UserAction.getInstance().requestSMSCode(telNumber, "reset", new ICallback() {

			@Override
			public void onFinished(int retCode, JSONObject data) {

				Log.i(ForgetPwdFragment.class.getSimpleName() + ", sendSMSCode retCode: " + retCode + ", data: " + data);

				switch (retCode) {

					case Constants.User.SEND_SMS_CODE_SUCCESS:
						MyCommon.showText(activity, "验证码发送成功");
						break;

					case Constants.User.SEND_SMS_CODE_FAIL:
						resetGetSMSCode();
						// Each failure prefers the server's "msg" text and falls back to the
						// built-in message. Return codes not listed leave the countdown running.
						MyCommon.showText(activity, data.optString("msg", "木有拿到验证码~"));
						break;

					case Constants.User.NET_WORK_REQUEST_FAIL:
						resetGetSMSCode();
						MyCommon.showText(activity, data.optString("msg", "网络出错啦~"));
						break;

					case Constants.INTERNAL_ERROR:
						resetGetSMSCode();
						MyCommon.showText(activity, data.optString("msg", "出错啦~"));
						break;

					default:
						break;
				}
			}
		});
	}

	private void checkSMSCode() {
		final String telNumber = etxTelNum.getText().toString();
		String smsCode = etxVerifyCode.getText().toString();
		Log.i(ForgetPwdFragment.class.getSimpleName() + ", checkSMSCode, telNumber: " + telNumber + ", smsCode: " + smsCode);
		UserAction.getInstance().validateSMSCode(telNumber, smsCode, new ICallback() {

			@Override
			public void onFinished(int retCode, JSONObject data) {

				Log.i(ForgetPwdFragment.class.getSimpleName() + ", checkSMSCode retCode: " + retCode + ", data: " + data);

				switch (retCode) {

					case Constants.User.VALIDATE_SMS_CODE_SUCCESS:
						// A correct code moves straight on to the password reset; the other
						// outcomes only show a message and leave the form as it is.
						resetPassword();
						break;

					case Constants.User.VALIDATE_SMS_CODE_FAIL:
						MyCommon.showText(activity, data.optString("msg", "验证码不对啊~"));
						break;

					case Constants.User.NET_WORK_REQUEST_FAIL:
						MyCommon.showText(activity, data.optString("msg", "网络出错啦~"));
						break;

					case Constants.INTERNAL_ERROR:
						MyCommon.showText(activity, data.optString("msg", "出错啦~"));
						break;

					default:
						break;
				}
			}
		});
	}

	private void resetPassword() {
		final String telNumber = etxTelNum.getText().toString().trim();
		String smsCode = etxVerifyCode.getText().toString().trim();
		final String temp = etxPassword.getText().toString().trim();
		// The typed password is transformed by generatePassword. That transformed value is the one
		// sent, used for auto-login and stored.
		final String password = UserAction.getInstance().generatePassword(temp);

		Log.i(ForgetPwdFragment.class.getSimpleName() + ", resetPassword telNumber: " + telNumber);

		UserAction.getInstance().resetPassword(telNumber, smsCode, password, new ICallback() {

			@Override
			public void onFinished(int retCode, JSONObject data) {

				Log.i(ForgetPwdFragment.class.getSimpleName() + ", resetPassword retCode: " + retCode + ", data: " + data);

				switch (retCode) {

					case Constants.User.RESET_PASSWORD_SUCCESS:
						MyCommon.showText(activity, "重置密码成功");
						// Logs in with the same phone number and transformed password that were
						// just accepted, so the user doesn't have to log in again.
						autoLogin(telNumber, password);
						break;

					case Constants.User.RESET_PASSWORD_FAIL:
						MyCommon.showText(activity, data.optString("msg", "重置密码粗错啦~"));
						break;

					case Constants.User.NET_WORK_REQUEST_FAIL:
						MyCommon.showText(activity, data.optString("msg", "网络出错啦~"));
						break;

					case Constants.INTERNAL_ERROR:
						MyCommon.showText(activity, data.optString("msg", "出错啦~"));
						break;

					default:
						break;
				}
			}
		});
	}

	private void autoLogin(final String telNumber, final String password) {
		Log.i("after resetPassword, autoLogin. telNumber: " + telNumber);
		UserAction.getInstance().login(telNumber, password, new ICallback() {

			@Override
			public void onFinished(int retCode, JSONObject data) {

				Log.i("after resetPassword, autoLogin. retCode: " + retCode + ", data: " + data);

				switch (retCode) {
					case Constants.User.LOGIN_SUCCESS:
						MyCommon.showText(activity, "自动登录成功");

						// Saves the credentials with logged-in status so the stored account
						// matches the new password.
						UserInfo info = new UserInfo();
						info.setUserName(telNumber);
						info.setPassword(password);
						info.setStatus(Constants.User.STATUS_LOGINED);
						UserManager.getInstance().storeUserInfo(activity, info, null);

						// The activity is finished first, then the login callback receives the
						// server data and the login fragment shows its success window.
						activity.finish();

						ActivityContainer.getLoginCallback().onFinished(Constants.User.LOGIN_SUCCESS, data);
						ActivityContainer.getLoginFragment().getUserFragment().loginSuccessWindow();
						break;

					case Constants.User.LOGIN_FAIL:
						MyCommon.showText(activity, data.optString("msg", "自动登录粗错啦~"));

						// On failure only the user name is kept, with unknown status and no
						// password, and the activity stays open.
						UserInfo tempUser = new UserInfo();
						tempUser.setUserName(telNumber);
						tempUser.setStatus(Constants.User.STATUS_UNKNOWN);
						UserManager.getInstance().storeUserInfo(activity, tempUser, null);
						ActivityContainer.getLoginCallback().onFinished(Constants.User.LOGIN_FAIL, data);
						break;

					default:
						break;
				}
			}
		});
	}
}
