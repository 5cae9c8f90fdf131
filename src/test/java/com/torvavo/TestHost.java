/*
 * Gives the tests a Robolectric host that behaves like a device. install() registers media for the
 * raw sounds, adds an accelerometer and pauses frame callbacks, and it has to run before any
 * activity is built. start() then creates an activity, shows it and gives it focus. idle() moves
 * the main looper's clock forward in 100 ms steps so posted delays fire in order. profile()
 * returns the "Profile" preferences, which tests write before a launch and read back afterwards.
 */
package com.torvavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.torvavo.main.MainCover;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

/** The host's part of the app's world under Robolectric: media, the accelerometer, a saved profile. */
public final class TestHost {

	private TestHost() {
	}

	public static Application context() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Registers the raw sounds (an hour long, so the looping music never wraps within a test),
	 * so MediaPlayer.create finds them as on a device, and an accelerometer; frames wait for the
	 * clock, so the cover's endless pulse does not spin.
	 */
	public static void install() {
		ShadowChoreographer.setPaused(true);
		// Each URI is built from the package and the resource id so it matches what
		// MediaPlayer.create looks up; the second MediaInfo argument is a zero preparation delay,
		// so the players prepare at once.
		for (int raw : new int[] { R.raw.intro, R.raw.game, R.raw.ending })
			ShadowMediaPlayer.addMediaInfo(
					DataSource.toDataSource("android.resource://com.torvavo/" + raw),
					new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
		SensorManager sm = (SensorManager) context().getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager ssm = shadowOf(sm);
		// The sensor is added only when none is present, so calling install twice does not
		// register a second accelerometer.
		if (sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null)
			ssm.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
	}

	public static SharedPreferences profile() {
		return context().getSharedPreferences("Profile", Context.MODE_PRIVATE);
	}

	/** Starts an activity as the host does: created, shown and given the window's focus. */
	public static <T extends Activity> T start(Class<T> activity, Intent intent) {
		// setup() runs the activity through create, start and resume and makes it visible. The 100
		// ms idle lets work posted during those steps run before focus arrives, because work
		// started on focus expects the layout to be done.
		ActivityController<T> controller = Robolectric.buildActivity(activity, intent).setup();
		idle(100);
		return controller.windowFocusChanged(true).get();
	}

	/** Asserts that the activity finished into the cover, and answers the intent it sent. */
	public static Intent atCover(Activity a) {
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(MainCover.class.getName(), started.getComponent().getClassName());
		assertTrue(a.isFinishing());
		return started;
	}

	/** Starts the game screen in a mode, with the intent MainCover's startGame sends. */
	public static TorvaVo startGame(int mode) {
		return start(TorvaVo.class, new Intent(context(), TorvaVo.class).putExtra("MODE", mode));
	}

	/**
	 * Lets the app's clock run, a tenth of a second at a time: one long idle skips the ticks of a
	 * countdown, and delays that the app chains after a pending layout count from its end.
	 */
	public static void idle(long millis) {
		// A request of 250 ms idles 100, 100 and then 50 ms, while a request of 0 idles nothing.
		// Each step lets callbacks that are due run before the next one is scheduled.
		for (long t = 0; t < millis; t += 100)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, millis - t)));
	}
}
