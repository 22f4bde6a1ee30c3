/*
 * Drives the demo activity's buttons against the server from TestHost.start and checks three
 * things: the SDK's user state, the server's last order and the log. setUp starts a fresh SDK and
 * waits until getH5Url is non-empty before any test clicks. tearDown puts back the pay type and
 * the WXAPIFactory send result that the payment test changes. Buttons are looked up afresh on each
 * call, and both tests log in before clicking the pay button.
 */
package com.soldevan.sdk.union.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.soldevan.TestHost;
import com.soldevan.sdk.union.SDKManager;
import com.soldevan.sdk.union.UnionSDK;
import com.soldevan.sdk.union.account.UserManager;
import com.soldevan.sdk.union.common.Constants;
import com.soldevan.sdk.union.pay.PayActivity;
import com.soldevan.sdk.union.ui.floatwidget.FloatWindowSmallView;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import standin.StandInServer;

/** Issue 5: the demo app drives the union SDK through its buttons, as a native game does. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class TestActivityTest {

	private StandInServer server;
	private TestActivity demo;

	@Before
	public void setUp() {
		server = TestHost.start();
		TestHost.freshSdk();
		UnionSDK.getInstance().onCloseFloatWidget();
		demo = Robolectric.buildActivity(TestActivity.class).setup().get();
		TestHost.idleUntil(() -> !SDKManager.getInstance().getH5Url().isEmpty());
	}

	@After
	public void tearDown() {
		server.setPayType("0");
		WXAPIFactory.setSendReqResult(false);
		UnionSDK.getInstance().onCloseFloatWidget();
	}

	@Test
	public void miLoginThenMiPayIsCancelled() throws Exception {
		List<String> names = new ArrayList<String>();
		for (Button button : buttons()) {
			names.add(button.getText().toString());
		}
		// This order fixes the indexes used below: 0 logs in and 1 pays.
		assertEquals("[MiLogin, MiPay, MiSwitchAccount]", names.toString());
		login();
		// The field is read by reflection as a static; a non-null value after login means the
		// small float window was made.
		assertNotNull(field(FloatWindowSmallView.class, "smallWindow"));
		assertEquals(TestActivity.uid, UserManager.getInstance().getUserInfo().getUid());
		assertEquals(TestActivity.accessToken, UserManager.getInstance().getUserInfo().getAccessToken());

		buttons().get(1).performClick();
		// The server's pay type is still at its default here, and the test waits for the cancel
		// line logged under Constants.TAG.
		TestHost.idleUntil(() -> logged("union sdk pay cancel"));
		assertEquals("36", server.lastOrder().get("type"));
		assertEquals(UserManager.getInstance().getUserInfo().getUserName(), server.lastOrder().get("user_name"));
	}

	@Test
	public void weChatResultReachesThePayment() {
		login();
		// With these two settings the pay click starts an activity. Robolectric does not launch
		// it, so the test builds the picker itself from the recorded intent.
		server.setPayType("1");
		WXAPIFactory.setSendReqResult(true);
		buttons().get(1).performClick();
		TestHost.idleUntil(() -> shadowOf(demo).peekNextStartedActivity() != null);
		Intent intent = shadowOf(demo).getNextStartedActivity();
		PayActivity picker = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
		picker.findViewById(id("soldevan_wxpay_view")).performClick();
		picker.findViewById(id("soldevan_btn_ok")).performClick();
		// Waits until the PayReq sent through WXAPIFactory carries the server's order_sn as its
		// prepayId, which ties that request to this order.
		TestHost.idleUntil(() -> WXAPIFactory.getLastReq() instanceof PayReq && server.lastOrder() != null
				&& server.lastOrder().get("order_sn").equals(((PayReq) WXAPIFactory.getLastReq()).prepayId));

		BaseResp resp = new BaseResp();
		resp.errCode = 0;
		// A response with errCode 0 goes in through setWXonResp; success is then read from the
		// log, and the picker must be finishing.
		UnionSDK.getInstance().setWXonResp(resp);
		TestHost.idleUntil(() -> logged("union sdk pay success"));
		assertTrue(picker.isFinishing());
	}

	/** MiLogin: Xiaomi sign-in, the game's token server, then onLoginRsp saves the token. */
	private void login() {
		buttons().get(0).performClick();
		// Polls the kept token rather than waiting on a callback, so the wait ends only once the
		// token is stored.
		TestHost.idleUntil(() -> UserManager.getInstance().getLoginToken(demo, "token").equals(TestActivity.accessToken));
	}

	private List<Button> buttons() {
		ViewGroup root = (ViewGroup) ((ViewGroup) demo.findViewById(android.R.id.content)).getChildAt(0);
		List<Button> buttons = new ArrayList<Button>();
		for (int i = 0; i < root.getChildCount(); i++) {
			View child = root.getChildAt(i);
			if (child instanceof Button) {
				buttons.add((Button) child);
			}
		}
		return buttons;
	}

	/**
	 * Needs an exact match among the messages logged under Constants.TAG; a message that merely
	 * contains the text does not count.
	 */
	private static boolean logged(String msg) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Constants.TAG)) {
			if (msg.equals(item.msg)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Resolves an id by name. getIdentifier returns 0 for an unknown name, and findViewById then
	 * returns null.
	 */
	private int id(String name) {
		return demo.getResources().getIdentifier(name, "id", demo.getPackageName());
	}

	private static Object field(Class<?> cls, String name) throws ReflectiveOperationException {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}
}
