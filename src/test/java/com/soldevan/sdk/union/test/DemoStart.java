/*
 * Boots the test host with a fresh SDK and builds the demo activity through its whole lifecycle.
 * It then runs two seconds of looper time, prints the text of each button it finds and expects
 * exactly three.
 */
package com.soldevan.sdk.union.test;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.soldevan.TestHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Starts the demo app in its host: `mvn -B test -Dtest=DemoStart`. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class DemoStart {

	@Test
	public void start() {
		TestHost.start();
		TestHost.freshSdk();
		TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
		TestHost.idle(2000);
		// Only direct children of the content view's first child are scanned, so a button nested
		// deeper in the layout would not be counted.
		ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		List<String> buttons = new ArrayList<String>();
		for (int i = 0; i < root.getChildCount(); i++) {
			View child = root.getChildAt(i);
			if (child instanceof Button) {
				buttons.add(((Button) child).getText().toString());
			}
		}
		System.out.println("Demo buttons: " + buttons);
		assertEquals(3, buttons.size());
	}
}
