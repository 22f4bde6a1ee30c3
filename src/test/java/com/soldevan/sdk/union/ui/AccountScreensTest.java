/*
 * Exercises the sign-up, login, phone-login and password-reset screens. A plain activity opens
 * ActivityContainer for ActionType.LOGIN, and the test types into its fields and clicks its
 * buttons. Results are checked through toasts, the kept account rows and the code the container's
 * callback reports. setUp clears the screens' statics and waits for UnionSDK's init callback. open
 * must run before v, page or kept, since they all read the container it builds; loggedIn then
 * waits for code 0 and checks that the container is finishing.
 */
package com.soldevan.sdk.union.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.soldevan.TestHost;
import com.soldevan.sdk.union.UnionSDK;
import com.soldevan.sdk.union.account.UserAction;
import com.soldevan.sdk.union.account.UserInfo;
import com.soldevan.sdk.union.account.UserManager;
import com.soldevan.sdk.union.ui.floatwidget.FloatButtonView;
import com.soldevan.sdk.union.ui.floatwidget.LoginSuccessWindow;
import com.soldevan.sdk.union.ui.res.UIManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * The account screens that ActivityContainer opens for ActionType.LOGIN (issue 6), typed and
 * clicked as a user would, against the stand-in server; the database is fresh per test.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

	private StandInServer server;
	private Activity game;
	private ActivityContainer ac;
	/**
	 * Set by the callback passed in open, where -1 means no answer yet. The tests expect 0 with an
	 * authorize_code after a login, and 2 after backing out.
	 */
	private int code;
	private JSONObject result;

	@Before
	public void setUp() {
		server = TestHost.start();
		TestHost.freshSdk();
		// Statics of the screens that a new process starts without and Robolectric keeps from earlier tests.
		for (String f : new String[] { "autoLoginFragment", "protcoFragment", "quitFragment", "bulletinFragment", "bindPhoneFragment" }) {
			TestHost.set(ActivityContainer.class.getName(), f, null);
		}
		TestHost.set(UserLoginFragment.class.getName(), "popupWindow", null);
		TestHost.set(UserLoginFragment.class.getName(), "isPopupWindow", true);
		UserLoginFragment.isShowSignUp = false;
		BaseFragment.setSwitchingAccounts(false);
		FloatButtonView.isSA = false;
		UserManager.isMove = false;
		game = Robolectric.buildActivity(Activity.class).setup().get();
		// A one-element array lets the lambda record the init code, because a lambda can only
		// capture effectively final locals. The wait below ends on any non-zero code.
		int[] init = { 0 };
		UnionSDK.getInstance().init(game, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, (c, j) -> init[0] = c);
		TestHost.idleUntil(() -> init[0] != 0);
	}

	/** The game opens the account screens; the host starts the container from the recorded intent. */
	private void open() {
		code = -1;
		ActivityContainer.invokeAction(game, ActionType.LOGIN, null, (c, j) -> { code = c; result = j; });
		// Robolectric records startActivity without running it, so the container is built from the
		// next intent recorded on the game activity.
		ac = Robolectric.buildActivity(ActivityContainer.class, shadowOf(game).getNextStartedActivity()).setup().get();
		// Runs queued looper work briefly so the first page is in place before any view lookup.
		TestHost.idle(10);
	}

	/** First start with no kept account opens the sign-up page; its link leads to the login page. */
	private void openLogin() {
		open();
		click(v(null, "soldevan_btn_user_login"));
	}

	@SuppressWarnings("unchecked")
	private <T extends View> T v(View root, String id) {
		// With a null root the whole container window is searched. Passing a page view finds the
		// view on that page rather than the first match anywhere in the window.
		return (T) (root != null ? root : ac.getWindow().getDecorView()).findViewById(UIManager.getID(ac, id));
	}

	private void type(View root, String id, String text) {
		((EditText) v(root, id)).setText(text);
	}

	private void click(View button) {
		button.performClick();
		TestHost.idle(10);
	}

	/** Clicks and returns the toast it brings, at once or after the server's answer. */
	private String toast(View button) {
		// Counting toasts before the click lets the wait end on a new toast, even if one with the
		// same text was shown earlier.
		int shown = ShadowToast.shownToastCount();
		button.performClick();
		TestHost.idleUntil(() -> ShadowToast.shownToastCount() > shown);
		return ShadowToast.getTextOfLatestToast();
	}

	private void loggedIn() {
		TestHost.idleUntil(() -> code != -1);
		assertEquals(0, code);
		assertTrue(result.has("authorize_code"));
		assertTrue(ac.isFinishing());
	}

	private String status(String name) {
		return kept(name, "status");
	}

	private String kept(String name, String column) {
		// Reads the first kept row for the name, so it throws IndexOutOfBoundsException when no
		// row is kept. String.valueOf turns a null value into "null".
		return String.valueOf(UserManager.getInstance().checkUserInfo(ac, name).get(0).get(column));
	}

	/** A name (or, with digits, a phone) that no test of the run has sent the shared stand-in server. */
	private static String fresh(String prefix) {
		// The low 64 bits of a random UUID modulo 10^9 lie in -999999999..999999999, and Math.abs
		// drops the sign. A prefix starting with "1" gets nine zero-padded digits, so "13" yields
		// an eleven-digit phone. Any other prefix gets base 36, e.g. 123456789 becomes "21i3v9".
		long n = Math.abs(UUID.randomUUID().getLeastSignificantBits() % 1000000000L);
		return prefix + (prefix.startsWith("1") ? String.format("%09d", n) : Long.toString(n, 36));
	}

	private static String hash(String password) {
		// Accounts created on the server get their passwords hashed with the SDK's own
		// generatePassword.
		return UserAction.getInstance().generatePassword(password);
	}

	private void keep(String name, String hashed, int status) {
		UserInfo info = new UserInfo();
		info.setUserName(name);
		info.setPassword(hashed);
		info.setStatus(status);
		// Stored through the game activity before open, so the screens find the row when they
		// start.
		UserManager.getInstance().storeUserInfo(game, info, "");
	}

	private View page(Class<?> cls) {
		// Only pages hosted as child fragments of the login fragment are searched; if none is of
		// the class, the test fails with an AssertionError.
		for (Fragment f : ActivityContainer.getLoginFragment().getChildFragmentManager().getFragments()) {
			if (cls.isInstance(f)) {
				return f.getView();
			}
		}
		throw new AssertionError("no page " + cls);
	}

	private static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Opens the drop-down of kept accounts (it opens again 300 ms after it closed). */
	private ListView dropDown(View page) {
		TestHost.idle(300);
		click(v(page, "soldevan_btn_drop_down"));
		// Takes the content of the most recently shown popup, so the click must have shown a new
		// one.
		return (ListView) latestPopup().getContentView();
	}

	@Test
	public void firstStartSignsUpWithQuickInfo() {
		open();
		EditText name = v(null, "soldevan_etx_user_name");
		TestHost.idleUntil(() -> name.length() > 0);
		String quick = name.getText().toString();
		assertTrue(((EditText) v(null, "soldevan_etx_user_pass")).length() > 0);
		CheckBox box = v(null, "soldevan_checkbox_protocol");
		// Each refusal is read from its toast: first the unchecked protocol box, then a
		// five-character name, then a name already created on the server.
		box.setChecked(false);
		assertEquals("请先勾选用户协议", toast(v(null, "soldevan_btn_ok")));
		box.setChecked(true);
		name.setText("abc12");
		assertEquals("账号长度 必须 6~14位", toast(v(null, "soldevan_btn_ok")));
		name.setText(fresh("taken"));
		// The name is created on the server after it is typed but before the click, so only the
		// server's answer can report the clash.
		server.createAccount(name.getText().toString(), hash("x"), null);
		assertEquals("用户名已被注册", toast(v(null, "soldevan_btn_ok")));
		// Putting back the name filled in on open lets the click sign up and log in.
		name.setText(quick);
		click(v(null, "soldevan_btn_ok"));
		loggedIn();
		assertEquals("16", status(quick));
		assertEquals("", kept(quick, "normalPass")); // only the hash is kept
	}

	@Test
	public void usernameLogin() {
		String user = fresh("player");
		server.createAccount(user, hash("pass123"), null);
		openLogin();
		View page = page(UserLoginFragment.class);
		assertEquals("用户名是空滴~", toast(v(page, "soldevan_btn_ok")));
		type(page, "soldevan_etx_user_name", user);
		type(page, "soldevan_etx_user_pass", "wrong99");
		assertEquals("登录失败,密码错误", toast(v(page, "soldevan_btn_ok")));
		// The failed try already leaves a kept row with status 19, which the correct login below
		// changes to 16.
		assertEquals("19", status(user));
		type(page, "soldevan_etx_user_pass", "pass123");
		click(v(page, "soldevan_btn_ok"));
		loggedIn();
		assertEquals("16", status(user));
		assertEquals("", kept(user, "normalPass"));
		// Checked through the latest popup Robolectric recorded: it must be showing a
		// LoginSuccessWindow.
		assertTrue(latestPopup().isShowing() && latestPopup().getContentView() instanceof LoginSuccessWindow);
		// no phone bound: the bind-phone screen opens
		TestHost.idleUntil(() -> shadowOf(ac).peekNextStartedActivity() != null);
		Intent next = shadowOf(ac).getNextStartedActivity();
		// The next intent carries ActionType.BIND_PHONE under ActionType.TYPE, and a second
		// container is built from it.
		assertEquals(ActionType.BIND_PHONE, next.getIntExtra(ActionType.TYPE, 0));
		ac = Robolectric.buildActivity(ActivityContainer.class, next).setup().get();
		assertNotNull(v(null, "soldevan_bind_phone_btn_ok"));
	}

	@Test
	public void keptAccountLogsInAutomatically() {
		String user = fresh("player"), other = fresh("player");
		String token = server.createAccount(user, hash("pass123"), null);
		keep(user, hash("oldpass"), 16); // the kept password is out of date: only the token signs in
		HashMap<String, Object> rsp = new HashMap<String, Object>();
		rsp.put("uid", "1");
		rsp.put("access_token", token);
		// Hands the SDK a login response with this token before the screens open, so the automatic
		// login has a token to use.
		UnionSDK.getInstance().onLoginRsp(rsp, (c, j) -> { });
		open();
		assertEquals("正在登录\n" + user, ((TextView) v(null, "soldevan_auto_login_text")).getText().toString());
		TestHost.idle(1500);
		// After 1.5 s the callback has still not run, and loggedIn goes on waiting, so the
		// automatic login only completes after that point.
		assertEquals(-1, code);
		loggedIn();
		// no fresh token for this one: its kept password signs in
		server.createAccount(other, hash("pass456"), null);
		keep(other, hash("pass456"), 16);
		open();
		loggedIn();
		assertEquals(other, result.optString("user_name"));
		// the button goes to the login page instead; backing out of it at once cancels the login,
		// and the auto login does not follow
		open();
		click(v(null, "soldevan_auto_login_btn_as"));
		assertEquals(other, ((EditText) v(page(UserLoginFragment.class), "soldevan_etx_user_name")).getText().toString());
		ac.onBackPressed();
		assertEquals(2, code);
		// Idling 3 s and settling gives any pending automatic login time to run, so an unchanged
		// code of 2 shows that none did.
		TestHost.idle(3000);
		TestHost.settle();
		assertEquals(2, code);
	}

	@Test
	public void dropDownListsKeptAccounts() {
		for (String name : new String[] { "user0001", "user0002", "user0003", "user0004" }) {
			// The rows are kept in order, so user0004 is the newest.
			keep(name, hash("pass123"), 17);
		}
		open(); // the newest kept account is logged out: the login page
		View page = page(UserLoginFragment.class);
		EditText name = v(page, "soldevan_etx_user_name");
		assertEquals("user0004", name.getText().toString());
		ListView list = dropDown(page);
		// Of four kept rows the list shows three, newest first: index 1 is user0003, and the clear
		// button of child 0 removes user0004.
		assertEquals(3, list.getCount());
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals("user0003", name.getText().toString());
		list = dropDown(page);
		click(v(list.getChildAt(0), "soldevan_login_unfold_clear"));
		assertTrue(UserManager.getInstance().checkUserInfo(ac, "user0004").isEmpty());
		// Reopened after the clear, the list holds the three remaining rows, newest first.
		list = dropDown(page);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			names.add(((TextView) v(list.getChildAt(i), "soldevan_login_unfold_user_name")).getText().toString());
		}
		assertEquals(Arrays.asList("user0003", "user0002", "user0001"), names);
	}

	@Test
	public void forgotPassword() {
		String tel = fresh("13");
		server.createAccount(fresh("player"), hash("oldpass1"), tel);
		openLogin();
		click(v(null, "soldevan_btn_forgetpwd"));
		// A seven-digit number draws an error toast; the full eleven-digit number from fresh gets
		// a code sent.
		type(null, "soldevan_etx_user_tel", "1380000");
		assertEquals("手机号码有误", toast(v(null, "soldevan_btn_code")));
		type(null, "soldevan_etx_user_tel", tel);
		assertEquals("验证码发送成功", toast(v(null, "soldevan_btn_code")));
		type(null, "soldevan_etx_user_pass", "newpass1");
		// Builds a wrong code of the same length by putting '0' in place of the first character of
		// the code the server sent.
		type(null, "soldevan_etx_code", "0" + server.smsCode(tel).substring(1));
		assertEquals("验证码错误", toast(v(null, "soldevan_btn_ok")));
		type(null, "soldevan_etx_code", server.smsCode(tel));
		click(v(null, "soldevan_btn_ok"));
		loggedIn();
		assertTrue(ShadowToast.showedToast("重置密码成功"));
		// After the reset the kept row is found under the phone number, with an empty normalPass.
		assertEquals("", kept(tel, "normalPass"));
	}

	@Test
	public void phoneLogin() {
		String tel = fresh("13");
		openLogin();
		click(v(null, "soldevan_login_btn_tel_text"));
		View page = page(TelLoginFragment.class);
		type(page, "soldevan_etx_user_tel", tel);
		assertEquals("验证码发送成功", toast(v(page, "soldevan_btn_code")));
		type(page, "soldevan_etx_code", "0" + server.smsCode(tel).substring(1));
		assertEquals("验证码错误", toast(v(page, "soldevan_btn_ok")));
		type(page, "soldevan_etx_code", server.smsCode(tel));
		click(v(page, "soldevan_btn_ok"));
		loggedIn();
		// A phone login leaves the kept row under the number with status 18.
		assertEquals("18", status(tel));
	}

	@Test
	public void phoneSignUp() {
		String tel = fresh("13");
		open();
		// Phone sign-up is reached straight from the first page, without going through the login
		// page.
		click(v(null, "soldevan_btn_tel_signup"));
		type(null, "soldevan_etx_user_tel", tel);
		assertEquals("验证码发送成功", toast(v(null, "soldevan_btn_code")));
		type(null, "soldevan_etx_code", server.smsCode(tel));
		click(v(null, "soldevan_btn_ok"));
		loggedIn();
	}

	@Test
	public void backOnLoginScreenCancels() {
		openLogin();
		// Backing out of the login page reports code 2 to the game and finishes the container.
		ac.onBackPressed();
		assertEquals(2, code);
		assertTrue(ac.isFinishing());
	}
}
