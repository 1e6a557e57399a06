/*
 * Feeds the shake listener accelerometer events at set intervals and counts its callbacks. The
 * cases check that three quick alternating moves make one shake, that 200 ms gaps keep the moves
 * from adding up, and that further moves shortly after a shake add none.
 */
package com.solnovik.confpal.c;

import static org.junit.Assert.assertEquals;

import android.hardware.Sensor;
import android.os.SystemClock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorBuilder;
import org.robolectric.shadows.SensorEventBuilder;

/** The listener's class is instrumented so that Robolectric's clock drives its System.currentTimeMillis. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.solnovik.confpal.c.ShakeEventListener")
public class ShakeEventListenerTest {

	private final ShakeEventListener listener = new ShakeEventListener();
	private final Sensor accelerometer = SensorBuilder.newBuilder().setType(Sensor.TYPE_ACCELEROMETER).build();
	private int shakes = 0;

	@Before
	public void setUp() {
		listener.setOnShakeListener(() -> shakes++);
		// Every test starts at 10,000 ms, so move(3, 100) sends events at 10,100, 10,200 and
		// 10,300.
		SystemClock.setCurrentTimeMillis(10_000);
	}

	/** Moves the phone by a sum of axes that alternates, each pause ms after the last. */
	private void move(int times, long pause) {
		for (int i = 0; i < times; i++) {
			// Advances the clock by pause from its current value, so the gap between events equals
			// pause.
			SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + pause);
			float value = i % 2 == 0 ? 10 : -10;
			listener.onSensorChanged(SensorEventBuilder.newBuilder(accelerometer, new float[] {value, value, 0}).build());
		}
	}

	@Test
	public void threeQuickLargeMovesShakeOnce() {
		move(3, 100);
		assertEquals(1, shakes);
		move(1, 100);
		assertEquals(1, shakes);
	}

	@Test
	public void aPauseOf200msDropsTheMoves() {
		move(2, 100);
		move(2, 200);
		assertEquals(0, shakes);
		move(2, 100);
		assertEquals(1, shakes);
	}

	@Test
	public void aSecondShakeWithinTwoSecondsIsIgnored() {
		move(3, 100);
		// All six moves span 600 ms, well inside two seconds of the first shake.
		move(3, 100);
		assertEquals(1, shakes);
	}
}
