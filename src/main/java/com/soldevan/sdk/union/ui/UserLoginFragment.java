/*
 * Drives the account login screen: it fills the name and password fields from the stored account,
 * offers a drop-down of saved accounts read through PersonService, and logs in either with a
 * stored token or with a name and hashed password through UserAction. onCreateView runs initView
 * to wire the widgets and then initData, which may hand off at once to the sign-up or auto-login
 * fragment. The outcome of each attempt is written back through UserManager, so the next visit
 * shows the right account and status. Several widgets, the account list and the drop-down popup
 * are static, so the static helpers can reach them without an instance. A successful login
 * finishes the activity, checks phone binding, shows a banner and passes the result to callback.
 */
package com.soldevan.sdk.union.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldevan.sdk.union.UnionSDK;
import com.soldevan.sdk.union.account.UserAction;
import com.soldevan.sdk.union.account.UserInfo;
import com.soldevan.sdk.union.account.UserManager;
import com.soldevan.sdk.union.adapter.UserInfoItemAdapter;
import com.soldevan.sdk.union.common.Constants;
import com.soldevan.sdk.union.common.Log;
import com.soldevan.sdk.union.common.MyCommon;
import com.soldevan.sdk.union.database.PersonService;
import com.soldevan.sdk.union.iapi.ICallback;
import com.soldevan.sdk.union.ui.floatwidget.FloatButtonView;
import com.soldevan.sdk.union.ui.floatwidget.LoginSuccessWindow;
import com.soldevan.sdk.union.ui.floatwidget.ScreenUtils;
import com.soldevan.sdk.union.ui.res.UIManager;
import com.soldevan.sdk.union.util.Validator;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses activity, callback, fragmentChange and isSwitchingAccounts without declaring them, so they
 * come from BaseFragment; all button clicks go through onClick.
 */
public class UserLoginFragment extends BaseFragment implements View.OnClickListener {

    // Shown in the password field when a stored password is used
    private static final String PASSWORD_PLACE_HOLDER = "@@@@@@";

    private View view;
    /**
     * Static copy of activity, reassigned on each onCreateView, so that static methods and async
     * callbacks can reach a context.
     */
    private static Activity mActivity;
    private static EditText etxUserName;
    private static EditText etxPassword;
    private Button btn_ok;
    private Button btn_close;
    private static RelativeLayout kuang;
    private RelativeLayout layout_Unfold;
    private static Button btn_Unfold;

    /**
     * Set to true only when the password text changes while the password field has focus, and this
     * code never sets it back. Once true, validateInput applies the format checks and login hashes
     * the typed text instead of reusing the stored hash.
     */
    private boolean isEditTextModified = false;

    /**
     * Created in unfoldUserInfo only when null and nulled again by closePopupWindow, so null means
     * the account drop-down is not open.
     */
    private static PopupWindow popupWindow;
    private ListView listView;
    private static PersonService personService;
    /**
     * Rows of saved accounts; each map is read with the keys name, pass, status and normalPass.
     */
    private static List<Map<String, Object>> user_list;
    private static UserInfoItemAdapter adapter;
    /**
     * Open gate for the drop-down: cleared when it opens and restored 300 ms after
     * closePopupWindow, so a click arriving within that delay does not reopen it.
     */
    private static boolean isPopupWindow = true;

    private String normalPassStored;
    /**
     * Hashed password of the prefilled or chosen account; login sends it when the field still
     * holds the placeholder.
     */
    private String passwordStored;
    private String userNameStored;
    private ProgressDialog dialog;
    private String md5Password;
    private String userName;
    /**
     * Replaced by the stored status in setAutoLoginInfo; it picks between the token and password
     * paths and decides what is saved after a failure.
     */
    private int status = Constants.User.STATUS_UNKNOWN;

    /**
     * Each branch of setAutoLoginInfo assigns this, so by the time initData checks it, the value
     * comes from the stored status.
     */
    private boolean isAutoLogin = true;
    private boolean isUserNameFocus = false;
    private boolean isPasswordFocus = false;

    private static boolean isLoginFail = false; //防止登录失败无限调用自动登陆
    /**
     * Once set, initData never redirects to sign-up again for as long as the class stays loaded.
     */
    public static boolean isShowSignUp = false;

    private boolean isPass = false;
    /**
     * Computed in onLoginFail as an exact match of the server message against the network-error
     * text.
     */
    private boolean isSave = false; //判断是否存储当前登录失败的信息
    /**
     * True while the auto-login fragment is driving this login; it suppresses the progress dialog
     * and sends failures to the auto-login branch of onLoginFail.
     */
    private boolean isShowSA = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assigned before initView and initData because the static helpers and callbacks they set
        // up read mActivity.
        mActivity = activity;
        view = inflater.inflate(UIManager.getLayout(activity, "soldevan_fragment_user_login"), container, false);
        // Must run before initData, which writes into the fields and buttons looked up here.
        initView();
        initData();
        return view;
    }

    private void initView() {
        // Resource ids are resolved by name at runtime through UIManager rather than through
        // generated R constants.
        etxUserName = (EditText) view.findViewById(UIManager.getID(activity, "soldevan_etx_user_name"));
        etxPassword = (EditText) view.findViewById(UIManager.getID(activity, "soldevan_etx_user_pass"));
        btn_close = (Button) view.findViewById(UIManager.getID(activity, "soldevan_btn_close"));
        btn_Unfold = (Button) view.findViewById(UIManager.getID(activity, "soldevan_btn_drop_down"));
        layout_Unfold = (RelativeLayout) view.findViewById(UIManager.getID(activity, "soldevan_layout_drop_down"));
        btn_ok = (Button) view.findViewById(UIManager.getID(activity, "soldevan_btn_ok"));
        kuang = (RelativeLayout) view.findViewById(UIManager.getID(activity, "soldevan_login_layout_username"));
        // Placeholder only; unfoldUserInfo builds a fresh ListView each time the drop-down opens.
        listView = new ListView(activity);

        btn_close.setOnClickListener(this);
        btn_Unfold.setOnClickListener(this);
        layout_Unfold.setOnClickListener(this);
        btn_ok.setOnClickListener(this);

        // The keyboard's Done action takes the same validate-then-login path as the OK button.
        // Returning false leaves the event unconsumed, so default IME handling still runs.
        etxPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Log.i("actionDone click");
                    if (validateInput()) {
                        login();
                    }
                }
                return false;
            }
        });
        
        etxPassword.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                // Text set from code while the field lacks focus, such as the placeholder appended
                // by setAutoLoginInfo, does not count as a user edit.
                if (isPasswordFocus) {
                    
                    isEditTextModified = true;
                }
                // btn_close serves as the clear button for the password and is shown only while
                // the field has text.
                if (etxPassword.getText().length() > 0) {
                    btn_close.setVisibility(View.VISIBLE);
                } else {
                    btn_close.setVisibility(View.INVISIBLE);
                }
            }
        });
        
        etxPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Feeds the focus test in the text watcher above.
                isPasswordFocus = hasFocus;
                Log.i("isPasswordFocus: " + isPasswordFocus);
            }
        });
    }

    private void initData() {
        // Kept in a static field so updateListView can query it again after an account is deleted.
        personService = new PersonService(activity);
        user_list = personService.checkUserInfo("user", null, null);

        // With saved accounts the drop-down button is enabled; otherwise it is made transparent
        // and unclickable.
        if (user_list.size() > 0) {
            Log.d("user_list.size() > 0");
            btn_Unfold.setVisibility(View.VISIBLE); //设置按钮显现
            btn_Unfold.setFocusable(true);// 设置获取焦点
        } else {
            Log.d("当前数据库没有账号");
            btn_Unfold.setBackgroundColor(0);
            btn_Unfold.setClickable(false);
            // Jumps to sign-up at most once, and only when SignUpFragment.readSignUpInfo reports
            // 0.
            if (!isShowSignUp && SignUpFragment.readSignUpInfo(mActivity) == 0) {
                isShowSignUp = true;
                fragmentChange.onFragmentChange(FragmentID.SIGN_UP_FRAGMENT, null);
            }
        }

        // The stored account is loaded before the auto-login decision, because setAutoLoginInfo
        // sets isAutoLogin and status.
        Bundle extra = UserManager.getInstance().getStoredUSerInfo(activity);
        setAutoLoginInfo(extra);
        // The three cases exclude each other: coming from the float button's account switch, after
        // an account move (the isMove flag is consumed by resetting it), or the normal auto-login
        // check.
        if (FloatButtonView.isSA) {
            Log.d("从悬浮窗的切换账号 进来");
        } else if (UserManager.isMove) {
            Log.d("有进行迁移账号操作");
            UserManager.isMove = false;
        } else {
            // isShowSA is set before switching fragments, so a later pass through here does not
            // start auto-login twice and login skips its progress dialog.
            if (isAutoLogin && !isShowSA && !isLoginFail && !isSwitchingAccounts) {
                isShowSA = true;
                AutoLoginFragment.setUserName(etxUserName.getText().toString());
                fragmentChange.onFragmentChange(FragmentID.AUTOLOGIN_FRAGMENT, null);
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        // The ids are checked in separate if statements, so one click can match more than one
        // branch only if views share an id.
        int id = v.getId();
        if (id == btn_ok.getId()) {
            if (validateInput()) {
                login();
            }
        }

        if (id == btn_close.getId()){
            // Clearing the text fires the watcher, which hides this button and, if the field is
            // focused, marks the password as modified.
            etxPassword.setText("");
            
        }

        if (id == layout_Unfold.getId() || id == btn_Unfold.getId()) {
            // This only opens the list; it is closed by closePopupWindow on an outside touch or an
            // item choice.
            if (isPopupWindow) {
                isPopupWindow = false;
                unfoldUserInfo();
                // Rotates the arrow 180 degrees to show the open state; closePopupWindow restores
                // the unrotated drawable.
                btn_Unfold.setBackground(ScreenUtils.getRotationImage(activity, UIManager.getDrawable(activity, "soldevan_icon_drop_down"), null, 180));
            }
        }
    }

    /**
     * Entry point for automatic login. If validation fails it returns to account switching, and
     * when isSwitchingAccounts is set it does nothing.
     */
    public void onAutoLogin() {
        if (validateInput()) {
            if (!isSwitchingAccounts) {
                Log.d("自动登录 界面 开始调用登录");
                String name = UserManager.getInstance().getLoginToken(mActivity, "name");
                String token = UserManager.getInstance().getLoginToken(mActivity, "token");
                Log.d("从本地获取name:" + name);
                userName = etxUserName.getText().toString();
                Log.d("userName:" + userName);
                // The token path runs only when a stored name and token both exist and the name
                // equals the field text. For example, stored name "abc" with field "abc" uses the
                // token, while field "abd" falls through to the branch below.
                if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(token) && name.equals(userName)) {
                    Log.d("使用Token登录");
                    tokenLogin(token);
                } else {
                    // Phone-login accounts are not retried through the password path; the user
                    // goes back to account switching with the phone view filled in.
                    if (status == Constants.User.STATUS_TEL_LOGIN) {
                        AutoLoginFragment.switchingAccounts();
                        ActivityContainer.getLoginFragment().setTelView(userName);
                        Toast.makeText(mActivity, "手机号 登录凭证已过期 请重新登陆", Toast.LENGTH_SHORT).show();
                    } else {
                        Log.d("账号:" + name);
                        Log.d("Token 已过期 或 登录的账号 不是同一个");
                        login();
                    }
                }
            }
        } else {
            AutoLoginFragment.switchingAccounts();
        }
    }

    /**
     * Prefills the fields from the stored bundle and sets status and isAutoLogin. With no bundle,
     * auto-login is off.
     */
    private void setAutoLoginInfo(Bundle extra) {
        if (extra != null) {
            userNameStored = extra.getString("user_name");
            passwordStored = extra.getString("password");
            normalPassStored = extra.getString("normalPass");
            status = extra.getInt("status", Constants.User.STATUS_LOGOUT);
            // append adds to whatever the field already holds; initData calls this once on freshly
            // inflated fields.
            etxUserName.append(userNameStored);
            // Only STATUS_LOGINED shows the placeholder; STATUS_TEL_LOGIN enables auto-login with
            // an empty password; any other status, including the STATUS_LOGOUT default for a
            // missing key, clears the password and disables auto-login.
            switch (status) {
                case Constants.User.STATUS_LOGINED:
                    isAutoLogin = true;
                    etxPassword.append(PASSWORD_PLACE_HOLDER);
                    break;
                case Constants.User.STATUS_TEL_LOGIN:
                    isAutoLogin = true;
                    break;
                default:
                    Log.i("setAutoLoginInfo, status is not login and the status is " + status);
                    etxPassword.getText().clear();
                    isAutoLogin = false;
            }
        } else {
            isAutoLogin = false;
        }
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private boolean validateInput() {
        boolean result = false;

        Log.i("validateInput");
        Log.i("isAutoLogin: " + isAutoLogin);
        Log.i("isEditTextModified: " + isEditTextModified);
        Log.i("isAutoLogin && !isEditTextModified: " + (isAutoLogin && !isEditTextModified));
        if (isAutoLogin && !isEditTextModified) {
            Log.i("isAutoLogin && !isEditTextModified: " + (isAutoLogin && !isEditTextModified));
            isAutoLogin = true;
            result = true;
        } else {
            String userName = etxUserName.getText().toString();
            String password = etxPassword.getText().toString();
            if (userName == null || userName.trim().isEmpty()) {
                Toast.makeText(activity, "用户名是空滴~", Toast.LENGTH_SHORT).show();
            } else {
                if (password == null || password.trim().isEmpty()) {
                    Toast.makeText(activity, "密码还木有填~", Toast.LENGTH_SHORT).show();
                } else {
                    if (isEditTextModified) {
                        // isPointS tells Validator whether the name ends in ".s", passed as the
                        // second argument.
                        if (!Validator.validateUserName(userName, isPointS(userName))) {
                            Toast.makeText(activity, "用户名有误~", Toast.LENGTH_SHORT).show();
                        } else if (!Validator.validatePassword(password)) {
                            Toast.makeText(activity, "密码有误或包含非法字符~", Toast.LENGTH_SHORT).show();
                        } else {
                            result = true;
                        }
                    } else {
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    @SuppressLint("NewApi")
    private void login() {
        // Kept in the field userName so the async callbacks store and report the same trimmed
        // name.
        userName = etxUserName.getText().toString().trim();
        if (TextUtils.isEmpty(userName)) {
            Toast.makeText(activity, "账号不能为空~", Toast.LENGTH_SHORT).show();
        } else {
            // The auto-login fragment is given the name on every password login, not just
            // automatic ones.
            AutoLoginFragment.setUserName(userName);
            // The typed password is hashed when no stored hash exists or the user edited the
            // field; if the field still shows the placeholder, the result is dropped. For example,
            // with passwordStored empty and the field holding "secret1", md5Password becomes
            // generatePassword("secret1").
            if (TextUtils.isEmpty(passwordStored) || passwordStored.trim().isEmpty() || isEditTextModified) {
                md5Password = UserAction.getInstance().generatePassword(etxPassword.getText().toString().trim());
                if (etxPassword.getText().toString().trim().equals(PASSWORD_PLACE_HOLDER)) {
                    md5Password = null;
                }
            }
            // Falls back to the stored hash whenever one exists and no new value was produced
            // above.
            if (!TextUtils.isEmpty(passwordStored) && TextUtils.isEmpty(md5Password)) {
                md5Password = passwordStored;
            }
            // Blocks the OK button for up to five seconds so repeated taps do not send several
            // requests.
            disableLoginButton();
            if (isAutoLogin && isShowSA) {
                //Do nothing
            } else {
                // Indeterminate, non-cancelable dialog, shown only when this is not an auto-login
                // run.
                dialog = ProgressDialog.show(activity, null, "正在登录中，请稍候……", true, false);
            }

            UserAction.getInstance().login(userName, md5Password, new ICallback() {
                @Override
                public void onFinished(int retCode, JSONObject data) {
                    // Re-enabled as soon as a response arrives, ahead of the five-second timer.
                    btn_ok.setClickable(true);
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    if (retCode == Constants.User.LOGIN_SUCCESS) {
                        Log.d("login success");
                        UserInfo info = new UserInfo();
                        info.setUserName(userName);
                        info.setPass(md5Password);
                        info.setStatus(Constants.User.STATUS_LOGINED);

                        // pass and password both receive the same hashed value.
                        info.setPassword(md5Password);//保证存储的是密文
                        // Real typed text is stored with a null plain value; the placeholder case
                        // passes normalPassStored so the value already kept for that account is
                        // preserved.
                        if(!TextUtils.equals(etxPassword.getText().toString().trim(),PASSWORD_PLACE_HOLDER)){
                            Log.d("登录成功保存用户信息:"+"userName"+info.getUserName()+"--status"+info.getStatus());
                            storeUserInfo(info, null);
                        } else {
                            storeUserInfo(info, normalPassStored);
                        }
                        onLoginSuccess(retCode, data);
                    } else {
                        Log.d("login fail");
                        onLoginFail(retCode, data);
                    }
                }
            });
        }
    }

    private void tokenLogin(String token) {
        // On success it reuses UserManager's current UserInfo with the stored hash and the current
        // status, which is not forced to STATUS_LOGINED. On failure, phone accounts return to
        // account switching and the others fall back to a password login.
        UserAction.getInstance().tokenLogin(userName, token, new ICallback() {
            @Override
            public void onFinished(int retCode, JSONObject data) {
                if (retCode == Constants.User.LOGIN_SUCCESS) {
                    UserInfo info = UserManager.getInstance().getUserInfo();
                    info.setUserName(userName);
                    info.setPass(passwordStored);
                    info.setStatus(status);
                    info.setPassword(passwordStored);
                    onLoginSuccess(retCode, data);
                } else {
                    if (status == Constants.User.STATUS_TEL_LOGIN) {
                        // optString supplies the fallback text when the response has no msg.
                        Toast.makeText(mActivity, data.optString("msg", "登录失败"), Toast.LENGTH_SHORT).show();
                        AutoLoginFragment.switchingAccounts();
                    } else {
                        Log.d("自动登录失败:" + data.optString("msg", "登录失败"));
                        Toast.makeText(mActivity, data.optString("msg", "登录失败"), Toast.LENGTH_SHORT).show();
                        login();
                    }
                }
            }
        });

    }

    private void bindPhone() {
        // A cached flag of 1 skips the server check. Otherwise NO_BIND_TEL opens the bind screen
        // and caches 0, BINDED_TEL caches 1 and shows the bulletin, code 0 shows the server
        // message and the bulletin, and any other code does nothing.
        if (BindPhoneFragment.readBindPhone(activity) == 1) {
            BulletinFragment.showBulletin(activity);
        } else {
            UserAction.getInstance().checkBoundPhone(userName, new ICallback() {

                @Override
                public void onFinished(int retCode, JSONObject data) {
                    if (retCode == Constants.User.NO_BIND_TEL) {
                        // 34 没绑定过手机
                        ActivityContainer.invokeAction(activity, ActionType.BIND_PHONE, null, null);
                        Log.i("需要绑定手机");
                        BindPhoneFragment.saveBindPhone(0, activity);
                    } else if (retCode == Constants.User.BINDED_TEL) {
                        // 35 已绑定了手机
                        Log.i("已绑定了手机");
                        BindPhoneFragment.saveBindPhone(1, activity);
                        BulletinFragment.showBulletin(activity);
                    } else if (retCode == 0) {
                        try {
                            // getString throws when msg is absent; the toast is then skipped but
                            // the bulletin is still shown.
                            Toast.makeText(activity, data.getString("msg"), Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        BulletinFragment.showBulletin(activity);
                    }
                }
            });
        }
    }

    /**
     * Shows a hint label below the drop-down button at offset (-200, 20) and dismisses it after
     * three seconds. The local popupWindow shadows the static one, so the account list is not
     * affected.
     */
    private void show() {
        // 500 pixels wide; the height follows the text.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(500, LinearLayout.LayoutParams.WRAP_CONTENT);

        TextView textView = new TextView(mActivity);
        textView.setBackgroundColor(Color.parseColor("#C7C7C7"));
        textView.setTextColor(Color.parseColor("#FFFFFF"));
        textView.setText("下拉 查看账号信息");
        textView.setLayoutParams(layoutParams);

        final PopupWindow popupWindow = new PopupWindow(textView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        ColorDrawable cd = new ColorDrawable(android.graphics.Color.TRANSPARENT);
        popupWindow.setBackgroundDrawable(cd);
        popupWindow.update();

        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setTouchable(true);
        popupWindow.showAsDropDown(btn_Unfold, -200, 20);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                popupWindow.dismiss();
            }
        }, 3000);
    }

    @SuppressLint("NewApi")
    private void unfoldUserInfo() {
        listView = new ListView(activity);
        user_list = personService.checkUserInfo("user", null, null);
        adapter = new UserInfoItemAdapter(activity, user_list);
        listView.setBackgroundResource(UIManager.getDrawable(activity, "soldevan_label_listview_row_bg"));
        listView.setAdapter(adapter);
        if (popupWindow == null) {
            popupWindow = new PopupWindow(listView, kuang.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        ColorDrawable cd = new ColorDrawable(android.graphics.Color.TRANSPARENT);
        popupWindow.setBackgroundDrawable(cd);
        popupWindow.update();

        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setTouchable(true);
        // Outside touches are allowed and intercepted below so they close the list through
        // closePopupWindow, which also resets the arrow and the open gate.
        popupWindow.setOutsideTouchable(true);
        kuang.getBottom();
        popupWindow.showAsDropDown(kuang);

        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean falg = false;
                // Only ACTION_OUTSIDE is consumed; every other touch reaches the list.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    falg = true;
                    if (popupWindow != null && popupWindow.isShowing()) {
                        closePopupWindow();
                    }
                }
                return falg;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a row replaces the shown account. Each row must have non-null name,
                // pass, status and normalPass values, because toString is called on each, and the
                // status must parse as an integer.
                etxUserName.getText().clear();
                etxPassword.getText().clear();
                userNameStored = "";
                passwordStored = "";
                Bundle info = new Bundle();
                info.putString("user_name", user_list.get(position).get("name").toString());
                info.putString("password", user_list.get(position).get("pass").toString());
                info.putInt("status", Integer.valueOf(user_list.get(position).get("status").toString()));

                // Closed before the fields are refilled.
                closePopupWindow();

                userNameStored = user_list.get(position).get("name").toString();
                passwordStored = user_list.get(position).get("pass").toString();
                // The field was cleared above, so append here sets the whole name.
                etxUserName.append(userNameStored);
                // The placeholder appears only when the row has a stored hash; otherwise the
                // password field stays empty for typing.
                if (!TextUtils.isEmpty(passwordStored)) {
                    etxPassword.append(PASSWORD_PLACE_HOLDER);
                }
                normalPassStored = user_list.get(position).get("normalPass").toString();
            }
        });
    }

    /**
     * Requires personService and adapter to be set, that is, initData has run and the drop-down
     * has been opened at least once.
     */
    public static void updateListView() {//在删除完一个用户信息之后 应该去调用一下 用来更新用户信息
        user_list = personService.checkUserInfo("user", null, null);
        UserInfoItemAdapter.updateData(user_list);
        // With no accounts left, the drop-down button is disabled the same way initData does it.
        if (user_list.size() <= 0) {
            btn_Unfold.setBackgroundColor(0);
            btn_Unfold.setClickable(false);
        }
        adapter.notifyDataSetChanged();
    }


    /**
     * Clears both fields only when the name field holds exactly the given name.
     */
    public static void updateEditText(String name) {
        String user_name = etxUserName.getText().toString();
        if (user_name.equals(name)) {
            etxUserName.getText().clear();
            etxPassword.getText().clear();
        }
    }

    private void disableLoginButton() {
        btn_ok.setClickable(false);
        // Runs for 5000 ms with unused one-second ticks, then re-enables the button even if no
        // response has arrived.
        new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                btn_ok.setClickable(true);
            }
        }.start();
    }

    /**
     * Requires an open popupWindow, since it is dismissed and nulled without a check. The open
     * gate is re-armed 300 ms later instead of immediately.
     */
    public static void closePopupWindow() {
        btn_Unfold.setBackgroundResource(UIManager.getDrawable(mActivity, "soldevan_icon_drop_down"));
        popupWindow.dismiss();
        popupWindow = null;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isPopupWindow = true;
            }
        }, 300);
    }

    private boolean isPointS(String userName) {
        // True when the name is at least two characters long and ends in ".s"; for example "abc.s"
        // and ".s" match, while "s" fails the length check.
        return userName.length() >= 2 && userName.substring(userName.length() - 2, userName.length()).equals(".s");
    }

    /**
     * Flags are reset and the activity finished before the phone check, the banner and the
     * caller's callback; the banner is shown on the SDK's init context, not on this activity.
     */
    private void onLoginSuccess(int retCode, JSONObject data) {
        isShowSA = false;
        isLoginFail = false;
        activity.finish();
        bindPhone();
        loginSuccessWindow();
        callback.onFinished(retCode, data);
    }

    @SuppressLint("NewApi")
    private void onLoginFail(int retCode, JSONObject data) {
        // A missing msg yields "", so isSave is false.
        isSave = data.optString("msg", "").equals("网络异常~");
        if (isAutoLogin && isShowSA) {
            // While switching accounts, an auto-login failure returns early with no storage and no
            // toast.
            if (isSwitchingAccounts) {
                /* Nothing.*/
                return;
            } else {
                Log.i("自动登录失败");
                isShowSA = false;
                AutoLoginFragment.switchingAccounts();
                //当自动登录失败的时候  存储信息
                UserInfo temp = new UserInfo();
                temp.setUserName(userName);
                temp.setStatus(Constants.User.STATUS_UNKNOWN);
                if (isSave) {
                    temp.setPassword(md5Password);
                    temp.setStatus(status);
                }
                storeUserInfo(temp, normalPassStored);
            }

        } else {
            Log.i("普通登录失败");
            //登录失败  存储当前输入的用户名和密码 状态设置为未登录
            UserInfo temp = new UserInfo();
            temp.setUserName(userName);
            temp.setStatus(Constants.User.STATUS_UNKNOWN);
            if (isSave) {
                if (status == Constants.User.STATUS_TEL_LOGIN) {
                    temp.setStatus(Constants.User.STATUS_TEL_LOGIN);
                } else
                {
                    temp.setPassword(md5Password);
                    temp.setStatus(Constants.User.STATUS_LOGINED);
                }

            }
            storeUserInfo(temp, null);
        }
        String text = "";
        // The server message, when present and non-empty, is appended after a comma to the failure
        // text.
        if (data.has("msg") && !TextUtils.isEmpty(data.optString("msg", ""))) {
            text = "," + data.optString("msg", "");
        }
        MyCommon.showText(activity, "登录失败" + text);

    }

    private void storeUserInfo(UserInfo info, String pass) {
        // A null pass stores no plain value; a non-null one keeps the value given.
        UserManager.getInstance().storeUserInfo(activity, info, pass);
    }

    @SuppressLint("NewApi")
    public void loginSuccessWindow() {
        final LoginSuccessWindow view = new LoginSuccessWindow(UnionSDK.getInstance().getInitContext());

        int windowWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        int windowHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

        // Creating window

        final PopupWindow hideWindow = new PopupWindow(view, windowWidth, windowHeight);

        ColorDrawable cd = new ColorDrawable(android.graphics.Color.TRANSPARENT);
        hideWindow.setBackgroundDrawable(cd);
        hideWindow.update();

        hideWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        hideWindow.setTouchable(true);
        View myView = null;

        // 尝试找找别的方式 显示悬浮窗
        if (myView == null) {
            // Looks for an anchor in order: the init context's content view, its decor root, then
            // the login context's content view and decor root.
            myView = UnionSDK.getInstance().getInitContext().getWindow().getDecorView().findViewById(android.R.id.content);
            if (myView == null) {
                android.util.Log.i("Login", "RootView one is NULL");
                myView = UnionSDK.getInstance().getInitContext().getWindow().getDecorView().getRootView();
            }
            if (myView == null) {
                android.util.Log.i("Login", "RootView two is NULL");
                myView = UnionSDK.getInstance().getLoginContext().getWindow().getDecorView().findViewById(android.R.id.content);
            }
            if (myView == null) {
                android.util.Log.i("Login", "RootView three is NULL");
                myView = UnionSDK.getInstance().getLoginContext().getWindow().getDecorView().getRootView();
            }
        }
        // Without an anchor view the user still gets a success toast.
        if (myView == null) {
            MyCommon.showText(activity, "登录成功");//没获取到 也要弹出一个提示~
        } else {
            try {
                hideWindow.setAnimationStyle(UIManager.getStyle(UnionSDK.getInstance().getInitContext(), "soldevan_login_popwin_anim_style"));
                // Any exception while setting the style or showing the banner falls back to the
                // same toast and logs the message.
                hideWindow.showAtLocation(myView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Dismisses the banner four seconds after it was shown.
                        hideWindow.dismiss();
                    }
                }, 4000);

            } catch (Exception e) {
                MyCommon.showText(activity, "登录成功");
                android.util.Log.w("LoginFragment.java", "LoginSuccessWindow Load Fail\n" + e.getMessage());
            }
        }
    }
}
