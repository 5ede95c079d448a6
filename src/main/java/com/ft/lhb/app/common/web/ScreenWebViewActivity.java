/*
 * Switches a web page activity between portrait and landscape from accelerometer readings, and
 * tells both the subclass and the page about each switch. ScreenSwitch turns raw readings into a
 * 0–359 angle and posts it through its Handler. When the angle and the system auto-rotate setting
 * call for it, ScreenSwitch reports a switch to the listener set up in onCreate, which requests
 * the new orientation. After each switch readings are ignored for 500 ms, and no switch happens
 * until enableRotation or setEnabled(true) is called. The back key and goBack return a landscape
 * screen to portrait before leaving, and sensor listening follows onResume and onPause.
 */
package com.ft.lhb.app.common.web;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.ft.lhb.MyApplication;
import com.ft.lhb.utils.PackageUtils;

import org.json.JSONObject;

public abstract class ScreenWebViewActivity extends WebViewActivity {

	protected ScreenSwitch screenSwitch;

	private void setFullScreen() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	private void exitFullScreen() {
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setAttributes(attrs);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	}

	/**
	 * Turns on sensor-driven and manual switching; until this runs, sensorEnabled is false and
	 * every switch path is skipped.
	 */
	public void enableRotation() {
		screenSwitch.setEnabled(true);
	}
	
	protected abstract void onScreenOrientationChanged(boolean needRotate);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		screenSwitch = new ScreenSwitch(this, new ScreenSwitch.OnScreenChangeListener() {
			@Override
			public void onScreenChanged(final boolean needRotate) {
				if (needRotate) {
					// API 18 and up uses USER_LANDSCAPE, which lets the sensor choose either
					// landscape side when the user allows rotation; older versions get fixed
					// landscape.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
					} else {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				// The subclass hook goes through runOnUiThread, which runs it at once when already
				// on the UI thread and posts it otherwise.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onScreenOrientationChanged(needRotate);
					}
				});
				
			}
		});
	}

	@Override
	protected void onDestroy() {
		if (null != screenSwitch)
			screenSwitch = null;
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		boolean needRotate = PackageUtils.isLandscape(this);
		if(!needRotate){
			exitFullScreen();
		} else {
			setFullScreen();
		}
		onScreenOrientationChanged(needRotate);
		JSONObject modeObject = new JSONObject();
		try {
			modeObject.put("w", PackageUtils.getScreenWidthDp(this));
			// With getScreenWidthDp 640 and getScreenHeightDp 360, the page gets
			// screenStatusChange('true', …) with w 640 and h 315; needRotate is passed as the
			// quoted string 'true' or 'false', not as a boolean.
			modeObject.put("h", PackageUtils.getScreenHeightDp(this)-45);
			webViewLayout.getWebView().callJsFunction("screenStatusChange('"+needRotate+"'," +
                    ""+modeObject.toString()+")");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In landscape the back key first returns the screen to portrait and is consumed, even
		// when checkOrientation does nothing because switching is disabled; only in portrait is
		// the web layout destroyed and the key passed on.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (null != screenSwitch) {
				if (!screenSwitch.isPortrait()) {
					screenSwitch.checkOrientation();
					return true;
				}
			}
			if(webViewLayout!=null){
				webViewLayout.destroy();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void goBack() {
		// Same rule as the back key, without destroying the web layout.
		if (null != screenSwitch) {
			if (!screenSwitch.isPortrait()) {
				screenSwitch.checkOrientation();
			} else {
				super.goBack();
			}
		} else {
			super.goBack();
		}
	}
	
	@Override
	protected void onPause() {
		// Sensor listening stops before the activity pauses and restarts on resume; start also
		// fetches the ContentResolver that the Handler reads.
		if (null != webViewLayout && null != screenSwitch) {
			screenSwitch.stop();
		}
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		if (null != webViewLayout && null != screenSwitch) {
			screenSwitch.start();
		}
		super.onResume();
	}

	/**
	 * 横竖屏切换类
	 */
	public static final class ScreenSwitch {

		interface OnScreenChangeListener {
			void onScreenChanged(boolean needRotate);
		}

		private OnScreenChangeListener screenChangeListener;

		private ContentResolver contentResolver;

		/**
		 * The screen state as ScreenSwitch last set it, starting in portrait; only onChange
		 * changes it.
		 */
		private boolean portrait = true;

		private SensorManager sensorManager;
		private Sensor accelerometer;
		/**
		 * Only one listener is registered at a time; registerSensorListener unregisters this one
		 * before registering the next.
		 */
		private SensorEventListener currentListener;

		/** 手动切换后，设备方向与当前屏幕方向一致时恢复方向监听 */
		private SensorEventListener switchListener = new SensorEventListener() {

			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			}

			@Override
			public void onSensorChanged(SensorEvent event) {
				int orientation = getOrientationAngle(event);
				boolean needPortrait = orientation > 315 && orientation < 360 || orientation > 0
						&& orientation < 45;
				boolean needLandscape = orientation > 225 && orientation < 315;
				// After a manual switch, the normal listener comes back only once the device angle
				// agrees with the screen: 226–314 while landscape, or 1–44 and 316–359 while
				// portrait; a flat device gives -1 and matches neither.
				if (needLandscape && !portrait || needPortrait && portrait) {
					registerSensorListener(orientationListener);
				}
			}
		};

		/** 横竖屏变换 */
		private SensorEventListener orientationListener = new SensorEventListener() {

			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			}

			@Override
			public void onSensorChanged(SensorEvent event) {
				int orientation = getOrientationAngle(event);
				// The angle, -1 included, travels as the message's what code, so the decision runs
				// on the Handler's thread.
				handler.sendEmptyMessage(orientation);
			}
		};
		
		/**
		 * Returns -1 when the x–y part is small against z, which happens when the device lies near
		 * flat; otherwise it turns atan2 into degrees and shifts it. For example, values[1] = 9.8
		 * with the others 0 gives atan2(9.8, 0) = 90°, so 90 - 90 = 0; values[0] = 9.8 gives 180°,
		 * so -90, normalized to 270.
		 */
		private static int getOrientationAngle(SensorEvent event) {
			float x = -event.values[0];
			float y = -event.values[1];
			float z = -event.values[2];
			float magnitude = x * x + y * y;
			int ret = -1;
			// Don't trust the angle if the magnitude is small compared to the z
			// value
			if (magnitude * 4 >= z * z) {
				float oneEightyOverPi = 57.29577957855f;
				float angle = (float)Math.atan2(-y, x) * oneEightyOverPi;
				int orientation = 90 - Math.round(angle);
				// normalize to 0 - 359 range
				while (orientation >= 360) {
					orientation -= 360;
				}
				while (orientation < 0) {
					orientation += 360;
				}
				ret = orientation;
			}
			return ret;
		}

		private final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int orientation = msg.what;

				// Angles 71–129 or 261–299 switch to landscape, but only from portrait, outside
				// the 500 ms pause, and with the system auto-rotate setting at 1. Angles 351–359
				// or 1–19 return to portrait without checking that setting; -1 and 0 match neither
				// branch.
				if (orientation > 70 && orientation < 130 || orientation > 260
						&& orientation < 300) {// 竖屏
					// A missing setting reads as 0, which blocks the switch to landscape.
					int autoRotate = Settings.System.getInt(contentResolver,
							Settings.System.ACCELEROMETER_ROTATION, 0);
					if (portrait && sensorEnabled && autoRotate == 1) {
						onChange(true);
					}
				} else if ((orientation > 350 && orientation < 360 || orientation > 0
						&& orientation < 20) && !portrait && sensorEnabled) {// 横屏
					onChange(false);
				}

			}
		};

		/**
		 * Ends the pause that onChange starts.
		 */
		private final Runnable enableRunnable = new Runnable() {

			@Override
			public void run() {
				sensorEnabled = true;
			}
		};

		private void onChange(boolean landscape) {
			if (landscape) {
				if (null != screenChangeListener) {
					screenChangeListener.onScreenChanged(true);
				}
				portrait = false;
			} else {
				if (null != screenChangeListener) {
					screenChangeListener.onScreenChanged(false);
				}
				portrait = true;
			}
			// Readings are ignored for 500 ms after every switch, so one tilt cannot trigger
			// several switches in a row.
			sensorEnabled = false;
			handler.postDelayed(enableRunnable, 500);
		}

		/**
		 * Starts false; set by setEnabled, cleared by onChange and turned back on by
		 * enableRunnable.
		 */
		private boolean sensorEnabled;

		ScreenSwitch(Context context, OnScreenChangeListener screenChangeListener) {
			this.screenChangeListener = screenChangeListener;
			this.sensorManager = (SensorManager) context
					.getSystemService(Context.SENSOR_SERVICE);
			this.accelerometer = sensorManager
					.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}

		private void registerSensorListener(SensorEventListener sensorListener) {
			if (null != this.currentListener) {
				sensorManager.unregisterListener(this.currentListener);
			}
			this.currentListener = sensorListener;
			sensorManager.registerListener(this.currentListener, accelerometer,
					SensorManager.SENSOR_DELAY_UI);
		}

		void start() {
			// contentResolver is taken from the application here, so the Handler's settings lookup
			// depends on start having run.
			this.contentResolver = MyApplication.getInstance()
					.getContentResolver();
			registerSensorListener(orientationListener);
		}

		public void setEnabled(boolean enabled) {
			// Removing the pending enableRunnable keeps a delayed re-enable from overriding the
			// value set here.
			handler.removeCallbacks(enableRunnable);
			this.sensorEnabled = enabled;
		}

		boolean isPortrait() {
			return portrait;
		}

		void stop() {
			if (null != this.currentListener) {
				sensorManager.unregisterListener(currentListener);
			}
			// Passing null clears every pending angle message and any pending enableRunnable; if a
			// re-enable is cancelled, sensorEnabled stays false until setEnabled(true).
			handler.removeCallbacksAndMessages(null);
		}

		/**
		 * A manual switch flips the current orientation through onChange and swaps in
		 * switchListener, so the sensor does not undo the switch at once; nothing happens while
		 * switching is disabled.
		 */
		public void checkOrientation() {
			if (sensorEnabled) {
				registerSensorListener(switchListener);
				if (portrait) {
					onChange(true);
				} else {
					onChange(false);
				}
			}
		}
	}

}
