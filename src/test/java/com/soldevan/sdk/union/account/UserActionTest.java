/*
 * Exercises UserAction's account calls against the server from TestHost.start, mostly through
 * await, which clears the shared code, runs the call and idles until the callback writes a new
 * one. A new account with a random name and phone backs the password, bind-check and real-name
 * calls. The phone unbind first needs an SDK login whose token is handed in through onLoginRsp,
 * then an SMS code read back from the server.
 */
package com.soldevan.sdk.union.account;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.soldevan.TestHost;
import com.soldevan.sdk.union.UnionSDK;
import com.soldevan.sdk.union.iapi.ICallback;
import com.soldevan.sdk.union.ui.ActionType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** The public account calls that need no screen (issue 6, job 8), against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class UserActionTest {

	private int code;
	private JSONObject data;
	/**
	 * One callback shared by every await; each answer overwrites code and data.
	 */
	private final ICallback callback = (c, j) -> { code = c; data = j; };

	/** Makes the call and idles until its answer comes back; returns the code. */
	private int await(Runnable call) {
		code = -1;
		call.run();
		TestHost.idleUntil(() -> code != -1);
		return code;
	}

	@Test
	public void accountCallsAnswerTheirCodes() {
		StandInServer server = TestHost.start();
		TestHost.freshSdk();
		UserAction ua = UserAction.getInstance();
		// For example, n = 123 gives the name acct123 and the phone 13000000123, so each run uses
		// a new account.
		long n = Math.abs(UUID.randomUUID().getLeastSignificantBits() % 1000000000L);
		String name = "acct" + n, tel = String.format("13%09d", n);
		String token = server.createAccount(name, "pw1", tel);

		// A wrong old password answers 25 with 原密码错误 (old password wrong); the right one answers
		// 26 and sets pw2, which the real-name calls use.
		assertEquals(25, await(() -> ua.unionResetPassword(name, "wrong", "pw2", callback)));
		assertEquals("原密码错误", data.optString("msg"));
		assertEquals(26, await(() -> ua.unionResetPassword(name, "pw1", "pw2", callback)));

		// a reply that is not JSON still answers the bind check, as a failure
		List<Integer> bound = new ArrayList<Integer>();
		// The server address points at the game page, so the bind check gets HTML back and reports
		// -1 to its own list.
		TestHost.idleUntilAt(System.getProperty("standin.server") + "/game/index.html?",
				() -> ua.checkBoundPhone(name, (c, j) -> bound.add(c)), () -> !bound.isEmpty());
		assertEquals(Arrays.asList(-1), bound);

		// A malformed ID number answers 37 with 姓名或身份证号有误 (name or ID wrong); a well-formed one
		// answers 36.
		assertEquals(37, await(() -> ua.realName(name, "张三", "12345", "pw2", callback)));
		assertEquals("姓名或身份证号有误", data.optString("msg"));
		assertEquals(36, await(() -> ua.realName(name, "张三", "11010119900307123X", "pw2", callback)));

		// An unknown name answers 39; the checked account answers 38 with its name and phone.
		assertEquals(39, await(() -> ua.checkRealName("no" + name, callback)));
		assertEquals(38, await(() -> ua.checkRealName(name, callback)));
		assertEquals("张三", data.optString("name"));
		assertEquals(tel, data.optString("tel"));

		// unbinding needs the signed-in user's token: the game signs in through the SDK, then
		// hands the token back through onLoginRsp
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		UnionSDK.getInstance().init(game, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, null);
		assertEquals(0, await(() -> UnionSDK.getInstance().invokeAction(game, ActionType.LOGIN, null, callback)));
		HashMap<String, Object> rsp = new HashMap<String, Object>();
		rsp.put("uid", "1");
		rsp.put("access_token", token);
		UnionSDK.getInstance().onLoginRsp(rsp, callback);
		assertEquals(22, await(() -> ua.requestSMSCode(tel, UserAction.PARAMS.TYPE_UNBIND, callback)));
		String sms = server.smsCode(tel);
		// Swapping the first character for 0 gets answer 514 with 验证码错误 (wrong code); the sent
		// code gets 513.
		assertEquals(514, await(() -> ua.unBindTel(tel, "0" + sms.substring(1), callback)));
		assertEquals("验证码错误", data.optString("msg"));
		assertEquals(513, await(() -> ua.unBindTel(tel, sms, callback)));
	}
}
