package com.taltaro.paymastervirtual.actividades.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.taltaro.paymastervirtual.actividades.main.ActivityMain;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import updates.SplashSuccessListener;

@RunWith(RobolectricTestRunner.class)
public class ActivitySplashTest {

	/**
	 * Under Robolectric the real AppUpdateManager cannot reach a Play Store: after the first idle
	 * its task fails (InstallException -9), and the splash goes on after its 2 s delay.
	 */
	@Test
	public void withoutAnUpdateFlowTheSplashGoesOnToTheMainScreen() {
		ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
		// At 1900 ms the 2 s delay has not passed, so nothing has started yet.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertNull(shadowOf(splash).getNextStartedActivity());
		// Another 200 ms brings the total to 2100 ms, past the delay, so the main screen is
		// launched.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	/** An available update starts the store's flow as request 955; refusing it closes the splash. */
	@Test
	public void aRefusedUpdateClosesTheSplash() {
		ActivityController<ActivitySplash> controller = Robolectric.buildActivity(ActivitySplash.class).setup();
		ActivitySplash splash = controller.get();
		// A separate fake store is handed straight to the listener; the splash's own manager is
		// not involved.
		FakeAppUpdateManager store = new FakeAppUpdateManager(splash);
		// setup() idles the main looper: the real manager's failure has already scheduled the launch.
		assertTrue(splash.handler.hasCallbacks(splash.launchMainRunnable));
		// Cleared so that later hasCallbacks checks see only what the listener schedules.
		splash.handler.removeCallbacks(splash.launchMainRunnable);

		// No update: the launch is scheduled.
		new SplashSuccessListener(splash, store).onSuccess(store.getAppUpdateInfo().getResult());
		assertTrue(splash.handler.hasCallbacks(splash.launchMainRunnable));
		splash.handler.removeCallbacks(splash.launchMainRunnable);

		// Makes version code 2 available, so the next success result triggers the immediate flow.
		store.setUpdateAvailable(2);
		new SplashSuccessListener(splash, store).onSuccess(store.getAppUpdateInfo().getResult());
		assertTrue(store.isImmediateFlowVisible());
		// While the update flow is showing, the launch must stay unscheduled.
		assertFalse(splash.handler.hasCallbacks(splash.launchMainRunnable));

		// A result of OK for request 955 does not close the splash.
		splash.onActivityResult(955, Activity.RESULT_OK, null);
		assertFalse(splash.isFinishing());
		store.userRejectsUpdate();
		splash.onActivityResult(955, Activity.RESULT_CANCELED, null);
		assertTrue(splash.isFinishing());
		controller.pause().stop().destroy();
		// Idling past the 2 s delay after destroy shows that no launch is still pending.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(shadowOf(splash).getNextStartedActivity());
	}
}
