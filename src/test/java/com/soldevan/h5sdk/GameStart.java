/*
 * Boots the host and a fresh SDK, creates GameWebViewActivity, and steps Robolectric until its
 * static gameView has loaded a URL. It then prints that URL and the class registered as the
 * JavaScript bridge. Finally it checks that the URL is the standin.server address plus
 * /game/index.html.
 */
package com.soldevan.h5sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.text.TextUtils;

import com.soldevan.TestHost;
import com.soldevan.h5sdk.ui.GameWebViewActivity;
import com.soldevan.h5sdk.ui.JavaInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the H5 game shell in its host: `mvn -B test -Dtest=GameStart`. */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

	@Test
	public void start() {
		TestHost.start();
		TestHost.freshSdk();
		Robolectric.buildActivity(GameWebViewActivity.class).setup();
		// The wait ends only once the static gameView exists and has a non-empty last URL, so the
		// reads below never see a null view.
		TestHost.idleUntil(() -> GameWebViewActivity.gameView != null
				&& !TextUtils.isEmpty(shadowOf(GameWebViewActivity.gameView).getLastLoadedUrl()));
		String url = shadowOf(GameWebViewActivity.gameView).getLastLoadedUrl();
		// If nothing is registered under this name, the getClass call below throws a
		// NullPointerException.
		Object bridge = shadowOf(GameWebViewActivity.gameView).getJavascriptInterface(JavaInterface.INTERFACE_NAME);
		System.out.println("Game URL in the WebView: " + url);
		System.out.println("JS bridge: " + JavaInterface.INTERFACE_NAME + " -> " + bridge.getClass().getName());
		assertEquals(System.getProperty("standin.server") + "/game/index.html", url);
	}
}
