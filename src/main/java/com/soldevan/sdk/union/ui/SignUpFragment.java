/*
 * Drives the quick account sign-up screen: it can ask UserAction for a suggested name and
 * password, checks the typed values, submits the sign-up with a hashed password, and then logs in
 * with the same credentials. On success it records in SharedPreferences that a sign-up happened,
 * draws the window into a PNG in the camera folder, hands the plain credentials to
 * SignUpPromptFragment, and reports the login outcome through ActivityContainer's login callback.
 * The views and the activity sit in static fields that onCreateView fills, so the click, text and
 * callback handlers expect the view to exist first. userName follows the text fields and mUserName
 * holds the last suggestion, and isPointS compares the two.
 */
package com.soldevan.sdk.union.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.soldevan.sdk.union.account.UserAction;
import com.soldevan.sdk.union.account.UserInfo;
import com.soldevan.sdk.union.account.UserManager;
import com.soldevan.sdk.union.common.Constants;
import com.soldevan.sdk.union.common.Log;
import com.soldevan.sdk.union.common.MyCommon;
import com.soldevan.sdk.union.database.PersonService;
import com.soldevan.sdk.union.iapi.ICallback;
import com.soldevan.sdk.union.ui.res.UIManager;
import com.soldevan.sdk.union.util.Validator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SignUpFragment extends BaseFragment implements View.OnClickListener,TextWatcher{
	/**
	 * Static fields are shared by all instances of the class, and initView binds them again on
	 * every onCreateView.
	 */
	private static EditText etxUserName;
	private static EditText etxPassword;
	private static Button btn_close;
	private static Button btnOk;
	private static Button btn_refresh;
	private static CheckBox cbxProtocol;
	private static TextView txvProtocol;
	private TextView btn_login;
	private TextView btn_tel_signUp;
	/**
	 * Copied from the inherited activity in onCreateView, then passed to the static
	 * SharedPreferences helpers.
	 */
	private static Activity mActivity;
	private View view;
	private ProgressDialog dialog;//加载窗口
	/**
	 * Set from savePhone's result after a successful sign-up; screenShots runs the SCREEN_SHOTS
	 * action only when it is true.
	 */
	private boolean isScreenShots =false;//是否截屏
	/**
	 * afterTextChanged refreshes it on every edit and signUp trims it again; isPointS and
	 * savePhone read it.
	 */
	private String userName;//用户名
	private String password;//密码
	/**
	 * Output of UserAction.generatePassword, sent to both signUp and autoLogin, while the plain
	 * password only goes to the prompt fragment.
	 */
	private String md5Password;//加密后的密码
	/**
	 * 是否在获取快速注册提示
	 */
	private boolean isGetSignUpInfo = false;
	
	/**
	 * Inflates the layout that UIManager looks up by name and binds the views, then runs initData,
	 * which may start a suggestion request straight away.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = activity;
		view = inflater.inflate(UIManager.getLayout(activity, "soldevan_fragment_sign_up"), container,false);
		initView();
		initData();
		return view;
	}
	
	/**
	 * 初始化
	 */
	private void initView(){
		etxUserName = (EditText) view.findViewById(UIManager.getID(activity, "soldevan_etx_user_name"));
		etxPassword = (EditText) view.findViewById(UIManager.getID(activity, "soldevan_etx_user_pass"));
		btn_refresh = (Button) view.findViewById(UIManager.getID(activity, "soldevan_btn_refresh"));
		btn_close = (Button)view.findViewById(UIManager.getID(activity, "soldevan_btn_close"));
		btnOk = (Button) view.findViewById(UIManager.getID(activity, "soldevan_btn_ok"));
		cbxProtocol = (CheckBox) view.findViewById(UIManager.getID(activity, "soldevan_checkbox_protocol"));
		txvProtocol = (TextView) view.findViewById(UIManager.getID(activity, "soldevan_tv_protocol"));
		btn_login = (TextView) view.findViewById(UIManager.getID(activity, "soldevan_btn_user_login"));
		btn_tel_signUp = (TextView) view.findViewById(UIManager.getID(activity, "soldevan_btn_tel_signup"));
		btn_refresh.setOnClickListener(this);
		btn_close.setOnClickListener(this);
		btnOk.setOnClickListener(this);
		txvProtocol.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		btn_tel_signUp.setOnClickListener(this);
		etxUserName.addTextChangedListener(this);
		etxPassword.addTextChangedListener(this);
	}
	/**
	 * 初始化数据
	 */
	private void initData(){
		PersonService person = new PersonService(activity);
		List<Map<String, Object>> user_list = person.checkUserInfo("user", null, null);
		// The fragment clicks refresh itself only when the local store returns no saved user and
		// the SignUpInfo flag is still 0, so a first-time player sees a suggested account without
		// tapping.
		if(user_list.size()<=0){
			if(readSignUpInfo(mActivity)==0){
				btn_refresh.performClick();
			}
		}		
	}
	@Override
	public void onClick(View v) {
		final int id = v.getId();
		if(id == btn_refresh.getId()){
			getQuickSignUpInfo();
		}
		// The agreement box must be ticked first; validateInput already runs both Validator checks
		// and shows a message, and the repeated Validator calls also gate signUp, so it runs only
		// when every check passes.
		if(id == btnOk.getId()){
			if(! cbxProtocol.isChecked()){
				MyCommon.showText(activity, "请先勾选用户协议");
				return;
			}
			if(validateInput())
				if(Validator.validateUserName(etxUserName.getText().toString(),isPointS()))
						if(Validator.validatePassword(etxPassword.getText().toString()))
						signUp();
		}
		if(id == btn_close.getId()){
			// Clears only the password; afterTextChanged then hides this button because the field
			// is now empty.
			etxPassword.setText("");
		}
		if(id == txvProtocol.getId()){
			ActivityContainer.invokeAction(activity, ActionType.PROTOCOL, null, null);
		}
		if(id == btn_login.getId()){
			fragmentChange.onFragmentChange(FragmentID.LOGIN_FRAGMENT,null);
		}
		if(id == btn_tel_signUp.getId()){
			fragmentChange.onFragmentChange(FragmentID.TEL_SIGN_UP_FRAGMENT,null);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * Both fields share this watcher, so it reads both fields instead of using s, which keeps
	 * userName current for isPointS.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		userName = etxUserName.getText().toString();
		password = etxPassword.getText().toString();
		if(TextUtils.isEmpty(password)){
			btn_close.setVisibility(View.INVISIBLE);
		}else{
			btn_close.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * 获取用户名和密码注册
	 */
	private String mUserName;//客户端生成用户名
	/**
	 * isGetSignUpInfo blocks overlapping requests; it is cleared only inside the callback, on both
	 * success and failure.
	 */
	private void getQuickSignUpInfo(){
		if(!isGetSignUpInfo){
			isGetSignUpInfo = true;
		}else{
			return;
		}
		//旋转动画
		final RotateAnimation rotate = new RotateAnimation(0, +360, 
				Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);  
		LinearInterpolator lin = new LinearInterpolator();  
		rotate.setInterpolator(lin);  
		rotate.setDuration(1500);//设置动画持续周期
		rotate.setRepeatCount(Animation.INFINITE);//设置重复次数
		rotate.setFillAfter(true);//动画执行完后是否停留在执行完的状态
		rotate.setStartOffset(10);//执行前的等待时间
		// The refresh button keeps spinning with an endless rotation until the callback cancels
		// it.
		btn_refresh.setAnimation(rotate);
		//请求获取用户名和密码
		UserAction.getInstance().getQuickSignUpInfo(new ICallback(){
			@Override
			public void onFinished(int retCode, JSONObject data) {
				Log.i("retCode="+retCode);
				if(retCode == Constants.User.SIGN_UP_SUCCESS){
					Log.i("get sign up user name, password success");
					// The suggestion is kept in mUserName so isPointS can later tell whether the
					// user kept it; setting the fields fires afterTextChanged, which copies them
					// into userName and password.
					String name = data.optString("user_name");
					String pass = data.optString("password");
					mUserName = name;
					etxUserName.setText(name);
					etxPassword.setText(pass);
				}else{
					Log.i("get sign up user name, password fail");
					String info = "~注册异常~";
					// data may be null on failure, and the default text stays unless the JSON
					// carries a msg.
					if(data!=null){
						info = data.optString("msg", info);
					}
					MyCommon.showText(activity,info);
				}
				isGetSignUpInfo=false;
				rotate.cancel();
			}
			
		});
	}
	
	/**
	 * Tests in a fixed order and shows only the first problem: empty name, empty password, name
	 * length outside 6 to 14, password length outside 6 to 20, then the Validator character
	 * checks. For example, name "abc" with password "123456" stops at the name-length message. The
	 * empty tests trim the text, but the length tests use it as typed.
	 */
	private boolean validateInput(){
		Log.i("validateInput");
		boolean bool = false;
		String userName = etxUserName.getText().toString();
		String password = etxPassword.getText().toString();
		
		if(userName==null||userName.trim().isEmpty()){
			MyCommon.showText(activity,"用户名是空滴~");
		}else if(password==null||password.trim().isEmpty()){
			MyCommon.showText(activity,"密码还木有填~");
		}else if(userName.length()<6||userName.length()>14){
			MyCommon.showText(activity,"账号长度 必须 6~14位");
		}else if(password.length()<6||password.length()>20){
			MyCommon.showText(activity,"密码长度 必须6~20位");
		}else{
			if(!Validator.validateUserName(userName,isPointS())){
				MyCommon.showText(activity,"用户名包含特殊字符~");
			}else if(!Validator.validatePassword(password)){
				MyCommon.showText(activity,"密码包含非法字符~");
			}else{
				bool = true;
			}
		}
		return bool;
	}
	/**
	 * 提交注册
	 */
	private void signUp(){
		// The progress dialog cannot be cancelled and OK is disabled; closeDialog restores both,
		// either on sign-up failure or after autoLogin finishes.
		dialog = ProgressDialog.show(activity, null, "正在注册中，请稍候……", true,false);
		btnOk.setClickable(false);
		// The trimmed values are the ones registered, hashed and shown in the prompt.
		userName = etxUserName.getText().toString().trim();
		password = etxPassword.getText().toString().trim();
		md5Password = UserAction.getInstance().generatePassword(password);
		UserAction.getInstance().signUp(userName, md5Password,isPointS(), new ICallback() {
			@Override
			public void onFinished(int retCode, JSONObject data) {
				Log.i("sign up onFinished, retCode: "+retCode+", json: "+data);
				if(retCode == Constants.User.SIGN_UP_SUCCESS){
					// The order matters: the flag is saved so initData will not request a
					// suggestion again, the window is drawn while the activity is still showing,
					// and the credentials are handed to SignUpPromptFragment before autoLogin
					// finishes the activity.
					saveSignUpInfo(1,mActivity);
					isScreenShots = savePhone();
					SignUpPromptFragment.signUpInfo(userName, password);
					autoLogin(userName, md5Password);
				}else{
					// The server's msg is used when present; a missing or empty msg falls back to
					// the generic failure text.
					String msg = null;
					if(data!=null && data.has("msg")){
						msg = data.optString("msg");
					}
					if(!TextUtils.isEmpty(msg)){
						MyCommon.showText(activity,msg);
					}else{
						MyCommon.showText(activity,"注册失败");
					}
					closeDialog();
				}
			}
		});
	}
	/**
	 * 自动登录
	 * @param userName
	 * @param password
	 */
	private void autoLogin(final String userName,final String password){
		// Logs in with the hashed password just registered; the callback stores the account as
		// logged in and finishes the activity whatever retCode is, and only the toast and the
		// result passed to the login callback differ.
		UserAction.getInstance().login(userName,password , new ICallback() {
			@Override
			public void onFinished(int retCode, JSONObject data) {
				Log.i("autoLogin, retCode="+retCode+", json="+data);
				//保存
				UserInfo userInfo = new UserInfo();
				userInfo.setUserName(userName);
				userInfo.setPassword(password);
				userInfo.setStatus(Constants.User.STATUS_LOGINED);
				UserManager.getInstance().storeUserInfo(activity, userInfo, null);
				//关闭当前页
				activity.finish();
				//回调
				if (retCode == Constants.User.LOGIN_SUCCESS) {
					// On success the login window is shown, the optional screenshot action runs,
					// and the caller gets LOGIN_SUCCESS with the server data; otherwise it gets
					// LOGIN_FAIL with a built message.
					ActivityContainer.getLoginFragment().getUserFragment().loginSuccessWindow();
					screenShots();
					ActivityContainer.getLoginCallback().onFinished(Constants.User.LOGIN_SUCCESS, data);
				}else{
					MyCommon.showText(activity,"注册完成，但自动登录失败");
					ActivityContainer.getLoginCallback().onFinished(Constants.User.LOGIN_FAIL,
							MyCommon.jsonMsg("注册成功,但登录失败"));
				}
				closeDialog();
			}
		});
	}
	/**
	 * 关闭对话框
	 */
	private void closeDialog(){
		// OK is re-enabled only while the dialog is showing, so a second call does nothing.
		if (dialog != null&& dialog.isShowing()) {
			dialog.cancel();
			btnOk.setClickable(true);
		}
	}
	/**
	 * 截屏
	 */
	private void screenShots(){
		if(isScreenShots){
			ActivityContainer.invokeAction(activity, ActionType.SCREEN_SHOTS, null, null);
		}
	}
	/**
	 * 保存图片
	 * @return
	 */
	private boolean savePhone(){
		// Draws the activity's decor view into an ARGB_8888 bitmap of the same size and writes it
		// as DCIM/Camera/userName.png on external storage, creating the folder if needed.
		String path = Environment.getExternalStorageDirectory()+"/DCIM/Camera/";
		View rootView = activity.getWindow().getDecorView();
		Bitmap newb = Bitmap.createBitmap(rootView.getWidth(), rootView.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(newb);
		rootView.draw(canvas);
		File savePath = new File(path,userName+".png");
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		FileOutputStream out;
		try {
			out = new FileOutputStream(savePath);
			// PNG is lossless, so the quality value 90 has no effect; on success the media scanner
			// is told about the file, and any file error returns false, which turns off
			// screenShots.
			boolean isSave = newb.compress(Bitmap.CompressFormat.PNG, 90, out);
			if(isSave){
				out.flush();
				out.close();
				Intent intent = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				Uri uri = Uri.fromFile(savePath);
				intent.setData(uri);
				activity.sendBroadcast(intent);
				return true;
			}else{
				return false;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * 判断是否是账号+用户名  用户名.s
	 * @return
	 */
	private boolean isPointS(){
		// True only when the suggested name ends in ".s" and the name field still equals it; for
		// example, keeping "ab1234.s" gives true, editing it to "ab1234" gives false, and with no
		// suggestion the result is false.
		boolean isPionts=false;
		if(!TextUtils.isEmpty(mUserName) && mUserName.length()>0){
			String isS = mUserName.substring(mUserName.length()-2, mUserName.length());
			if(isS.equals(".s") && userName.equals(mUserName)){
				isPionts=true;
			}
		}
		return isPionts;
	}
	/**
	 * 记录是否弹出了注册
	 * @param mark
	 * @param activity
	 */
	public static void saveSignUpInfo(int mark,Activity activity){
		// commit writes synchronously; sign-up stores 1 here.
		SharedPreferences share = activity.getSharedPreferences("SignUpInfo", Activity.MODE_PRIVATE); 
        SharedPreferences.Editor edit = share.edit(); 
        edit.putInt("isGetSignUpInfo", mark);
        edit.commit(); 
	}
	/**
	 * A missing key reads as 0, which initData treats as no sign-up recorded yet.
	 */
	public static int readSignUpInfo(Activity activity){
		SharedPreferences shared = activity.getSharedPreferences("SignUpInfo", Activity.MODE_PRIVATE); 
		return shared.getInt("isGetSignUpInfo", 0);
	}
}
