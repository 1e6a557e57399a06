/*
 * Detects a shake from a stream of three-axis sensor readings and calls the registered
 * OnShakeListener. A shake is three strong readings, each within 200 ms of the last counted one
 * and all within 400 ms of the first. The callback fires at most once every two seconds, and the
 * listener must be set before readings arrive.
 */
package com.solnovik.confpal.c;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public class ShakeEventListener implements SensorEventListener {

	public static final String LOG_PREFIX_CONFPAL = "ShakeEventListener";
	
	private static final int MIN_FORCE = 15;

	private static final int MIN_DIRECTION_CHANGE = 3;

	private static final int MAX_PAUSE_BETHWEEN_DIRECTION_CHANGE = 200;

	private static final int MAX_TOTAL_DURATION_OF_SHAKE = 400;

	private static final int INTERVAL_OF_SHAKES = 2 * 1000;

	private long lastCallingShakeTime = 0;
	
	private long mFirstDirectionChangeTime = 0;
	private long mLastDirectionChangeTime;
	private int mDirectionChangeCount = 0;

	private float lastX = 0;
	private float lastY = 0;
	private float lastZ = 0;

	public interface OnShakeListener {
		public void onShake();
	}

	private OnShakeListener mShakeListener;

	public void setOnShakeListener(OnShakeListener listener) {
		this.mShakeListener = listener;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// ignore
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];

		// The sum of the axes is compared with the readings saved at the last counted change,
		// which are zero after a reset. For example, readings 10, 4 and 3 give 17, which is above
		// the threshold of 15.
		float totalMovement = Math.abs(x + y + z - lastX - lastY - lastZ);

		if (totalMovement > MIN_FORCE) {

			long now = System.currentTimeMillis();

			// The first strong reading of a sequence sets both timestamps to now, so the gap below
			// is 0 ms and that reading is counted.
			if (mFirstDirectionChangeTime == 0) {
				mFirstDirectionChangeTime = now;
				mLastDirectionChangeTime = now;
			}

			long lastChangeWasAgo = now - mLastDirectionChangeTime;
			// Readings at 0, 150 and 300 ms reach three counts at 300 ms, under 400 ms, so the
			// callback fires. A gap of 200 ms or more resets the sequence and drops that reading.
			if (lastChangeWasAgo < MAX_PAUSE_BETHWEEN_DIRECTION_CHANGE) {
				mLastDirectionChangeTime = now;
				mDirectionChangeCount++;

				lastX = x;
				lastY = y;
				lastZ = z;

				if (mDirectionChangeCount >= MIN_DIRECTION_CHANGE
						&& (now - mFirstDirectionChangeTime < MAX_TOTAL_DURATION_OF_SHAKE)
						&& (now - lastCallingShakeTime > INTERVAL_OF_SHAKES)) {
					lastCallingShakeTime = now;
					resetShakeParameters();
					mShakeListener.onShake();
				}
			} else {
				resetShakeParameters();
			}
		}
	}

	private void resetShakeParameters() {
		mFirstDirectionChangeTime = 0;
		mDirectionChangeCount = 0;
		mLastDirectionChangeTime = 0;
		lastX = 0;
		lastY = 0;
		lastZ = 0;
	}
}
