/*
 * Listens to the default accelerometer between resume and pause and calls the OnShakeListener when
 * enough sharp changes come close together. The baseline reading and the jolt count live in this
 * object and are reset at each resume.
 */
package com.torvavo;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * Three changes of acceleration, each summing |dx| + |dy| + |dz| past 15 m/s^2 between
 * consecutive events, within one second (SystemClock.uptimeMillis) make one shake.
 */
public class ShakeListenerNative implements SensorEventListener {

	private static final float SHAKE_THRESHOLD = 15f;
	private static final int SHAKE_COUNT = 3;
	private static final long SHAKE_WINDOW_MS = 1000;

	public interface OnShakeListener {
		public void onShake();
	}

	private Context mContext;
	private SensorManager mSensorMgr;
	private OnShakeListener mShakeListener;
	/**
	 * Holds the result of registerListener, so a failed registration lets the next resume try
	 * again.
	 */
	private boolean mRegistered = false;
	private boolean mHasLast = false;
	private float mLastX, mLastY, mLastZ;
	private int mCount = 0;
	private long mFirstTime;

	public ShakeListenerNative(Context context) {
		mContext = context;
	}

	public void setOnShakeListener(OnShakeListener listener) {
		mShakeListener = listener;
	}

	public void resume() {
		if (mRegistered)
			return;
		mSensorMgr = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
		if (mSensorMgr == null)
			return;
		Sensor accel = mSensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (accel == null)
			return;
		// Forgets the reading and count from before a pause, so the first new event only sets the
		// baseline.
		mHasLast = false;
		mCount = 0;
		mRegistered = mSensorMgr.registerListener(this, accel, SensorManager.SENSOR_DELAY_UI);
	}

	public void pause() {
		if (mSensorMgr != null)
			mSensorMgr.unregisterListener(this);
		mRegistered = false;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		if (!mHasLast) {
			mHasLast = true;
		}
		else if (Math.abs(x - mLastX) + Math.abs(y - mLastY) + Math.abs(z - mLastZ) > SHAKE_THRESHOLD) {
			long now = SystemClock.uptimeMillis();
			// Starts a new window when the first jolt of the current one is over a second old:
			// jolts at 0, 400 and 1300 ms count 1, 2, then 1 again.
			if (mCount == 0 || now - mFirstTime > SHAKE_WINDOW_MS) {
				mCount = 0;
				mFirstTime = now;
			}
			if (++mCount >= SHAKE_COUNT) {
				// Resets after firing, so a fourth jolt starts a new shake.
				mCount = 0;
				if (mShakeListener != null)
					mShakeListener.onShake();
			}
		}
		// Stored on every event, qualifying or not, so each comparison is with the event just
		// before.
		mLastX = x;
		mLastY = y;
		mLastZ = z;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
