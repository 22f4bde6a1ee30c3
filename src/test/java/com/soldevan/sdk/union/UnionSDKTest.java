/*
 * Drives the UnionSDK singleton from plain Robolectric activities the way a native game would,
 * against the server TestHost.start returns. It checks both the callback codes and the stats
 * events that server records. Each test starts from TestHost.freshSdk and a closed float widget,
 * and tearDown restores the server address property and MiCommplatform's login code, since both
 * outlive a test. Stats checks take a mark, the event count before an action, and event() looks
 * only at events recorded after it. Screens the SDK opens are built by started() from the intent
 * the game recorded, and private static fields such as the float window are read by reflection
 * through get().
 */
package com.soldevan.sdk.union;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.soldevan.TestHost;
import com.soldevan.sdk.union.account.UserManager;
import com.soldevan.sdk.union.common.SdkInfo;
import com.soldevan.sdk.union.iapi.ICallback;
import com.soldevan.sdk.union.statistics.UploadData;
import com.soldevan.sdk.union.ui.ActionType;
import com.soldevan.sdk.union.ui.ActivityContainer;
import com.soldevan.sdk.union.ui.BindPhoneFragment;
import com.soldevan.sdk.union.ui.BulletinFragment;
import com.soldevan.sdk.union.ui.QuitFragment;
import com.soldevan.sdk.union.ui.SignUpPromptFragment;
import com.soldevan.sdk.union.ui.floatbutton.ResetPassActivity;
import com.soldevan.sdk.union.ui.floatwidget.FloatButtonView;
import com.soldevan.sdk.union.ui.floatwidget.FloatWindowSmallView;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Issue 5: the Union SDK API, called from a plain game activity as a native game does. */
@RunWith(RobolectricTestRunner.class)
public class UnionSDKTest {

	/**
	 * A singleton shared by every test, so setUp and tearDown reset the parts of it that would
	 * leak from one test into the next.
	 */
	private final UnionSDK sdk = UnionSDK.getInstance();
	private StandInServer server;
	private String serverUrl;

	@Before
	public void setUp() {
		server = TestHost.start();
		// tearDown writes this value back, so a server address set during a test cannot reach the
		// next one.
		serverUrl = System.getProperty("standin.server");
		TestHost.freshSdk();
		// Removes any float widget an earlier test left in FloatWindowSmallView's static fields.
		sdk.onCloseFloatWidget();
	}

	@After
	public void tearDown() {
		System.setProperty("standin.server", serverUrl);
		// Undoes setLoginCode(-12) from loginBeforeInitOrCancelled, since MiCommplatform holds the
		// code across tests.
		MiCommplatform.setLoginCode(0);
		sdk.onCloseFloatWidget();
	}

	@Test
	public void initReadsConfigOnceAndReportsStart() throws Exception {
		Activity game = game();
		// A pending online-time record keyed 1500000000. Init must upload it as a DUR event and
		// then remove it from onlineTimeInfo.
		prefs(game, "onlineTimeInfo").edit().putString("1500000000", new JSONObject().put("id", 1500000000L)
				.put("device_info", "{}").put("gTime", 42).put("appKey", "10001").put("uid", "7")
				.put("cTime", 1500000000L).toString()).commit();
		// These three are preset to values init must overwrite, so the asserts below show what
		// init read rather than what an earlier test left behind.
		SdkInfo.getInstance().setOrientation(SCREEN_ORIENTATION_SENSOR);
		SdkInfo.getInstance().setWXID(null);
		SDKManager.getInstance().setAconf(null);
		// Events before this index come from earlier work; event() only searches after it.
		int mark = server.events().size();
		Result first = new Result(), second = new Result();
		sdk.init(game, SCREEN_ORIENTATION_PORTRAIT, first);
		// A second init with another activity and orientation, sent before any idling. It must
		// neither replace the init context nor ever answer its own callback.
		sdk.init(game(), SCREEN_ORIENTATION_SENSOR_PORTRAIT, second);
		TestHost.idleUntil(() -> first.code == 64);
		// The orientation ends at SENSOR_LANDSCAPE even though both inits passed portrait
		// orientations.
		assertEquals(SCREEN_ORIENTATION_SENSOR_LANDSCAPE, SdkInfo.getInstance().getOrientation());
		// The aconf list, WXID and H5 URL were cleared or preset above, so a match shows init
		// filled them in from the server's config.
		assertArrayEquals(new String[] { "a", "w" }, SDKManager.getInstance().getAconf());
		assertEquals("wxstandin0000001", sdk.getWXID());
		assertEquals(serverUrl + "/game/index.html", SDKManager.getInstance().getH5Url());
		// The first init's activity is kept; the second call did not replace it.
		assertSame(game, sdk.getInitContext());
		// The wait also needs onlineTimeInfo to be empty, which shows the stored record was both
		// sent and deleted.
		TestHost.idleUntil(() -> event(mark, "START") != null && event(mark, "DUR") != null
				&& prefs(game, "onlineTimeInfo").getAll().isEmpty());
		// The DUR event's st field carries the key the record was stored under.
		assertEquals("1500000000", event(mark, "DUR").get("st"));
		// Checked only after the waits above, so a late answer to the second init would already
		// have arrived.
		assertEquals(0, second.codes.size());
		// a config without the bulletin still answers init, as a failure
		TestHost.freshSdk();
		// Kept so the finally block can put bulletin_board back for later tests, even if the wait
		// below fails.
		String bulletin = BulletinFragment.getUrl();
		server.setConfig("bulletin_board", null);
		Result third = new Result();
		try {
			sdk.init(game(), SCREEN_ORIENTATION_PORTRAIT, third);
			TestHost.idleUntil(() -> third.code >= 0);
		} finally {
			server.setConfig("bulletin_board", bulletin);
		}
		assertEquals(65, third.code);
	}

	@Test
	public void loginGivesAuthorizeCode() throws Exception {
		Activity game = initGame(game());
		Result login = new Result();
		sdk.invokeAction(game, ActionType.LOGIN, null, login);
		TestHost.idleUntil(() -> login.code >= 0);
		// With the default login code, the answer is code 0 with a non-empty authorize_code and a
		// user name prefixed mi_.
		assertEquals(0, login.code);
		assertFalse(login.data.getString("authorize_code").isEmpty());
		assertTrue(login.data.getString("user_name").startsWith("mi_"));
	}

	@Test
	public void loginBeforeInitOrCancelled() {
		Activity game = game();
		Result early = new Result();
		sdk.invokeAction(game, ActionType.LOGIN, null, early);
		// Before init, the SDK shows the toast 请先初始化 (please initialize first) instead of starting
		// a login.
		assertEquals("请先初始化", ShadowToast.getTextOfLatestToast());
		// settle lets queued work run, so the zero count below shows the callback is never called,
		// not just not yet called.
		TestHost.settle();
		assertEquals(0, early.codes.size());

		initGame(game);
		// With MiCommplatform's login code at -12, the login answers code 2; tearDown sets the
		// code back to 0.
		MiCommplatform.setLoginCode(-12);
		Result cancelled = new Result();
		sdk.invokeAction(game, ActionType.LOGIN, null, cancelled);
		TestHost.idleUntil(() -> cancelled.code >= 0);
		assertEquals(2, cancelled.code);
	}

	@Test
	public void switchAccountFromFloatMenu() throws Exception {
		Activity game = initGame(game());
		Result switched = new Result();
		// The callback is registered ahead of time; switchingAccount reports to it rather than to
		// a callback passed in.
		sdk.setSwitchingAccountCallBack(switched);
		sdk.onShowFloatWidget(game);
		View widget = (View) get(FloatWindowSmallView.class, "smallWindow");
		// A click on the small window's layout opens the popup held in the static
		// FloatWindowSmallView.popupWindow.
		widget.findViewById(id(game, "ixunqu_small_window_layout")).performClick();
		ViewGroup menu = (ViewGroup) ((PopupWindow) get(FloatWindowSmallView.class, "popupWindow")).getContentView();
		// The first menu row is 切换账号 (switch account).
		assertEquals("切换账号", ((TextView) menu.getChildAt(0)).getText().toString());
		menu.getChildAt(0).performClick();
		// Choosing that row sets the static FloatButtonView.isSA flag, and the successful switch
		// below clears it again.
		assertTrue(FloatButtonView.isSA);
		sdk.switchingAccount(game);
		TestHost.idleUntil(() -> switched.code >= 0);
		// settle after the first answer gives any second answer time to arrive, so the list check
		// proves exactly one code 0.
		TestHost.settle();
		assertEquals(Arrays.asList(0), switched.codes);
		assertTrue(switched.data.getString("user_name").startsWith("mi_"));
		assertFalse(FloatButtonView.isSA);

		// With no registered callback, switchingAccount only shows the toast 调用登录失败 (calling login
		// failed).
		sdk.setSwitchingAccountCallBack(null);
		sdk.switchingAccount(game);
		assertEquals("调用登录失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loginRspSplitsAndSavesToken() throws Exception {
		Activity game = initGame(game());
		String name = login(game);
		HashMap<String, Object> info = new HashMap<String, Object>();
		info.put("uid", "1");
		// The token is split at the #: onLoginRsp keeps abc as the access token and takes 42 as
		// the uid, replacing the uid 1 given in the map.
		info.put("access_token", "abc#42");
		Result rsp = new Result();
		// The answer is synchronous; code 5 is checked without idling.
		sdk.onLoginRsp(info, rsp);
		assertEquals(5, rsp.code);
		assertEquals("42", UserManager.getInstance().getUserInfo().getUid());
		assertEquals("abc", UserManager.getInstance().getUserInfo().getAccessToken());
		// The login store keeps the token under the key token and the earlier login's user name
		// under the key name.
		assertEquals("abc", UserManager.getInstance().getLoginToken(game, "token"));
		assertEquals(name, UserManager.getInstance().getLoginToken(game, "name"));

		info.remove("access_token");
		// The same call without access_token answers code 6.
		sdk.onLoginRsp(info, rsp);
		assertEquals(6, rsp.code);
	}

	@Test
	public void roleInfoReachesStats() throws Exception {
		Activity game = initGame(game());
		HashMap<String, Object> info = new HashMap<String, Object>();
		info.put("uid", "77");
		info.put("access_token", "tok");
		// Sets uid 77, so the role events below can be checked for it.
		sdk.onLoginRsp(info, new Result());
		int mark = server.events().size();
		HashMap<String, Object> role = new HashMap<String, Object>();
		role.put("role_id", "r1");
		// initRoleInfo is reported as a GAME event and updateRoleInfo as a ROLEUPDATE event. Each
		// event's user_info carries the role fields plus the uid from onLoginRsp.
		sdk.initRoleInfo(role);
		HashMap<String, Object> update = new HashMap<String, Object>();
		update.put("role_level", "9");
		sdk.updateRoleInfo(update);
		TestHost.idleUntil(() -> event(mark, "GAME") != null && event(mark, "ROLEUPDATE") != null);
		JSONObject user = new JSONObject(event(mark, "GAME").get("user_info"));
		assertEquals("r1", user.getString("role_id"));
		assertEquals("77", user.getString("uid"));
		user = new JSONObject(event(mark, "ROLEUPDATE").get("user_info"));
		assertEquals("9", user.getString("role_level"));
		assertEquals("77", user.getString("uid"));
		// Both events also carry device_info, with SDK version 3.0.2, a screen_size made of two
		// digit runs joined by *, and a non-empty deviceid.
		for (String event : new String[] { "GAME", "ROLEUPDATE" }) {
			JSONObject device = new JSONObject(event(mark, event).get("device_info"));
			assertEquals("3.0.2", device.getString("sdk_version"));
			assertTrue(device.getString("screen_size").matches("\\d+\\*\\d+"));
			assertFalse(device.getString("deviceid").isEmpty());
		}
	}

	@Test
	public void onlineTimeSentKeptAndRetried() {
		Activity game = initGame(game());
		int mark = server.events().size();
		// The process now reports as cached instead of in the foreground, and in that state onStop
		// sends the online time as a DUR event.
		foreground(game, false);
		sdk.onStop(game);
		TestHost.idleUntil(() -> event(mark, "DUR") != null);

		foreground(game, true);
		// A marker start time; onResume in the foreground must replace it with a later one.
		UploadData.startTime = 1;
		sdk.onResume(game);
		assertTrue(UploadData.startTime > 1);

		foreground(game, false);
		// onStop runs with the server address swapped for one the upload cannot reach, so the
		// upload fails and exactly one record stays in onlineTimeInfo.
		TestHost.idleUntilAt("http://127.0.0.1:1", () -> sdk.onStop(game),
				() -> prefs(game, "onlineTimeInfo").getAll().size() == 1);
		// The record's key is what comes back as the st field when the record is resent.
		String kept = prefs(game, "onlineTimeInfo").getAll().keySet().iterator().next();
		int retry = server.events().size();
		// retryOnlineTime runs against the test server's address again, then deletes the record
		// once it has been sent.
		UploadData.retryOnlineTime(game);
		TestHost.idleUntil(() -> prefs(game, "onlineTimeInfo").getAll().isEmpty());
		assertEquals(kept, event(retry, "DUR").get("st"));
	}

	@Test
	public void floatWidgetShowHideClose() throws Exception {
		Activity game = game();
		// Before init, showing the widget gives the please-initialize toast and the static
		// smallWindow stays null.
		sdk.onShowFloatWidget(game);
		assertEquals("请先初始化", ShadowToast.getTextOfLatestToast());
		assertNull(get(FloatWindowSmallView.class, "smallWindow"));

		initGame(game);
		sdk.onShowFloatWidget(game);
		View widget = (View) get(FloatWindowSmallView.class, "smallWindow");
		TestHost.idle(0);
		assertTrue(widget.isAttachedToWindow());
		// Showing again while the widget exists reuses the same view instead of adding a second
		// one.
		sdk.onShowFloatWidget(game);
		assertSame(widget, get(FloatWindowSmallView.class, "smallWindow"));
		// onPause hides the widget with GONE and onResume shows it again, without removing it.
		sdk.onPause(game);
		assertEquals(View.GONE, widget.getVisibility());
		sdk.onResume(game);
		assertEquals(View.VISIBLE, widget.getVisibility());
		// Closing clears the static field and detaches the view; the next show builds a new view.
		sdk.onCloseFloatWidget();
		assertNull(get(FloatWindowSmallView.class, "smallWindow"));
		assertFalse(widget.isAttachedToWindow());
		sdk.onShowFloatWidget(game);
		assertNotSame(widget, get(FloatWindowSmallView.class, "smallWindow"));
		assertNotNull(get(FloatWindowSmallView.class, "smallWindow"));
		// the widget goes with its activity and can be shown again
		sdk.onDestroy(game);
		assertNull(get(FloatWindowSmallView.class, "smallWindow"));
		sdk.onShowFloatWidget(game());
		assertNotNull(get(FloatWindowSmallView.class, "smallWindow"));
	}

	@Test
	public void quitShowsAdAndQuits() throws Exception {
		// Clears the static ad image URL; the wait below sees init fill QuitFragment.imageUrl
		// again from the config.
		QuitFragment.setImageUrl(null);
		Activity game = initGame(game());
		TestHost.idleUntil(() -> get(QuitFragment.class, "imageUrl") != null);
		sdk.onShowFloatWidget(game);
		Result quit = new Result();
		sdk.invokeAction(game, ActionType.QUIT, null, quit);
		// The quit screen is an ActivityContainer started from the game; started() builds it from
		// the recorded intent.
		ActivityContainer screen = started(game, ActivityContainer.class);
		View image = screen.findViewById(id(screen, "soldevan_quit_ad_image"));
		// With an image URL, the ad image becomes visible once loaded and the text prompt stays
		// GONE.
		TestHost.idleUntil(() -> image.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, screen.findViewById(id(screen, "soldevan_quit_prompt_text")).getVisibility());
		int mark = server.events().size();
		// The quit button answers code 27 at once, finishes the screen, removes the float widget
		// and sends a DUR event.
		screen.findViewById(id(screen, "soldevan_quit_btn_quit")).performClick();
		assertEquals(27, quit.code);
		assertTrue(screen.isFinishing());
		assertNull(get(FloatWindowSmallView.class, "smallWindow"));
		TestHost.idleUntil(() -> event(mark, "DUR") != null);
	}

	@Test
	public void quitBeforeInitShowsTextContinuesOrQuits() {
		QuitFragment.setImageUrl(null);
		Activity game = game();
		Result quit = new Result();
		sdk.invokeAction(game, ActionType.QUIT, null, quit);
		ActivityContainer screen = started(game, ActivityContainer.class);
		// With no image URL, the screen falls back to the text prompt and hides the image.
		assertEquals(View.VISIBLE, screen.findViewById(id(screen, "soldevan_quit_prompt_text")).getVisibility());
		assertEquals(View.GONE, screen.findViewById(id(screen, "soldevan_quit_ad_image")).getVisibility());
		// Continue only closes the screen; the game's callback hears nothing.
		screen.findViewById(id(screen, "soldevan_quit_btn_continue")).performClick();
		assertTrue(screen.isFinishing());
		assertEquals(0, quit.codes.size());
		// quitting before init still tells the game to close
		sdk.invokeAction(game, ActionType.QUIT, null, quit);
		screen = started(game, ActivityContainer.class);
		screen.findViewById(id(screen, "soldevan_quit_btn_quit")).performClick();
		assertEquals(Arrays.asList(27), quit.codes);
		// an ad image handed in through setImageUrl has no link: a tap on it stays on the screen
		TestHost.settle();
		TestHost.set(QuitFragment.class.getName(), "webUrl", null);
		QuitFragment.setImageUrl(serverUrl + "/ad.png");
		sdk.invokeAction(game, ActionType.QUIT, null, quit);
		ActivityContainer ad = started(game, ActivityContainer.class);
		View image = ad.findViewById(id(ad, "soldevan_quit_ad_image"));
		TestHost.idleUntil(() -> image.getVisibility() == View.VISIBLE);
		image.performClick();
		assertNull(shadowOf(ad).getNextStartedActivity());
	}

	@Test
	public void bulletinProtocolAndSignUpPrompt() {
		Activity game = initGame(game());
		// These screen actions accept a null callback.
		sdk.invokeAction(game, ActionType.BULLETIN, null, null);
		ActivityContainer bulletin = started(game, ActivityContainer.class);
		TextView title = (TextView) bulletin.findViewById(id(bulletin, "soldevan_tv_container_title"));
		assertEquals("公告", title.getText().toString());
		assertEquals(View.VISIBLE, title.getVisibility());
		// find walks the view tree depth first and returns the first WebView it meets.
		WebView page = find(bulletin.getWindow().getDecorView(), WebView.class);
		// The bulletin HTML is loaded with loadDataWithBaseURL and contains the welcome text
		// 欢迎来到游戏.
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("欢迎来到游戏"));
		// a link in the bulletin opens outside, not in the page that has the bridge
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://news.example/1"));
		// The link leaves the app as an intent whose data is the tapped URL.
		assertEquals("https://news.example/1", shadowOf(bulletin).getNextStartedActivity().getDataString());
		bulletin.findViewById(id(bulletin, "soldevan_btn_container_close")).performClick();
		assertTrue(bulletin.isFinishing());

		sdk.invokeAction(game, ActionType.PROTOCOL, null, null);
		ActivityContainer protocol = started(game, ActivityContainer.class);
		protocol.findViewById(id(protocol, "soldevan_protocol_btn_back")).performClick();
		assertTrue(protocol.isFinishing());

		SignUpPromptFragment.signUpInfo("sd12345678", "pw8x7y6z");
		// SCREEN_SHOTS opens the sign-up prompt filled from signUpInfo, each value behind a 账号：
		// (account) or 密码： (password) label.
		sdk.invokeAction(game, ActionType.SCREEN_SHOTS, null, null);
		ActivityContainer prompt = started(game, ActivityContainer.class);
		assertEquals("账号：sd12345678", text(prompt, "soldevan_sign_up_tv_name"));
		assertEquals("密码：pw8x7y6z", text(prompt, "soldevan_sign_up_tv_pass"));
		// After 5000 ms, the prompt closes itself and starts the bulletin screen, whose TYPE extra
		// is BULLETIN.
		TestHost.idle(5000);
		assertTrue(prompt.isFinishing());
		assertEquals(ActionType.BULLETIN, shadowOf(prompt).getNextStartedActivity().getIntExtra(ActionType.TYPE, 0));
		// after a process restart the screen can come back before the config has loaded
		TestHost.set(BulletinFragment.class.getName(), "url", null);
		sdk.invokeAction(game, ActionType.BULLETIN, null, null);
		// With the static bulletin url null, the bulletin screen still opens but loads no data
		// into its WebView.
		assertNull(shadowOf(find(started(game, ActivityContainer.class).getWindow().getDecorView(), WebView.class)).getLastLoadDataWithBaseURL());
	}

	@Test
	public void bindPhoneBackOrBind() {
		Activity game = initGame(game());
		login(game);
		sdk.invokeAction(game, ActionType.BIND_PHONE, null, null);
		ActivityContainer ask = started(game, ActivityContainer.class);
		// Back closes the ask screen, goes on to the bulletin, and still stores 1 under BindPhone.
		ask.findViewById(id(ask, "soldevan_bind_phone_btn_back")).performClick();
		assertTrue(ask.isFinishing());
		assertEquals(ActionType.BULLETIN, shadowOf(ask).getNextStartedActivity().getIntExtra(ActionType.TYPE, 0));
		assertEquals(1, BindPhoneFragment.readBindPhone(game));

		// Clears the stored value so the ask screen appears again.
		prefs(game, "BindPhone").edit().clear().commit();
		sdk.invokeAction(game, ActionType.BIND_PHONE, null, null);
		ask = started(game, ActivityContainer.class);
		ask.findViewById(id(ask, "soldevan_bind_phone_btn_ok")).performClick();
		// OK starts ResetPassActivity first and then the bulletin. started() consumes the first
		// intent, so the next one read is the bulletin.
		ResetPassActivity bind = started(ask, ResetPassActivity.class);
		assertEquals(ActionType.BULLETIN, shadowOf(ask).getNextStartedActivity().getIntExtra(ActionType.TYPE, 0));
		// Eleven digits from the clock, e.g. nanoTime/1000 = 5123456789 gives 23456789 after the
		// modulo and the phone 13923456789.
		String phone = "139" + String.format("%08d", (System.nanoTime() / 1000) % 100000000);
		((TextView) bind.findViewById(id(bind, "soldevan_float_btn_account_bind_phone_number"))).setText(phone);
		bind.findViewById(id(bind, "soldevan_float_btn_account_bind_phone_get_code")).performClick();
		// The server keeps the code it sent for each phone; the test reads it back and types it
		// in.
		TestHost.idleUntil(() -> server.smsCode(phone) != null);
		((TextView) bind.findViewById(id(bind, "soldevan_float_btn_account_bind_phone_code"))).setText(server.smsCode(phone));
		bind.findViewById(id(bind, "soldevan_float_btn_account_bind_phone_send")).performClick();
		// Success finishes the bind screen, shows 绑定成功 (bound successfully) and stores 1 under
		// BindPhone again.
		TestHost.idleUntil(bind::isFinishing);
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, BindPhoneFragment.readBindPhone(game));
	}

	// ---- helpers ----

	/** A callback that keeps every code it hears and the last data. */
	private static class Result implements ICallback {
		/**
		 * Every code in arrival order, used to prove how many answers came.
		 */
		final List<Integer> codes = new ArrayList<Integer>();
		/**
		 * volatile so the polling waits see the write. It starts at -1, so code >= 0 waits for the
		 * first answer.
		 */
		volatile int code = -1;
		JSONObject data;

		@Override
		public void onFinished(int retCode, JSONObject json) {
			codes.add(retCode);
			code = retCode;
			data = json;
		}
	}

	private static Activity game() {
		// A bare Activity, taken through setup() to the resumed state, plays the game's part.
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	private Activity initGame(Activity game) {
		Result init = new Result();
		sdk.init(game, SCREEN_ORIENTATION_SENSOR_LANDSCAPE, init);
		// Code 64 is the init answer that every test needing an initialized SDK waits for.
		TestHost.idleUntil(() -> init.code == 64);
		TestHost.idle(1100);
		return game;
	}

	/** Signs in through Xiaomi and returns the user name. */
	private String login(Activity game) {
		Result login = new Result();
		sdk.invokeAction(game, ActionType.LOGIN, null, login);
		TestHost.idleUntil(() -> login.code == 0);
		// optString gives an empty string if user_name is missing.
		return login.data.optString("user_name");
	}

	/** Starts the activity that {@code from} asked for, as the host does. */
	private static <T extends Activity> T started(Activity from, Class<T> cls) {
		// getNextStartedActivity removes the intent it returns, so repeated calls handle started
		// activities in the order they were started.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The first stats event of that name received after the first {@code mark} events. */
	private Map<String, String> event(int mark, String name) {
		List<Map<String, String>> events = server.events();
		// Only events from index mark on are searched; mark must be a count read earlier, or
		// subList goes out of range.
		for (Map<String, String> e : events.subList(mark, events.size())) {
			if (name.equals(e.get("event"))) {
				return e;
			}
		}
		return null;
	}

	private static void foreground(Activity game, boolean front) {
		// Replaces the process list the ActivityManager shadow reports with one entry for the
		// game's package, either foreground or cached.
		RunningAppProcessInfo process = new RunningAppProcessInfo(game.getPackageName(), 1, null);
		process.importance = front ? RunningAppProcessInfo.IMPORTANCE_FOREGROUND : RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) game.getSystemService(Activity.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(process));
	}

	private static SharedPreferences prefs(Activity game, String name) {
		return game.getSharedPreferences(name, Activity.MODE_PRIVATE);
	}

	private static int id(Activity activity, String name) {
		// getIdentifier finds the view id by name in the activity's package and returns 0 if there
		// is none.
		return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
	}

	private static String text(Activity activity, String name) {
		return ((TextView) activity.findViewById(id(activity, name))).getText().toString();
	}

	private static <T extends View> T find(View view, Class<T> cls) {
		// Depth-first search that returns the view itself if it matches, else the first match
		// among its children, else null.
		if (cls.isInstance(view)) {
			return cls.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), cls);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static Object get(Class<?> cls, String field) {
		try {
			// Reads a static field, hence f.get(null). Reflective failures are rethrown unchecked,
			// so callers need no throws clause.
			Field f = cls.getDeclaredField(field);
			f.setAccessible(true);
			return f.get(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
