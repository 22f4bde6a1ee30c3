/*
 * Runs UnionSDK.onPay against the server from TestHost.start for each way to pay, steering
 * MiCommplatform, PayTask and WXAPIFactory through their static result setters. Each test logs in
 * through login(), which sets the server's pay type, inits the SDK from a bare activity and writes
 * a new account's token into the shared UserInfo. Every onPay answer lands in codes and data.
 * result() checks the next answer in order and makes sure no extra answer follows. Screens are
 * built from the intents the SDK records, and the WebView pay paths are driven through their
 * WebViewClient and the JavaScript interface.
 */
package com.soldevan.sdk.union.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.soldevan.TestHost;
import com.soldevan.sdk.union.UnionSDK;
import com.soldevan.sdk.union.account.UserInfo;
import com.soldevan.sdk.union.account.UserManager;
import com.soldevan.sdk.union.iapi.ICallback;
import com.soldevan.sdk.union.ui.res.UIManager;
import com.soldevan.sdk.union.ui.webview.JavaInterface;
import com.soldevan.sdk.union.ui.webview.PayWebViewActivity;
import com.soldevan.sdk.union.ui.webview.WebViewActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Payments (issue 7): UnionSDK.onPay after a login, through the pay-type query to each way to pay. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

	private StandInServer server;
	private Activity game;
	private final List<Integer> codes = new ArrayList<Integer>();
	private final List<JSONObject> data = new ArrayList<JSONObject>();
	/**
	 * How many answers result() has checked so far; the next check expects answer number checked +
	 * 1.
	 */
	private int checked;
	private final ICallback cb = (code, json) -> {
		codes.add(code);
		data.add(json);
	};

	@Before
	public void setUp() {
		server = TestHost.start();
		TestHost.freshSdk();
		// The pay guards are statics: an earlier test's open pay must not refuse this one.
		PayManager.getInstance().setIsPay(false);
		// Clears the static user, so an account from an earlier test cannot carry over.
		TestHost.set(UserManager.class.getName(), "userInfo", null);
		defaults();
	}

	/**
	 * Also called from setUp, so each test both starts from and leaves behind the same static
	 * results and server config.
	 */
	@After
	public void defaults() {
		// Each test changes only the outcome it needs. With these values, MiCommplatform and
		// PayTask payments answer 34 and a WXAPIFactory send answers 33.
		MiCommplatform.setPayCode(-18004);
		PayTask.setResultStatus("6001");
		WXAPIFactory.setSendReqResult(false);
		server.setPayType("0");
		server.setConfig("a_is_lp", "1");
		server.setConfig("a_wp_is_h5", "1");
		server.setConfig("a_conf", new JSONArray(Arrays.asList("a", "w")));
		server.setConfig("wx_aid", "wxstandin0000001");
	}

	/** Inits the SDK from a plain activity (config read), then logs an account of the stand-in in. */
	private void login(String payType) {
		server.setPayType(payType);
		game = Robolectric.buildActivity(Activity.class).setup().get();
		final boolean[] ready = { false };
		// ready is an array so the lambda can set it, and |= keeps it true once code 64 has been
		// heard.
		UnionSDK.getInstance().init(game, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, (c, d) -> ready[0] |= c == 64);
		TestHost.idleUntil(() -> ready[0]);
		String name = "pay" + System.nanoTime();
		UserInfo user = UserManager.getInstance().getUserInfo();
		// A new account for each login, its name made unique by System.nanoTime.
		user.setAccessToken(server.createAccount(name, "pw123456", null));
		user.setUserName(name);
		user.setUid("10001"); // the pay-type query only sends it
	}

	/** The game's order, as the H5 shell's onPay builds it (its token entry is replaced by the SDK). */
	private static HashMap<String, Object> order() {
		HashMap<String, Object> o = new HashMap<String, Object>();
		// The key must be present: guards removes it and gets code 33.
		o.put(PayParams.ACCESS_TOKEN, "game");
		o.put(PayParams.ORDER_ID, "cp001");
		o.put(PayParams.PRODUCT_ID, "gold60");
		o.put(PayParams.PRODUCT_NAME, "60元宝");
		o.put(PayParams.PAY_INFO, "元宝");
		// AMOUNT is in hundredths: 600 shows as 6.0 on the picker and as amount=6 in the
		// MiCommplatform log.
		o.put(PayParams.AMOUNT, "600");
		o.put(PayParams.RATE, "10");
		o.put(PayParams.SERVER_ID, "s1");
		o.put(PayParams.ROLE_ID, "r1");
		o.put(PayParams.ROLE_NAME, "role");
		return o;
	}

	/** Waits for the next result of onPay and checks its code (and message, if given). */
	private void result(int code, String msg) {
		// n counts from 1, so the nth answer sits at index n - 1.
		final int n = ++checked;
		TestHost.idleUntil(() -> codes.size() >= n);
		// The extra 500 ms gives any stray second answer time to arrive, which the size check then
		// catches.
		TestHost.idle(500);
		assertEquals("one result", n, codes.size());
		assertEquals(code, (int) codes.get(n - 1));
		if (msg != null) {
			assertEquals(msg, data.get(n - 1).optString("msg"));
		}
	}

	/** The activity the SDK started from an activity, built from the recorded intent. */
	private static <T extends Activity> ActivityController<T> started(Activity from, Class<T> cls) {
		// Peeks without consuming, so the intent is still there for getNextStartedActivity below.
		TestHost.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup();
	}

	private ActivityController<PayActivity> picker() {
		UnionSDK.getInstance().onPay(game, order(), cb);
		return started(game, PayActivity.class);
	}

	private static View view(Activity a, String id) {
		return a.findViewById(UIManager.getID(a, id));
	}

	/** Opens the picker, picks a row (or keeps the first choice) and pays. */
	private void pickAndPay(String row) {
		PayActivity pay = picker().get();
		if (row != null) {
			view(pay, row).performClick();
		}
		view(pay, "soldevan_btn_ok").performClick();
	}

	private static boolean logged(String part) {
		// Searches every captured log message for the substring, skipping items without a message.
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if (item.msg != null && item.msg.contains(part)) {
				return true;
			}
		}
		return false;
	}

	private static Object field(Object o, String name) {
		try {
			// getDeclaredField sees only fields declared on the object's own runtime class, not
			// inherited ones.
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void guards() {
		login("1");
		HashMap<String, Object> noToken = order();
		// An order with no token key answers 33 with 用户 Token 为空 (user token empty).
		noToken.remove(PayParams.ACCESS_TOKEN);
		UnionSDK.getInstance().onPay(game, noToken, cb);
		result(33, "用户 Token 为空，请重新登陆");

		// A second pay while the first is on its way is refused: one pay screen only, whose
		// result still goes to the first pay's callback.
		List<Integer> refused = new ArrayList<Integer>();
		UnionSDK.getInstance().onPay(game, order(), cb);
		UnionSDK.getInstance().onPay(game, order(), (c, j) -> refused.add(c));
		PayActivity open = started(game, PayActivity.class).get();
		TestHost.idle(500);
		// No second picker was started, and the only answer so far is the one checked earlier.
		assertNull(shadowOf(game).getNextStartedActivity());
		assertEquals(1, codes.size());
		// Backing out of the one open picker answers 34 (支付取消, payment cancelled) to the first
		// callback, while the refused call's list stays empty.
		open.onBackPressed();
		result(34, "支付取消");
		assertTrue(refused.isEmpty());

		// the pay-type query fails: the picker opens all the same
		TestHost.idleUntilAt("http://127.0.0.1:1", () -> UnionSDK.getInstance().onPay(game, order(), cb),
				() -> shadowOf(game).peekNextStartedActivity() != null);
		started(game, PayActivity.class).get().onBackPressed();
		result(34, "支付取消");

		// With no user object, onPay answers 33 with 用户信息异常 (user info invalid).
		TestHost.set(UserManager.class.getName(), "userInfo", null);
		UnionSDK.getInstance().onPay(game, order(), cb);
		result(33, "用户信息异常，请重新登陆");
	}

	@Test
	public void xiaomiPay() {
		login("0");
		// Pay type 0 sends the order to MiCommplatform with no picker, and the server records it
		// with type 36.
		UnionSDK.getInstance().onPay(game, order(), cb);
		result(34, null);
		Map<String, String> o = server.lastOrder();
		assertEquals("36", o.get("type"));
		// The order_sn becomes cpOrderId, the product id becomes cpUserInfo, and the amount 600 is
		// logged as 6.
		assertTrue(logged("cpOrderId=" + o.get("order_sn") + ", cpUserInfo=gold60, amount=6,"));

		// Pay code 0 answers 32.
		MiCommplatform.setPayCode(0);
		UnionSDK.getInstance().onPay(game, order(), cb);
		result(32, null);
	}

	@Test
	public void pickerScreen() {
		// With only a in a_conf, the picker shows soldevan_alipay_view with its select mark on and
		// hides soldevan_wxpay_view.
		server.setConfig("a_conf", new JSONArray(Arrays.asList("a")));
		login("1");
		PayActivity pay = picker().get();
		assertEquals("60元宝", ((TextView) view(pay, "soldevan_tv_product_name")).getText().toString());
		assertEquals("6.0", ((TextView) view(pay, "soldevan_tv_product_amount")).getText().toString());
		assertEquals(View.VISIBLE, view(pay, "soldevan_alipay_view").getVisibility());
		assertEquals(View.GONE, view(pay, "soldevan_wxpay_view").getVisibility());
		ImageView mark = (ImageView) view(pay, "soldevan_iv_alipay_payment_select");
		assertEquals(UIManager.getDrawable(pay, "soldevan_payment_select"), shadowOf(mark.getBackground()).getCreatedFromResId());
		// The close button finishes the picker without any answer, whereas back press answers 34.
		view(pay, "soldevan_btn_pay_close").performClick();
		assertTrue(pay.isFinishing());
		assertTrue(codes.isEmpty());

		picker().get().onBackPressed();
		result(34, "支付取消");
	}

	@Test
	public void alipay() {
		login("1");
		// The preselected row pays through PayTask. The order is recorded with type 1, and its
		// order_sn is logged as out_trade_no.
		pickAndPay(null);
		result(34, null);
		Map<String, String> o = server.lastOrder();
		assertEquals("1", o.get("type"));
		assertTrue(logged("payInfo: partner=\"standin\"&out_trade_no=\"" + o.get("order_sn") + "\""));

		// Status 9000 answers 32 with 支付成功 (payment succeeded); 8000 answers 33 and toasts
		// 支付关闭,结果请以游戏币到账为准 (payment closed, go by the game currency credited).
		PayTask.setResultStatus("9000");
		pickAndPay(null);
		result(32, "支付成功");

		PayTask.setResultStatus("8000");
		pickAndPay(null);
		result(33, null);
		assertEquals("支付关闭,结果请以游戏币到账为准", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wechatApp() {
		server.setConfig("a_wp_is_h5", "1");
		login("1");
		WXAPIFactory.setSendReqResult(true);
		// getLastReq holds the last sent request, so the wait is for a different object.
		BaseReq before = WXAPIFactory.getLastReq();
		pickAndPay("soldevan_wxpay_view");
		TestHost.idleUntil(() -> WXAPIFactory.getLastReq() != before);
		Map<String, String> o = server.lastOrder();
		assertEquals("34", o.get("type"));
		// The PayReq takes its appId from the wx_aid config and the order_sn as its prepayId.
		PayReq req = (PayReq) WXAPIFactory.getLastReq();
		assertEquals("wxstandin0000001", req.appId);
		assertEquals(o.get("order_sn"), req.prepayId);
		assertEquals("sdmch0001", req.partnerId);
		assertEquals("Sign=WXPay", req.packageValue);
		// A new BaseResp has errCode 0, which answers 32; errCode -2 answers 33 with the
		// configured message followed by -2.
		BaseResp resp = new BaseResp();
		UnionSDK.getInstance().setWXonResp(resp);
		result(32, "支付成功");

		pickAndPay("soldevan_wxpay_view");
		TestHost.idleUntil(() -> WXAPIFactory.getLastReq() != req);
		resp.errCode = -2;
		UnionSDK.getInstance().setWXonResp(resp);
		result(33, game.getString(UIManager.getString(game, "soldevan_string_dialog_wxpay_message")) + "-2");

		// When sendReq reports false, the pay answers 33 with 微信下单异常 (order error) and no response
		// is needed.
		WXAPIFactory.setSendReqResult(false);
		pickAndPay("soldevan_wxpay_view");
		result(33, "微信下单异常");
	}

	@Test
	public void wechatH5() {
		// With a_wp_is_h5 at 2, the second row loads a pay page in a WebView instead of sending a
		// WXAPIFactory request as wechatApp does with 1.
		server.setConfig("a_wp_is_h5", "2");
		login("1");
		// Runs the flow twice, unpaid then paid, each time waiting for a new iPay object inside
		// PayManager.
		for (boolean paid : new boolean[] { false, true }) {
			Object before = field(PayManager.getInstance(), "iPay");
			ActivityController<PayActivity> pay = picker();
			view(pay.get(), "soldevan_wxpay_view").performClick();
			view(pay.get(), "soldevan_btn_ok").performClick();
			TestHost.idleUntil(() -> field(PayManager.getInstance(), "iPay") != before
					&& field(field(PayManager.getInstance(), "iPay"), "web") != null);
			Map<String, String> o = server.lastOrder();
			assertEquals("35", o.get("type"));
			WebView web = (WebView) field(field(PayManager.getInstance(), "iPay"), "web");
			// The page is the server's /pay/page with the order_sn in the query.
			assertEquals(System.getProperty("standin.server") + "/pay/page?order_sn=" + o.get("order_sn"), shadowOf(web).getLastLoadedUrl());
			// The pay page sends the browser to WeChat.
			String wx = "weixin://wap/pay?prepayid=" + o.get("order_sn");
			// onPageStarted with a weixin: URL starts an ACTION_VIEW intent for that URL.
			shadowOf(web).getWebViewClient().onPageStarted(web, wx, null);
			Intent open = shadowOf(pay.get()).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, open.getAction());
			assertEquals(wx, open.getDataString());
			if (paid) {
				server.markPaid(o.get("order_sn"));
			}
			// The answer comes after the picker is paused and resumed: 32 once the order is marked
			// paid, 34 otherwise.
			pay.pause().resume();
			result(paid ? 32 : 34, paid ? "支付成功" : "支付取消");
		}
	}

	/** The web pay page (config a_is_lp "2") that onPay opens, its page loaded as the host would. */
	private ActivityController<WebViewActivity> payPage(HashMap<String, Object> order) {
		UnionSDK.getInstance().onPay(game, order, cb);
		ActivityController<WebViewActivity> page = started(game, WebViewActivity.class);
		// Fires the WebViewClient callbacks of a successful page load.
		shadowOf(webView(page.get())).performSuccessfulPageLoadClientCallbacks();
		TestHost.idle(1000); // the page lets the next onPay through a second after it opens
		return page;
	}

	private static WebView webView(Activity a) {
		// The WebView is the first child of the content view.
		return (WebView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static JavaInterface bridge(Activity page) {
		// The pay page registers its JavaInterface under the name android.
		return (JavaInterface) shadowOf(webView(page)).getJavascriptInterface("android");
	}

	@Test
	public void webPayPage() {
		// With a_is_lp at 2, onPay opens WebViewActivity instead of the PayActivity picker.
		server.setConfig("a_is_lp", "2");
		login("1");
		HashMap<String, Object> order = order();
		order.put(PayParams.TYPE, "0");
		ActivityController<WebViewActivity> page = payPage(order);
		String name = UserManager.getInstance().getUserInfo().getUserName();
		// The query comes from the order: type 0, exchange_rate from RATE 10, total_fee from
		// AMOUNT 600, the URI-encoded product name, then the user name.
		assertTrue(shadowOf(webView(page.get())).getLastLoadedUrl().startsWith("https://ipay.paygate.example/index/pay?"
				+ "type=0&exchange_rate=10&total_fee=600&product=" + Uri.encode("60元宝") + "&userName=" + name + "&"));
		PayTask.setResultStatus("9000");
		// invokePay with 0 pays through PayTask; status 9000 answers 32 and records order type 1.
		bridge(page.get()).invokePay(0, "{}");
		result(32, "支付成功");
		assertEquals("1", server.lastOrder().get("type"));

		page = payPage(order);
		// invokePay 8 with pay_type web records an order of type 8 and opens PayWebViewActivity on
		// the server's pay page for it.
		bridge(page.get()).invokePay(8, "{\"pay_type\":\"web\"}");
		ActivityController<PayWebViewActivity> web = started(page.get(), PayWebViewActivity.class);
		Map<String, String> o = server.lastOrder();
		assertEquals("8", o.get("type"));
		assertEquals(System.getProperty("standin.server") + "/pay/page?order_sn=" + o.get("order_sn"),
				shadowOf(webView(web.get())).getLastLoadedUrl());
		server.markPaid(o.get("order_sn"));
		web.get().onBackPressed();
		// Once the order is marked paid and the web screen is closed, pausing and resuming the pay
		// page brings answer 32.
		page.pause().resume();
		result(32, "支付成功");
	}

	@Test
	public void webPayPageResults() {
		server.setConfig("a_is_lp", "2");
		login("1");
		// onPayResult(1) from the page answers 32 directly.
		bridge(payPage(order()).get()).onPayResult(1);
		result(32, "支付成功");

		WebViewActivity page = payPage(order()).get();
		// Back press shows a quit dialog instead of closing the page; the dialog's close button
		// then answers 34.
		page.onBackPressed();
		TestHost.idle(100);
		Dialog quit = ShadowDialog.getLatestDialog();
		assertTrue(quit.isShowing());
		quit.findViewById(UIManager.getID(page, "soldevan_dialog_pay_quit_btn_close")).performClick();
		result(34, "支付取消");
	}
}
