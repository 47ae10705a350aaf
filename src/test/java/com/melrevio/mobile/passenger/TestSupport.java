package com.melrevio.mobile.passenger;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.nineoldandroids.animation.ValueAnimator;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

import standin.StandInServer;

/** Shared by the tests: the stand-in server, the driver's side of it, and waiting for answers. */
public final class TestSupport {
	private TestSupport() {
	}

	/** Starts the stand-in server and grants the location permissions that a user would. */
	public static void setUp() throws IOException {
		StandInServer.start(StandInServer.PORT);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		// nineoldandroids keeps its animation handler per thread: drop the one of an earlier test's looper
		ValueAnimator.clearAllAnimations();
		try {
			Field handler = ValueAnimator.class.getDeclaredField("sAnimationHandler");
			handler.setAccessible(true);
			((ThreadLocal<?>) handler.get(null)).remove();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main looper until the condition holds, at most ten seconds (plus extraMs). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		waitFor(condition, 0);
	}

	public static void waitFor(Callable<Boolean> condition, long extraMs) throws Exception {
		long end = System.currentTimeMillis() + 10000 + extraMs;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		assertTrue("condition not met in time", condition.call());
	}

	/** Moves the main looper's clock on in small steps, as frames would. */
	public static void advance(Duration duration) {
		for (long ms = 0; ms < duration.toMillis(); ms += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	/** A request to the stand-in, as the driver's side makes it; returns its answer. */
	public static String standIn(String path, String form) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + StandInServer.PORT + path)
				.openConnection();
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(form.getBytes(StandardCharsets.UTF_8));
		out.close();
		InputStream in = c.getInputStream();
		Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
		String answer = s.hasNext() ? s.next() : "";
		in.close();
		return answer;
	}
}
