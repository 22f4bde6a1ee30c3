package com.soldevan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * The host's part of a run, which a device and the servers do for the product: the stand-in server
 * with {@code standin.server} pointing at it, a signing certificate for the app's package, and the
 * main looper idled until the callbacks that HTTP answers post have run.
 */
public final class TestHost {

	private static StandInServer server;

	private TestHost() {
	}

	/** Starts the stand-in server once for the run, points the HTTP client at it, signs the package. */
	public static StandInServer start() {
		try {
			// Started once for the whole run; later tests reuse it and its address.
			if (server == null) {
				server = new StandInServer();
				System.setProperty("standin.server", server.start());
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		Application app = RuntimeEnvironment.getApplication();
		// This edits the package info that the package manager hands out to the app.
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		// Signed again on every call, since each test gets a fresh application.
		info.signatures = new Signature[] { new Signature("30820122300d06092a864886f70d01010105000382010f00") };
		return server;
	}

	/**
	 * A fresh SDK for a test: Robolectric keeps app statics between the tests of one run, so the
	 * marks that make init, login and the float widget run only once are cleared; the next init
	 * sets the rest again.
	 */
	public static void freshSdk() {
		set("com.soldevan.sdk.union.UnionSDK", "initContext", null);
		set("com.soldevan.sdk.union.UnionSDK", "loginContext", null);
		set("com.soldevan.sdk.union.UnionSDK", "saCallBack", null);
		set("com.soldevan.sdk.union.UnionSDK", "isLoginView", false);
		set("com.soldevan.sdk.union.UnionSDK", "isBackground", false);
		set("com.soldevan.sdk.union.UnionSDK", "isFloatWidgetShowed", false);
		set("com.soldevan.sdk.union.SDKManager", "context", null);
		set("com.soldevan.sdk.union.SDKManager", "deviceInfo", null);
		set("com.soldevan.sdk.union.SDKManager", "h5_url", null);
	}

	/** Sets a static field of a class, whatever its access. */
	public static void set(String className, String field, Object value) {
		try {
			Field f = Class.forName(className).getDeclaredField(field);
			f.setAccessible(true);
			f.set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Makes the call with the HTTP client sent to another server, idles until the condition holds, then sends it back. */
	public static void idleUntilAt(String elsewhere, Runnable call, BooleanSupplier condition) {
		// Restored in finally, so a failed wait does not leave later tests talking to the other
		// server.
		String standin = System.getProperty("standin.server");
		System.setProperty("standin.server", elsewhere);
		try {
			call.run();
			idleUntil(condition);
		} finally {
			System.setProperty("standin.server", standin);
		}
	}

	/** Idles the main looper, its clock moving on, until the condition holds; fails after ten real seconds. */
	public static void idleUntil(BooleanSupplier condition) {
		// Ten seconds of real time, not looper time, because the HTTP answers come on other
		// threads.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the host");
			}
			// idleFor moves the looper's clock on too, so delayed posts also come due.
			idle(100);
			try {
				// A short sleep gives the HTTP threads real time to answer.
				Thread.sleep(5);
			} catch (InterruptedException e) {
				// Keeps the interrupt flag for the caller; the wait goes on until the condition
				// holds or time runs out.
				Thread.currentThread().interrupt();
			}
		}
	}

	/** Lets answers that would come, come: about half a second of real time. */
	public static void settle() {
		for (int i = 0; i < 20; i++) {
			idle(100);
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/** Runs what the main looper has due within the next milliseconds of its clock. */
	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
