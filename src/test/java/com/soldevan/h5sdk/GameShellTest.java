/*
 * Drives GameWebViewActivity under Robolectric against the StandInServer. Each test builds the
 * launcher, waits for the game URL from the server, then acts as the page by calling the
 * JavaInterface bridge directly. Answers come back as the javascript: URL that the bridge loads
 * last, whose arguments are the callback name, the message type and a JSON text. Stats events are
 * read from the server's log, which spans the whole run. setUp starts the server and clears SDK
 * statics, and tearDown puts back the MiCommplatform codes that tests change.
 */
package com.soldevan.h5sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.EditText;

import com.soldevan.TestHost;
import com.soldevan.h5sdk.ui.GameWebViewActivity;
import com.soldevan.h5sdk.ui.JavaInterface;
import com.soldevan.sdk.union.SDKManager;
import com.soldevan.sdk.union.UnionSDK;
import com.soldevan.sdk.union.account.UserManager;
import com.soldevan.sdk.union.common.Constants;
import com.soldevan.sdk.union.common.SdkInfo;
import com.soldevan.sdk.union.pay.PayManager;
import com.soldevan.sdk.union.ui.ActionType;
import com.soldevan.sdk.union.ui.ActivityContainer;
import com.soldevan.sdk.union.ui.res.UIManager;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import java.net.ServerSocket;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * The H5 game shell end to end (issue 4): the launcher as the host builds it, the bridge it hands
 * the page, the stand-in server. A test plays the page: it calls the bridge as the page's JS would
 * and reads the answers from the {@code javascript:} URLs that sendMessage loads.
 */
@RunWith(RobolectricTestRunner.class)
public class GameShellTest {

	private StandInServer server;
	private GameWebViewActivity game;
	/**
	 * The bridge object the launcher registered on its WebView, set by startGame.
	 */
	private JavaInterface page;

	@Before
	public void setUp() {
		server = TestHost.start();
		// The server is up first because the launcher fetches the game URL from it as soon as it
		// is built.
		TestHost.freshSdk();
	}

	@After
	public void tearDown() {
		// Puts back the login and pay codes that tests change, so the next test starts from these
		// values.
		MiCommplatform.setLoginCode(0);
		MiCommplatform.setPayCode(-18004);
	}

	@Test
	public void startShowsTheGameWithTheBridge() {
		// START events are counted beforehand because the server's log holds the events of earlier
		// tests too.
		int starts = events("START").size();
		game = Robolectric.buildActivity(GameWebViewActivity.class).setup().get();
		// Right after setup, before the URL arrives, the latest dialog is the progress dialog.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());

		// Waits for the first http URL, the game page; blank or javascript: URLs do not match.
		TestHost.idleUntil(() -> url().startsWith("http"));
		assertEquals(System.getProperty("standin.server") + "/game/index.html", url());
		assertTrue(shadowOf(GameWebViewActivity.gameView).getJavascriptInterface("android") instanceof JavaInterface);
		// The START event arrives asynchronously, so the test waits for the count to grow instead
		// of checking at once.
		TestHost.idleUntil(() -> events("START").size() > starts);
	}

	@Test
	public void startWithNoServerShowsTheLoadFailure() throws Exception {
		String standin = System.getProperty("standin.server");
		// Binds a free port and closes it again, leaving an address where nothing listens, so the
		// URL fetch fails.
		try (ServerSocket s = new ServerSocket(0)) {
			System.setProperty("standin.server", "http://127.0.0.1:" + s.getLocalPort());
		}
		try {
			game = Robolectric.buildActivity(GameWebViewActivity.class).setup().get();
			Dialog progress = ShadowDialog.getLatestDialog();
			// The failure shows as a new alert dialog that replaces the progress dialog as the
			// latest one.
			TestHost.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != progress);
			AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("游戏加载失败 , 可能由于网络原因, 请尝试使用WIFI进行游戏", shadowOf(failed).getMessage().toString());
			assertTrue(failed.isShowing());
			assertFalse(progress.isShowing());
			assertEquals("", SDKManager.getInstance().getH5Url());
		} finally {
			// Restored even when an assertion fails, so later tests still reach the server.
			System.setProperty("standin.server", standin);
		}
	}

	@Test
	public void onInitSetsPortraitRegistersSwitchAccountAndAnswersInit() throws Exception {
		startGame();
		// Landscape is set first, so the assertion below shows that init itself switches to
		// portrait.
		SdkInfo.getInstance().setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		JSONObject init = call("init", () -> page.onInit(1, "game.onSdk"));
		assertEquals(1, init.getInt("ret"));
		assertEquals("初始化成功", init.getString("msg"));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, SdkInfo.getInstance().getOrientation());

		// After init, a switch of account answers through the same callback with type
		// switch_account.
		JSONObject switched = call("switch_account", () -> UnionSDK.getInstance().switchingAccount(game));
		assertEquals(1, switched.getInt("ret"));
		assertFalse(switched.getString("authorize_code").isEmpty());
	}

	@Test
	public void onLoginSignsInAndKeepsTheAccount() throws Exception {
		startGame();
		call("init", () -> page.onInit(1, "game.onSdk"));
		JSONObject login = call("login", () -> page.onLogin());
		assertEquals(1, login.getInt("ret"));
		assertFalse(login.getString("authorize_code").isEmpty());
		Bundle stored = UserManager.getInstance().getStoredUSerInfo(game);
		assertTrue(stored.getString(Constants.User.USER_NAME).startsWith("mi_"));
		assertEquals(16, stored.getInt(Constants.User.STATUS));

		// With login code -12 set, the next login must answer ret 2 instead of 1.
		MiCommplatform.setLoginCode(-12);
		assertEquals(2, call("login", () -> page.onLogin()).getInt("ret"));
	}

	@Test
	public void getUserInfoExchangesTheCodeOnce() throws Exception {
		startGame();
		call("init", () -> page.onInit(1, "game.onSdk"));
		String code = call("login", () -> page.onLogin()).getString("authorize_code");
		// Clears the bridge's cached uid and token so getUserInfo has to exchange the code with
		// the server.
		JavaInterface.uid = null;
		JavaInterface.accessToken = null;
		JSONObject info = call("user_info", () -> page.getUserInfo(code));
		assertEquals(1, info.getInt("ret"));
		assertFalse(info.getString("user_id").isEmpty());
		assertFalse(info.getString("access_token").isEmpty());

		// The same code used a second time answers ret 0, so a code serves for one exchange only.
		assertEquals(0, call("user_info", () -> page.getUserInfo(code)).getInt("ret"));
	}

	@Test
	public void loginRspAndRoleInfoReachTheStats() throws Exception {
		startGame();
		// onLoginRsp takes user_id and access_token from the content object into the user info.
		page.onLoginRsp("{\"content\":{\"user_id\":\"4242\",\"access_token\":\"tok4242\"}}");
		assertEquals("4242", UserManager.getInstance().getUserInfo().getUid());
		assertEquals("tok4242", UserManager.getInstance().getUserInfo().getAccessToken());

		String role = "{\"role_id\":\"r7\",\"role_name\":\"剑客\",\"role_level\":\"12\",\"server_id\":\"s3\"}";
		// Both role calls face the same checks: the GAME event from onLoginRoleInfo and the
		// ROLEUPDATE event from onUpdateRoleInfo.
		for (JSONObject user : new JSONObject[] { sentUserInfo("GAME", () -> page.onLoginRoleInfo(role)),
				sentUserInfo("ROLEUPDATE", () -> page.onUpdateRoleInfo(role)) }) {
			// The uid comes from onLoginRsp above, not from the role JSON.
			assertEquals("4242", user.getString("uid"));
			assertEquals("r7", user.getString("roleid"));
			assertEquals("剑客", user.getString("rolename"));
			assertEquals("12", user.getString("level"));
			assertEquals("s3", user.getString("serverid"));
		}
	}

	@Test
	public void onPayRunsXiaomiPayAndAnswersCancelled() throws Exception {
		server.setPayType("0");
		// Sets the server's pay type and clears PayManager's pay mark so this pay starts from a
		// known state.
		PayManager.getInstance().setIsPay(false);
		startGame();
		call("init", () -> page.onInit(1, "game.onSdk"));
		String code = call("login", () -> page.onLogin()).getString("authorize_code");
		JSONObject info = call("user_info", () -> page.getUserInfo(code));
		// Feeds the user_info answer back as the page would, so the pay has a uid and a token.
		page.onLoginRsp(info.toString());

		JSONObject pay = call("pay", () -> page.onPay(order()));
		assertEquals(2, pay.getInt("ret"));
		// The order the server recorded must carry type 36 and the order's amount, 600, as
		// total_fee.
		assertEquals("36", server.lastOrder().get("type"));
		assertEquals("600", server.lastOrder().get("total_fee"));
	}

	@Test
	public void onPayWithNoUserAnswersTheSdkMessage() throws Exception {
		startGame();
		call("init", () -> page.onInit(1, "game.onSdk"));
		// Clearing userInfo by reflection leaves the SDK with no signed-in user.
		TestHost.set("com.soldevan.sdk.union.account.UserManager", "userInfo", null);
		JSONObject pay = call("pay", () -> page.onPay(order()));
		assertEquals(0, pay.getInt("ret"));
		assertEquals("用户 Token 为空，请重新登陆", pay.getString("msg"));
	}

	@Test
	public void onOpenGameUrlLoadsTheTypedUrl() throws Exception {
		startGame();
		// Called on another thread as the page's calls would be; join makes sure the call has
		// returned before the looper is idled.
		Thread bridge = new Thread(page::onOpenGameUrl); // the page's calls come on the bridge's thread
		bridge.start();
		bridge.join();
		// Runs what is due on the main looper so the URL dialog is shown.
		TestHost.idle(10);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String typed = System.getProperty("standin.server") + "/game/index.html?level=2";
		((EditText) shadowOf(dialog).getView()).setText(typed);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The typed URL must be loaded into the game view, and the dialog closed.
		TestHost.idleUntil(() -> url().equals(typed));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void backKeyAndOnExitOpenTheQuitScreen() {
		startGame();
		// The back key opens the quit screen instead of finishing the launcher.
		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ActivityContainer quit = quitScreen();
		// Continue closes only the quit screen and leaves the game running.
		quit.findViewById(UIManager.getID(quit, "soldevan_quit_btn_continue")).performClick();
		assertTrue(quit.isFinishing());
		assertFalse(game.isFinishing());

		// onExit from the page opens the same quit screen.
		page.onExit();
		quit = quitScreen();
		quit.findViewById(UIManager.getID(quit, "soldevan_quit_btn_quit")).performClick();
		// Idles so that the game's finish can run after the quit click.
		TestHost.idle(100);
		assertTrue(quit.isFinishing());
		assertTrue(game.isFinishing());
	}

	@Test
	public void bridgeAnswersTheManifestKeys() {
		startGame();
		assertEquals("10001", page.getAppKey());
		assertEquals("h5sdk_pay_sign", page.getPaySign());
		assertEquals("1001", page.getJHChannel());
		// a page from another origin, such as one typed in through onOpenGameUrl, gets no pay sign
		shadowOf(GameWebViewActivity.gameView).getWebViewClient().onPageStarted(GameWebViewActivity.gameView, "https://other.example/", null);
		// Once a page from another origin has started, the pay sign is empty.
		assertEquals("", page.getPaySign());
	}

	/** Builds the launcher as the host does, waits for the game URL and starts its page; the page's bridge is then at hand. */
	private void startGame() {
		game = Robolectric.buildActivity(GameWebViewActivity.class).setup().get();
		TestHost.idleUntil(() -> url().startsWith("http"));
		// onPageStarted is called by hand with the game URL so the launcher knows the current
		// page, whose origin the bridge checks.
		shadowOf(GameWebViewActivity.gameView).getWebViewClient().onPageStarted(GameWebViewActivity.gameView, url(), null);
		page = (JavaInterface) shadowOf(GameWebViewActivity.gameView).getJavascriptInterface(JavaInterface.INTERFACE_NAME);
	}

	/** The quit screen the game started, built from the recorded intent. */
	private ActivityContainer quitScreen() {
		// getNextStartedActivity takes the intent off the queue, so each call to quitScreen reads
		// the next activity started.
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(ActivityContainer.class.getName(), intent.getComponent().getClassName());
		assertEquals(ActionType.QUIT, intent.getIntExtra(ActionType.TYPE, 0));
		return Robolectric.buildActivity(ActivityContainer.class, intent).setup().get();
	}

	private static String url() {
		// Gives an empty string when there is no view or nothing has loaded, so callers need no
		// null check.
		String url = GameWebViewActivity.gameView == null ? null : shadowOf(GameWebViewActivity.gameView).getLastLoadedUrl();
		return url == null ? "" : url;
	}

	/** The arguments (callback, type, message) of the javascript: URL last loaded, or null. */
	private static JSONArray message() {
		String url = url();
		try {
			// For a URL such as javascript:(function(...){...})("game.onSdk","init","{...}"), the
			// text between "})(" and the final ")" is wrapped in brackets and parsed as a
			// three-item JSON array.
			return url.startsWith("javascript:") ? new JSONArray("[" + url.substring(url.indexOf("})(") + 3, url.length() - 1) + "]") : null;
		} catch (Exception e) {
			throw new AssertionError(url, e);
		}
	}

	/** Plays a page call and returns the JSON of the answer of that type sent to the page's callback. */
	private JSONObject call(String type, Runnable jsCall) throws Exception {
		// Blanking first means an old answer of the same type from an earlier call cannot end the
		// wait.
		GameWebViewActivity.gameView.loadUrl("about:blank");
		jsCall.run();
		TestHost.idleUntil(() -> message() != null && message().optString(1).equals(type));
		// Every answer must go to the callback that onInit named.
		assertEquals("game.onSdk", message().getString(0));
		return new JSONObject(message().getString(2));
	}

	/** Runs a page call and returns the user_info of the stats event of that kind it sent. */
	private JSONObject sentUserInfo(String event, Runnable jsCall) throws Exception {
		int before = events(event).size();
		jsCall.run();
		TestHost.idleUntil(() -> events(event).size() > before);
		// get(before) is the first event that arrived after the count, the one this call sent.
		return new JSONObject(events(event).get(before).get("user_info"));
	}

	private List<Map<String, String>> events(String event) {
		List<Map<String, String>> list = server.events();
		// Filters the list in place, so events() must return a list that allows removal.
		list.removeIf(e -> !event.equals(e.get("event")));
		return list;
	}

	private static String order() {
		// An order for amount 600, which the pay test expects to reach the server as total_fee.
		return "{\"cp_order_id\":\"cp1001\",\"role_id\":\"r7\",\"role_name\":\"剑客\",\"server_id\":\"s3\",\"amount\":\"600\","
				+ "\"rate\":\"10\",\"product_desc\":\"60元宝\",\"product_id\":\"p60\",\"product_name\":\"元宝\",\"notify_url\":\"\"}";
	}
}
