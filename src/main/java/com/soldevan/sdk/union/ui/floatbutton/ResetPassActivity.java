package com.soldevan.sdk.union.ui.floatbutton;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.soldevan.sdk.union.account.UserAction;
import com.soldevan.sdk.union.account.UserManager;
import com.soldevan.sdk.union.common.Constants;
import com.soldevan.sdk.union.common.Log;
import com.soldevan.sdk.union.common.MyCommon;
import com.soldevan.sdk.union.common.SdkInfo;
import com.soldevan.sdk.union.iapi.ICallback;
import com.soldevan.sdk.union.ui.BindPhoneFragment;
import com.soldevan.sdk.union.ui.res.UIManager;
import com.soldevan.sdk.union.util.Validator;

import org.json.JSONObject;

/**
 * Account screens opened outside the login container; the extra "type" picks the screen. The bind
 * phone screen ("绑定手机") binds a phone number to the signed-in account with an SMS code.
 */
public class ResetPassActivity extends Activity implements View.OnClickListener {

	private static final String TYPE_BIND_PHONE = "绑定手机";

	private Activity mActivity;
	private String userName;

	private TextView tv_user_name;
	private EditText etxTelNum;
	private EditText etxVerifyCode;
	private Button btnCode;
	private Button btnSend;
	private Button btnBack;

	private CountDownTimer countDownTimer;//倒计时

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		setRequestedOrientation(SdkInfo.getInstance().getOrientation());

		String type = getIntent().getStringExtra("type");
		Log.d("ResetPassActivity type: " + type);
		if (TYPE_BIND_PHONE.equals(type)) {
			initBindPhone();
		} else {
			finish();
		}
	}

	private void initBindPhone() {
		setContentView(UIManager.getLayout(mActivity, "soldevan_activity_account_bind_phone"));
		userName = UserManager.getInstance().getUserInfo().getUserName();

		tv_user_name = (TextView) findViewById(UIManager.getID(mActivity, "soldevan_float_btn_account_bind_phone_user_name"));
		etxTelNum = (EditText) findViewById(UIManager.getID(mActivity, "soldevan_float_btn_account_bind_phone_number"));
		etxVerifyCode = (EditText) findViewById(UIManager.getID(mActivity, "soldevan_float_btn_account_bind_phone_code"));
		btnCode = (Button) findViewById(UIManager.getID(mActivity, "soldevan_float_btn_account_bind_phone_get_code"));
		btnSend = (Button) findViewById(UIManager.getID(mActivity, "soldevan_float_btn_account_bind_phone_send"));
		btnBack = (Button) findViewById(UIManager.getID(mActivity, "soldevan_float_btn_account_back"));

		tv_user_name.setText(userName);
		btnCode.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		btnBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == btnBack.getId()) {
			finish();
		}

		if (id == btnCode.getId()) {
			if (Validator.validatePhoneNum(etxTelNum.getText().toString().trim())) {
				sendSMSCode();
			} else {
				MyCommon.showText(mActivity, "手机号码有误");
			}
		}

		if (id == btnSend.getId()) {
			if (validateInput()) {
				bindTel();
			}
		}
	}

	//信息校验
	private boolean validateInput() {
		String telNumber = etxTelNum.getText().toString().trim();
		String smsCode = etxVerifyCode.getText().toString().trim();

		if (!Validator.validatePhoneNum(telNumber)) {
			MyCommon.showText(mActivity, "手机号码有误");
			return false;
		} else if (!Validator.validateSMSCode(smsCode)) {
			MyCommon.showText(mActivity, "验证码为6位数字");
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
		Log.i(ResetPassActivity.class.getSimpleName() + ", sendSMSCode telNumber: " + telNumber);
		//获取验证码倒计时
		countDown();
		UserAction.getInstance().requestSMSCode(telNumber, UserAction.PARAMS.TYPE_BIND, new ICallback() {

			@Override
			public void onFinished(int retCode, JSONObject data) {

				Log.i(ResetPassActivity.class.getSimpleName() + ", sendSMSCode retCode: " + retCode + ", data: " + data);

				switch (retCode) {

					case Constants.User.SEND_SMS_CODE_SUCCESS:
						MyCommon.showText(mActivity, "验证码发送成功");
						break;

					case Constants.User.SEND_SMS_CODE_FAIL:
						resetGetSMSCode();
						MyCommon.showText(mActivity, data.optString("msg", "木有拿到验证码~"));
						break;

					case Constants.User.NET_WORK_REQUEST_FAIL:
						resetGetSMSCode();
						MyCommon.showText(mActivity, data.optString("msg", "网络出错啦~"));
						break;

					case Constants.INTERNAL_ERROR:
						resetGetSMSCode();
						MyCommon.showText(mActivity, data.optString("msg", "出错啦~"));
						break;

					default:
						break;
				}
			}
		});
	}

	private void bindTel() {
		String telNumber = etxTelNum.getText().toString().trim();
		String smsCode = etxVerifyCode.getText().toString().trim();
		Log.i(ResetPassActivity.class.getSimpleName() + ", bindTel userName: " + userName + ", telNumber: " + telNumber);
		btnSend.setClickable(false);
		UserAction.getInstance().bindTel(userName, telNumber, smsCode, new ICallback() {

			@Override
			public void onFinished(int retCode, JSONObject data) {

				Log.i(ResetPassActivity.class.getSimpleName() + ", bindTel retCode: " + retCode + ", data: " + data);
				btnSend.setClickable(true);

				if (retCode == Constants.User.BIND_TEL_SUCCESS) {
					//绑定成功
					BindPhoneFragment.saveBindPhone(1, mActivity);
					MyCommon.showText(mActivity, "绑定成功");
					finish();
				} else {
					MyCommon.showText(mActivity, data.optString("msg", "绑定失败"));
				}
			}
		});
	}
}
