package com.soldevan.sdk.union.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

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

/**
 * Page 1 of the login pager: sign in with a phone number and an SMS code.
 */
public class TelLoginFragment extends BaseFragment implements View.OnClickListener {
	//UI参考
	private EditText etxTelNum;
	private EditText etxVerifyCode;
	private Button btnCode;
	private Button btnOK;

	protected View view;

	private CountDownTimer countDownTimer;//倒计时
	/**
	 * A number handed in by setTleText before the page's view exists; filled in when it is made.
	 */
	private String telText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(UIManager.getLayout(activity, layoutName()),
				container, false);

		initView();

		return view;
	}

	private void initView() {
		etxTelNum = (EditText) view.findViewById(UIManager.getID(activity, "soldevan_etx_user_tel"));
		etxVerifyCode = (EditText) view.findViewById(UIManager.getID(activity, "soldevan_etx_code"));
		btnCode = (Button) view.findViewById(UIManager.getID(activity, "soldevan_btn_code"));
		btnOK = (Button) view.findViewById(UIManager.getID(activity, "soldevan_btn_ok"));

		btnCode.setOnClickListener(this);
		btnOK.setOnClickListener(this);

		if (telText != null) {
			etxTelNum.setText(telText);
		}
	}

	protected String layoutName() {
		return "soldevan_fragment_tel_login";
	}

	/**
	 * The type of SMS code that this page asks for.
	 */
	protected String smsType() {
		return UserAction.PARAMS.SMS_LOGIN;
	}

	/**
	 * Submits the number and the code: signs in (7, else 8).
	 */
	protected void submit(String telNumber, String smsCode, ICallback callback) {
		UserAction.getInstance().telNumLogin(telNumber, smsCode, callback);
	}

	/**
	 * Fills in the phone number: a phone login whose token has run out comes back here with it.
	 */
	public void setTleText(String tel) {
		telText = tel;
		if (etxTelNum != null) {
			etxTelNum.setText(tel);
		}
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();

		if (id == btnCode.getId()) {
			if (Validator.validatePhoneNum(etxTelNum.getText().toString().trim())) {
				sendSMSCode();
			} else {
				MyCommon.showText(activity, "手机号码有误");
			}
		}

		if (id == btnOK.getId()) {
			if (validateInput()) {
				telLogin();
			}
		}
	}

	//信息校验
	private boolean validateInput() {
		String telNumber = etxTelNum.getText().toString().trim();
		String smsCode = etxVerifyCode.getText().toString().trim();

		if (!Validator.validatePhoneNum(telNumber)) {
			MyCommon.showText(activity, "手机号码有误");
			return false;
		} else if (!Validator.validateSMSCode(smsCode)) {
			MyCommon.showText(activity, "验证码为6位数字");
			return false;
		}

		return true;
	}

	//验证码倒计时
	private void countDown() {
		btnCode.setClickable(false);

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
		countDownTimer.cancel();
		btnCode.setClickable(true);
		btnCode.setText("重新发送");
	}

	private void sendSMSCode() {
		final String telNumber = etxTelNum.getText().toString().trim();
		Log.i(getClass().getSimpleName() + ", sendSMSCode telNumber: " + telNumber);
		//获取验证码倒计时
		countDown();
		UserAction.getInstance().requestSMSCode(telNumber, smsType(), new ICallback() {

			@Override
			public void onFinished(int retCode, JSONObject data) {

				Log.i(getClass().getSimpleName() + ", sendSMSCode retCode: " + retCode + ", data: " + data);

				switch (retCode) {

					case Constants.User.SEND_SMS_CODE_SUCCESS:
						MyCommon.showText(activity, "验证码发送成功");
						break;

					case Constants.User.SEND_SMS_CODE_FAIL:
						resetGetSMSCode();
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

	private void telLogin() {
		final String telNumber = etxTelNum.getText().toString().trim();
		String smsCode = etxVerifyCode.getText().toString().trim();
		Log.i(getClass().getSimpleName() + ", telLogin telNumber: " + telNumber);
		btnOK.setClickable(false);
		submit(telNumber, smsCode, new ICallback() {

			@Override
			public void onFinished(int retCode, JSONObject data) {

				Log.i(getClass().getSimpleName() + ", telLogin retCode: " + retCode + ", data: " + data);
				btnOK.setClickable(true);

				switch (retCode) {

					case Constants.User.TEL_LOGIN_SUCCESS:
					case Constants.User.TEL_SIGN_UP_SUCCESS://注册成功 即以该手机号登录
						//保存 手机号登录的账号
						UserInfo info = new UserInfo();
						info.setUserName(telNumber);
						info.setStatus(Constants.User.STATUS_TEL_LOGIN);
						UserManager.getInstance().storeUserInfo(activity, info, null);

						activity.finish();

						ActivityContainer.getLoginFragment().getUserFragment().loginSuccessWindow();
						ActivityContainer.getLoginCallback().onFinished(Constants.User.LOGIN_SUCCESS, data);
						break;

					case Constants.User.TEL_LOGIN_FAIL:
						MyCommon.showText(activity, data.optString("msg", "登录失败"));
						break;

					case Constants.User.TEL_SIGN_UP_FAIL:
						MyCommon.showText(activity, data.optString("msg", "手机号注册失败啦~"));
						break;

					default:
						break;
				}
			}
		});
	}
}
