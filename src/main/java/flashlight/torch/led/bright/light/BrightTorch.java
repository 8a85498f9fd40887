/*
 * Runs a flashlight screen that drives the camera LED as a steady torch or a strobe and also shows
 * a compass, a battery warning, ads and a rating prompt. onCreate checks the camera and
 * fine-location permissions and calls initAPP only once both are granted; otherwise it asks for
 * them and onRequestPermissionsResult calls initAPP or finishes. initAPP inflates one of two
 * layouts, reloads the preferences, opens the camera and wires the toggle switch and the strobe
 * wheel; onResume calls it again and, 500 ms later, registers the battery, location and
 * orientation listeners and the wake lock, which onPause removes. The strobe alternates
 * startStrobe and mRunnable on mHander, with STROBE_ACTIVE and STROBE_DELAY as shared state. The
 * public static flags outlive each instance and are read and reset here.
 */
package flashlight.torch.led.bright.light;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import it.sephiroth.android.wheel.view.Wheel;
import it.sephiroth.android.wheel.view.Wheel.OnScrollListener;

import java.io.IOException;
import java.util.List;

public class BrightTorch extends Activity implements
		MySwitch.OnChangeAttemptListener,
		CompoundButton.OnCheckedChangeListener,
		ActivityCompat.OnRequestPermissionsResultCallback {

	public static final boolean DEBUG = false;
	/**
	 * Filled from the default SharedPreferences each time initAPP runs; being static, they keep
	 * their last values across instances of this activity.
	 */
	public static boolean PREF_DEFAULT_STATE,
			PREF_EXIT_WITHOUT_CONFIRMATION, PREF_SOUND_ENABLED,
			PREF_STOP_ON_MINIMIZE, PREF_UI_BLINK_ANIMATION, PREF_DEFAULT_THEME,
			PREF_VIBRATION_ON;

	// CAMERA
	private Camera camera;
	/**
	 * True only after turnOnFlash has lit the LED and until turnOffFlash clears it, so repeated on
	 * or off calls do nothing.
	 */
	private boolean isFlashOn;
	/**
	 * Set in initAPP from the FEATURE_CAMERA_FLASH system feature.
	 */
	private boolean hasFlash;
	/**
	 * Cached camera parameters; null while the camera could not be opened, and re-read before each
	 * flash mode change.
	 */
	Parameters params;
	/**
	 * Request code for asking both permissions at once; the results arrive with camera at index 0
	 * and location at index 1, matching the array order in onCreate.
	 */
	private static final int MY_PERMISSIONS_REQUEST = 936;
	private static final int MY_PERMISSIONS_REQUEST_CAMERA = 419;
	private static final int MY_PERMISSIONS_REQUEST_LOCATION = 708;
	/**
	 * Set by the first back press and cleared by a runnable 2000 ms later, so only a second press
	 * inside that window reaches apprater.
	 */
	boolean doubleBackToExitPressedOnce = false;
	String APP_TITLE;
	String APP_PNAME = "";
	/**
	 * With 0 days and 1 launch, apprater's thresholds pass on its first run: the count becomes 1
	 * and the first-launch time plus 0 ms is not after now.
	 */
	int DAYS_UNTIL_PROMPT = 0;
	int LAUNCHES_UNTIL_PROMPT = 1;

	ImageView btn_settings;
	// END CAMERA

	// UI
	MySwitch MS_torch_toggle;
	/**
	 * Looked up in initAPP; lnr_torch_glass and lnr_troch_light are only looked up for the
	 * non-default theme and keep their earlier values otherwise.
	 */
	TextView txt_strobe_frequency;
	LinearLayout lnrmain, lnr_troch_light, lnr_torch_glass;
	RelativeLayout rel_comapsss;
	// END UI

	boolean mActive = false;
	boolean mSwap = true;
	/**
	 * Main-thread handler that carries the strobe chain: the posted turnOnFlash, mRunnable and the
	 * delayed startStrobe calls.
	 */
	private Handler mHander = new Handler();
	// Holds the delayed registration that onResume posts, so that onPause can cancel it.
	private Handler mResumeHandler = new Handler();
	private Handler mHandler;
	private Runnable displayAd;

	/**
	 * STROBE_DELAY is the length in ms of each on and each off phase; 0 means a steady light.
	 * STROBE_ACTIVE keeps the strobe chain rescheduling itself.
	 */
	public boolean STROBE_ACTIVE = false;
	public int STROBE_DELAY = 0;

	// PERMISION VARS
	private boolean ACCESS_GRANDED_CAMERA = false;
	private boolean ACCESS_GRANDED_LOCATION = false;
	// END PERMISION

	public static boolean OPEN_VIA_WIDGET = false;

	// NOTIFICATION
	NotificationManager notificationManager;
	// END NOTIFICATION

	public static boolean STATE_TORCH_ON = false;
	/**
	 * When true, initAPP resets the strobe to a steady light and clears the flag.
	 */
	public static boolean THEME_CHANGED = false;

	// COMPASS VAR

	private CompassView compass;

	/**
	 * Forwards each fix to updateLocation and prints any exception so the callback never throws.
	 */
	private final LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			try {
				updateLocation(location);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};
	/**
	 * Location updates arrive at most every MIN_TIME ms (10 s) and after a move of MIN_DISTANCE
	 * metres (1000 m), from the GPS provider only.
	 */
	private Geocoder geocoder;
	private static final float MIN_DISTANCE = 1000;
	private static final long MIN_TIME = 10000;
	private static final String PROVIDER = LocationManager.GPS_PROVIDER;
	private LocationManager locationManager;

	/**
	 * Forwards orientation readings to updateSensorEvent; accuracy changes are ignored.
	 */
	private SensorEventListener sensorListener = new SensorEventListener() {
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			updateSensorEvent(event);
		}
	};
	private Sensor sensor;
	private SensorManager sensorManager;
	/**
	 * Compared with the square of the change in degrees, so the compass moves only after a turn of
	 * at least about 3.16 degrees: 90 to 92 gives 4 and is ignored, 90 to 94 gives 16 and updates.
	 */
	private static final int TRESHHOLD = 10;
	/**
	 * Starts at -1, so a first reading of 0 differs by 1, squares to 1, stays under the threshold
	 * and is ignored.
	 */
	private float lastDegrees = -1;

	// END COMPASS

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Each flag reflects the grant at creation time; onRequestPermissionsResult can later set
        // it to true.
        if (  ContextCompat
                .checkSelfPermission(this,
                        "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED) {
            ACCESS_GRANDED_CAMERA = true;
        } else {
            ACCESS_GRANDED_CAMERA = false;
        }

        if (ContextCompat
                .checkSelfPermission(this,
                        "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
            ACCESS_GRANDED_LOCATION = true;
        } else {
            ACCESS_GRANDED_LOCATION = false;
        }

        // Only with both grants does initAPP run here; each other branch shows the explanation
        // dialog first, and initAPP then runs from onRequestPermissionsResult.
        if (ACCESS_GRANDED_LOCATION && ACCESS_GRANDED_CAMERA) {
            initAPP();
        } else if (ACCESS_GRANDED_LOCATION && !ACCESS_GRANDED_CAMERA) {
            RequestappPermissions(new String[]{"android.permission.CAMERA"},
                    MY_PERMISSIONS_REQUEST_CAMERA);
        } else if (!ACCESS_GRANDED_LOCATION && ACCESS_GRANDED_CAMERA) {
            RequestappPermissions(new String[]{"android.permission.ACCESS_FINE_LOCATION"},
                    MY_PERMISSIONS_REQUEST_LOCATION);

        } else {
            RequestappPermissions(new String[]{"android.permission.CAMERA",
                            "android.permission.ACCESS_FINE_LOCATION"},
                    MY_PERMISSIONS_REQUEST);

        }

		// Prepare the Interstitial Ad Before Hand
		mInterstitialAd = new InterstitialAd(this);
		// Insert the Ad Unit ID

		mInterstitialAd.setAdUnitId(getString(R.string.xyz));
		// The interstitial starts loading at creation; the listener below shows it as soon as it
		// has loaded.
		requestNewInterstitial();

		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				showInterstitial();
			}
		});
	}

	// TORCH STATUS ; THEME UI
	@SuppressLint("NewApi")
	protected void UI_TorchOFF() {
		// For the default theme the view_light background switches to its off image; for the other
		// theme the glass shows its dark image and the LED layout is hidden. Exceptions, such as
		// views that initAPP has not looked up yet, are printed and ignored.
		try {
			if (!PREF_DEFAULT_THEME) {
				// setBackground needs API 16; older devices use the deprecated
				// setBackgroundDrawable with the same drawable.
				if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
					lnr_torch_glass
							.setBackground(getResources().getDrawable(
									R.drawable.light_glass_dark));
				else
					lnr_torch_glass
							.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.light_glass_dark));
				lnr_troch_light.setVisibility(LinearLayout.GONE);
			} else {
				View blink_light_red = findViewById(R.id.view_light);
				if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
					blink_light_red.setBackground(getResources().getDrawable(
							R.drawable.thm_2_bg_lightoff));
				else
					blink_light_red.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.thm_2_bg_lightoff));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// TORCH STATUS ; THEME UI
	@SuppressLint("NewApi")
	protected void UI_TorchON() {
		// Mirror of UI_TorchOFF: lights view_light for the default theme, or brightens the glass
		// and shows the LED layout for the other theme.
		try {
			if (PREF_DEFAULT_THEME) {
				View blink_light_red = findViewById(R.id.view_light);
				if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
					blink_light_red.setBackground(getResources().getDrawable(
							R.drawable.thm_2_bg_lightredyellow));
				else
					blink_light_red.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.thm_2_bg_lightredyellow));
			} else {
				if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
					lnr_torch_glass.setBackground(getResources().getDrawable(
							R.drawable.light_glass_brigt));
				else
					lnr_torch_glass
							.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.light_glass_brigt));
				lnr_troch_light.setVisibility(LinearLayout.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onChangeAttempted(boolean isChecked) {
	}

	TextView yes;
	TextView no;

	/**
	 * Enables yes and disables no when checked, and the reverse when unchecked.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			yes.setEnabled(true);
			no.setEnabled(false);
		} else {
			yes.setEnabled(false);
			no.setEnabled(true);
		}
	}

	@Override
	protected void onResume() {
		try {
			super.onResume();
			// Resumes the banner created by loadad, if any.
			if (adView != null)
				adView.resume();
			// initAPP rebuilds the layout and listeners on every resume, so the view references
			// used below belong to the new layout.
			if (ACCESS_GRANDED_CAMERA && ACCESS_GRANDED_LOCATION) {
				initAPP();
				// Waits 500 ms because initAPP creates locationManager, sensorManager and wakeLock
				// in its own runnable delayed by 500 ms; that runnable is posted first on the same
				// looper, so it runs before this one. Without those objects the registration would
				// throw and the catch would hide the compass.
				mResumeHandler.postDelayed(new Runnable() {
					public void run() {
						try {
							registerReceiver(batteryInfoReceiver,
									new IntentFilter(
											Intent.ACTION_BATTERY_CHANGED));
							locationManager.requestLocationUpdates(PROVIDER,
									MIN_TIME, MIN_DISTANCE, locationListener);
							sensorManager.registerListener(sensorListener,
									sensor, SensorManager.SENSOR_DELAY_NORMAL);
							wakeLock.acquire();
							// A torch left on stays on; otherwise the switch takes the default
							// state preference, which initAPP forces to true when the screen was
							// opened from the widget.
							if (STATE_TORCH_ON) {
								MS_torch_toggle.setChecked(STATE_TORCH_ON);
							} else {
								MS_torch_toggle
										.setChecked(PREF_DEFAULT_STATE);
							}
							// Cleared once the toggle has been set, so later resumes use the
							// stored preference again.
							OPEN_VIA_WIDGET = false;
						} catch (Exception e) {
							// On any failure in the delayed setup, the compass panel is hidden.
							rel_comapsss.setVisibility(RelativeLayout.GONE);
							e.printStackTrace();
						}
					}
				}, 500);
			}
		} catch (Exception e) {
			rel_comapsss.setVisibility(RelativeLayout.GONE);
			e.printStackTrace();
		}

	}

	@SuppressLint("Override")
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		// Each case records the new grant and runs initAPP only when both permissions are now
		// held; any denial finishes the activity. For example, granting location but denying
		// camera in the combined request finishes.
		switch (requestCode) {

		case MY_PERMISSIONS_REQUEST_CAMERA: {
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				ACCESS_GRANDED_CAMERA = true;
			}
			 if (ACCESS_GRANDED_CAMERA && ACCESS_GRANDED_LOCATION) {
	                initAPP();
	            } else {
	                finish();
	            }
			return;
		}

		case MY_PERMISSIONS_REQUEST_LOCATION: {
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				ACCESS_GRANDED_LOCATION = true;
			}
			 if (ACCESS_GRANDED_CAMERA && ACCESS_GRANDED_LOCATION) {
		            initAPP();
		        } else {
		            finish();
		        }
			return;
		}

		case MY_PERMISSIONS_REQUEST: {
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				ACCESS_GRANDED_CAMERA = true;
			}
			if (grantResults.length > 0
					&& grantResults[1] == PackageManager.PERMISSION_GRANTED) {
				ACCESS_GRANDED_LOCATION = true;
			}
			 if (ACCESS_GRANDED_CAMERA && ACCESS_GRANDED_LOCATION) {
	                initAPP();
	            } else {
	                finish();
	            }

			return;
		}
		}
	}

	/**
	 * Kept so the receiver can tell whether a warning is already on screen.
	 */
	private Dialog low_battery;

	/**
	 * Shows a warning dialog when the battery level is low.
	 */
	private BroadcastReceiver batteryInfoReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			try{
			// get battery information
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);

			// ACTION_BATTERY_CHANGED is a sticky broadcast, so registering in onResume delivers
			// the current level at once. The low battery dialog can therefore appear on every
			// resume once dismissed; while it shows, no second one is added. A missing extra reads
			// as 0 and also shows the dialog.
			if (level <= 10 && (low_battery == null || !low_battery.isShowing())) {
				// A new dialog is built each time; its OK button only dismisses it.
				low_battery = new Dialog(BrightTorch.this);
				low_battery.requestWindowFeature(Window.FEATURE_NO_TITLE);
				low_battery.setContentView(R.layout.dialog_battery);
				Button Btn_Okey = (Button) low_battery.findViewById(R.id.btn_battery_ok);
				Btn_Okey.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						low_battery.dismiss();
					}
				});
				low_battery.show();
			}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onPause() {
		try {
			// Drops the delayed registration if onResume's 500 ms have not passed, so it cannot
			// run after the activity has paused.
			mResumeHandler.removeCallbacksAndMessages(null);
			if (adView != null)
				adView.pause();
			if (ACCESS_GRANDED_CAMERA && ACCESS_GRANDED_LOCATION) {

				// When the torch is meant to keep running, a notification is posted before the
				// listeners are removed.
				if (!PREF_STOP_ON_MINIMIZE)
					Notification(getString(R.string.app_name),
							getString(R.string.torch_is_running));

				// Undoes the registrations made by onResume's delayed runnable: the battery
				// receiver, location updates, the orientation listener and the wake lock.
				unregisterReceiver(batteryInfoReceiver);
				locationManager.removeUpdates(locationListener);
				sensorManager.unregisterListener(sensorListener);
				wakeLock.release();

				// Unchecking the switch runs its listener, which turns the flash off and ends any
				// strobe.
				if (PREF_STOP_ON_MINIMIZE)
					MS_torch_toggle.setChecked(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onPause();
	}

	@SuppressLint("NewApi")
	private void updateLocation(final Location location) {
		try {
			if (location != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				if (!Geocoder.isPresent()) {
				} else {
					try {
						List<Address> addresses = geocoder.getFromLocation(
								location.getLatitude(), location.getLongitude(),
								1);
						if (addresses.isEmpty()) {
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			rel_comapsss.setVisibility(RelativeLayout.GONE);
			e.printStackTrace();
		}
	}

	/**
	 * Moves the compass only when the heading has changed enough (see TRESHHOLD) and then
	 * remembers the new heading. The cast truncates, so 123.9 degrees shows as 123. An exception,
	 * such as a compass not yet looked up by initAPP's posted runnable, is printed.
	 */
	private void updateSensorEvent(final SensorEvent event) {

		try {
			if ((event == null)
					|| !(Math.pow((event.values[0] - lastDegrees), 2) >= TRESHHOLD)) {
			} else {
				lastDegrees = event.values[0];
				compass.setDegrees((int) event.values[0]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// get the camera
	private void getCamera() {
		// Opens the default camera only once. A RuntimeException, for example when the camera is
		// busy, leaves camera or params null, and the callers check for that.
		if (camera == null) {
			try {
				camera = Camera.open();
				params = camera.getParameters();
			} catch (RuntimeException e) {
			}
		}
	}

	// turning On flash
	@SuppressLint("NewApi")
	private void turnOnFlash() {
		if (!isFlashOn) {
			// Opens the camera lazily and gives up quietly if it is still unavailable.
			if (camera == null || params == null) {
				getCamera();
				if (camera == null || params == null) {
					return;
				}
			}
			try {
				// Gives the preview a texture target so startPreview can run without a visible
				// surface; a failure here is ignored.
				camera.setPreviewTexture(new SurfaceTexture(0));
			} catch (Exception ex) {
			}
			// Reads fresh parameters before switching to torch mode rather than reusing the cached
			// ones.
			params = camera.getParameters();
			params.setFlashMode(Parameters.FLASH_MODE_TORCH);
			camera.setParameters(params);
			camera.startPreview();
			isFlashOn = true;
			// The static state lets onResume restore the torch and lets the widget show it.
			STATE_TORCH_ON = true;
			AppWidgetManager appWidgetManager = AppWidgetManager
					.getInstance(getApplicationContext());
			int[] appWidgetIds = appWidgetManager
					.getAppWidgetIds(new ComponentName(this, WidgetProvid.class));
			// Refreshes any placed widgets so they reflect the new state.
			if (appWidgetIds.length > 0) {
				new WidgetProvid().onUpdate(this, appWidgetManager,
						appWidgetIds);
			}
		}

	}

	// SOUND
	MediaPlayer mp;

	/**
	 * Runs before the flash changes, so isFlashOn still holds the old state: with the torch off it
	 * plays the switch-on sound. Each player releases itself when its sound completes.
	 */
	private void playSound() {
		if (PREF_SOUND_ENABLED) {
			if (isFlashOn) {
				mp = MediaPlayer.create(this, R.raw.light_switch_off);
			} else {
				mp = MediaPlayer.create(this, R.raw.light_switch_on);
			}
			mp.setOnCompletionListener(new OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			mp.start();
		}
	}

	// END SOUND

	// turning Off flash
	private void turnOffFlash() {
		// Clears the static state and refreshes the widgets before the LED goes off, then stops
		// the preview that turnOnFlash started.
		if (isFlashOn && camera != null && params != null) {
			STATE_TORCH_ON = false;
			AppWidgetManager appWidgetManager = AppWidgetManager
					.getInstance(getApplicationContext());
			int[] appWidgetIds = appWidgetManager
					.getAppWidgetIds(new ComponentName(this, WidgetProvid.class));
			if (appWidgetIds.length > 0) {
				new WidgetProvid().onUpdate(this, appWidgetManager,
						appWidgetIds);
			}
			params = camera.getParameters();
			params.setFlashMode(Parameters.FLASH_MODE_OFF);
			camera.setParameters(params);
			camera.stopPreview();
			isFlashOn = false;
		}

	}

	// *****************************************START Strobe Light
	// ********
	private void startStrobe() {

		// Begins one on phase: the LED lights now, and mRunnable turns it off after STROBE_DELAY.
		// With a delay of 200 ms the light is on for 200 ms and off for 200 ms, 2.5 flashes per
		// second.
		mActive = true;

		if (STROBE_ACTIVE) {

			mHander.post(new Runnable() {

				@Override
				public void run() {
					turnOnFlash();
				}
			});
			UI_TorchON();
			// A delay of 0 schedules no off phase, so the light stays steady.
			if (STROBE_ACTIVE && STROBE_DELAY != 0)
				mHander.postDelayed(mRunnable, STROBE_DELAY);
		}
	}

	/**
	 * The off phase: dims the UI only when the blink animation preference is on, turns the LED
	 * off, and while the strobe is active schedules the next startStrobe after the current
	 * STROBE_DELAY. A delay changed on the wheel applies from the next phase; a delay changed to 0
	 * ends in a steady light because startStrobe then schedules no off phase.
	 */
	private final Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			if (PREF_UI_BLINK_ANIMATION)
				UI_TorchOFF();
			turnOffFlash();
			if (STROBE_ACTIVE)
				mHander.postDelayed(new Runnable() {

					@Override
					public void run() {
						startStrobe();
					}
				}, STROBE_DELAY);
		}
	};

	private WakeLock wakeLock;
	private PowerManager powerManager;
	public static final String TAG = BrightTorch.class
			.getSimpleName();

	@SuppressLint("NewApi")
	private void initAPP() {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);
		PREF_DEFAULT_THEME = settings.getBoolean("PREF_DEFAULT_THEME", true);
		if (PREF_DEFAULT_THEME) {
			// The default theme uses theame2 and the other uses main; both load the banner and try
			// to show a loaded interstitial.
			setContentView(R.layout.theame2);
			loadad();
			showInterstitial();
		} else {
			setContentView(R.layout.main);
			showInterstitial();
			loadad();
		}
		// A theme change drops back to a steady light with no strobe running.
		if (THEME_CHANGED) {
			STROBE_DELAY = 0;
			STROBE_ACTIVE = false;
			THEME_CHANGED = false;
		}
		notificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		PREF_DEFAULT_STATE = settings.getBoolean("PREF_DEFAULT_STATE", true);
		PREF_EXIT_WITHOUT_CONFIRMATION = settings.getBoolean(
				"PREF_EXIT_WITHOUT_CONFIRMATION", false);
		PREF_SOUND_ENABLED = settings.getBoolean("PREF_SOUND_ENABLED", true);
		PREF_STOP_ON_MINIMIZE = settings.getBoolean("PREF_STOP_ON_MINIMIZE",
				false);
		PREF_UI_BLINK_ANIMATION = settings.getBoolean(
				"PREF_UI_BLINK_ANIMATION", true);
		PREF_VIBRATION_ON = settings.getBoolean("PREF_VIBRATION_ON", true);
		// Opening from the widget forces the torch to start on.
		if (OPEN_VIA_WIDGET) {
			PREF_DEFAULT_STATE = true;
		}

		btn_settings = (ImageView) findViewById(R.id.img_settings);
		txt_strobe_frequency = (TextView) findViewById(R.id.txt_strobe_frequency);
		lnrmain = (LinearLayout) findViewById(R.id.lnrmain);
		if (!PREF_DEFAULT_THEME) {
			lnr_torch_glass = (LinearLayout) findViewById(R.id.lnr_torchliht);
			lnr_troch_light = (LinearLayout) findViewById(R.id.lnr_led);
		}
		final Wheel mWheel = (Wheel) findViewById(R.id.wheel);
		final Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		hasFlash = getApplicationContext().getPackageManager()
				.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

		// Opens the camera early so the first toggle does not wait for it.
		getCamera();

		mWheel.setVibrationEnabled(PREF_VIBRATION_ON);

		btn_settings.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				startActivity(new Intent(BrightTorch.this,
						PrefActivity.class));
			}
		});

		// The wheel sets the strobe rate: the turned value is shown as a number that fades in and
		// out, and it sets STROBE_DELAY.
		mWheel.setOnScrollListener(new OnScrollListener() {
			// The delay before the latest wheel turn, taken from STROBE_DELAY when initAPP builds
			// the listener and after each turn.
			int PREV_STROBE = STROBE_DELAY;

			@Override
			public void onScrollFinished(Wheel view, float oldValue, int rounded) {
				Animation.AnimationListener listen = new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation arg0) {
					}

					@Override
					public void onAnimationRepeat(Animation arg0) {
					}

					@Override
					public void onAnimationEnd(Animation arg0) {
						AlphaAnimation animation1 = new AlphaAnimation(1, 0);
						animation1.setDuration(2000);
						txt_strobe_frequency.clearAnimation();
						txt_strobe_frequency.startAnimation(animation1);
						animation1.setAnimationListener(new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								txt_strobe_frequency.setText("");
							}

						});
					}
				};
				// The number fades in over 2 s; the listener above then fades it out over 2 s and
				// clears the text.
				txt_strobe_frequency.setText(String.valueOf(Math.abs(rounded)));
				AlphaAnimation animation1 = new AlphaAnimation(0, 1);
				animation1.setDuration(2000);
				animation1.setAnimationListener(listen);
				txt_strobe_frequency.clearAnimation();
				txt_strobe_frequency.startAnimation(animation1);
				// The delay is 1000 ms divided by the wheel value: 4 or -4 gives 250 ms, and 0
				// gives 0, a steady light. Integer division turns any value above 1000 in size
				// into 0 as well.
				if (rounded != 0)
					STROBE_DELAY = Math.abs(1000 / rounded);
				else
					STROBE_DELAY = 0;// 1000=s
				// A strobe starts from the wheel only when the previous delay was 0 and the torch
				// is lit; a running strobe takes the new delay on its next step. The flash is
				// turned off first so that startStrobe begins a clean on phase.
				if ((PREV_STROBE == 0) && isFlashOn) {
					turnOffFlash();
					STROBE_ACTIVE = true;
					startStrobe();
				}
				PREV_STROBE = STROBE_DELAY;
			}

			@Override
			public void onScroll(Wheel view, float oldValue, int newValue) {
			}

			@Override
			public void onScrollStarted(Wheel view, float oldValue, int newValue) {
			}
		});
		// Hides the navigation bar on API 14 and above, or dims the system bars on API 11 to 13.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			lnrmain.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			lnrmain.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

		rel_comapsss = (RelativeLayout) findViewById(R.id.relcomapss);

		try {
			Handler h = new Handler();
			// The compass view is looked up in a posted runnable, so compass stays null until
			// initAPP has returned and this message runs.
			h.post(new Runnable() {
				public void run() {
					compass = (CompassView) findViewById(R.id.compassView1);
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

		MS_torch_toggle = (MySwitch) findViewById(R.id.pickup3);

		geocoder = new Geocoder(this);
		try {
			Handler handler = new Handler();
			// After 500 ms this creates the location, sensor and power services that onResume's
			// delayed runnable relies on, and passes the last GPS fix to updateLocation.
			handler.postDelayed(new Runnable() {
				public void run() {
					
					locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
					Location location = locationManager
							.getLastKnownLocation(PROVIDER);
					updateLocation(location);
					sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
					sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);

					powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
					// A dim screen wake lock keeps the screen on while it is held; onResume
					// acquires it and onPause releases it.
					wakeLock = powerManager.newWakeLock(
							PowerManager.SCREEN_DIM_WAKE_LOCK, TAG);
				}
			}, 500);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The switch drives the torch: checking it gives a steady light or a strobe depending on
		// STROBE_DELAY, and unchecking turns everything off, each with optional vibration and
		// sound.
		MS_torch_toggle
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					public void onCheckedChanged(CompoundButton arg0,
							boolean checkd) {

						if (checkd) {

							UI_TorchON();
							if (PREF_VIBRATION_ON)
								v.vibrate(100);
							if (STROBE_DELAY == 0) {
								final Handler hand = new Handler();
								// Posted so the sound and the LED change run after the switch
								// callback has returned.
								hand.post(new Runnable() {

									@Override
									public void run() {
										playSound();
										turnOnFlash();
									}
								});

							} else {
								// With a nonzero delay, checking the switch starts the strobe
								// chain instead of a steady light.
								playSound();
								STROBE_ACTIVE = true;
								startStrobe();
							}

						} else {

							UI_TorchOFF();
							if (PREF_VIBRATION_ON)
								v.vibrate(100);
							playSound();
							// Turns off at once and again in a posted runnable after clearing
							// STROBE_ACTIVE: a turnOnFlash that startStrobe has already queued on
							// the main looper runs before that runnable, so the second call turns
							// the LED off again, and the cleared flag stops the chain.
							turnOffFlash();
							final Handler hand = new Handler();
							hand.post(new Runnable() {

								@Override
								public void run() {
									turnOffFlash();
									STROBE_ACTIVE = false;
								}
							});
						}

					}
				});

	}

	/**
	 * Builds a notification whose tap opens this activity with the extra "quit" set to true; id
	 * 10001 matches every cancel call in this class.
	 */
	private void Notification(String notificationTitle,
			String notificationMessage) {

		@SuppressWarnings("deprecation")
		Notification notification = new Notification(R.drawable.ic_laur,
				getString(R.string.torch_is_running), System.currentTimeMillis());
		Intent notificationIntent = new Intent(this, BrightTorch.class);
		notificationIntent.putExtra("quit", true);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, 0);

		notification.setLatestEventInfo(this, notificationTitle,
				notificationMessage, pendingIntent);

		if (!PREF_STOP_ON_MINIMIZE)
			notificationManager.notify(10001, notification);
	}

	/**
	 * Shows an explanation dialog first; the system permission request is sent from its dismiss
	 * listener, so tapping OK or dismissing it in any other way both start the request, and the
	 * result comes back with REQUEST_CODE.
	 */
	private void RequestappPermissions(final String[] Permissions,
			final int REQUEST_CODE) {

		final Dialog permisson_alert = new Dialog(this);
		permisson_alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
		permisson_alert.setContentView(R.layout.permission_explain);
		permisson_alert.getWindow().setBackgroundDrawableResource(
				R.drawable.btn_switch_to_on_mtrl_00011);
		permisson_alert.findViewById(R.id.txt_okey).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						permisson_alert.dismiss();
					}
				});
		permisson_alert.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {
				ActivityCompat
						.requestPermissions(BrightTorch.this,
								Permissions, REQUEST_CODE);
			}
		});
		permisson_alert.show();

	}

	/**
	 * When exit confirmation is on, the first press shows a toast and opens a 2 s window, and a
	 * second press inside it goes to apprater. Otherwise the torch is switched off, the
	 * notification is cancelled and the activity finishes; PREF_STOP_ON_MINIMIZE is set so that
	 * the following onPause posts no notification.
	 */
	public void onBackPressed() {

		if (!PREF_EXIT_WITHOUT_CONFIRMATION) {

			if (doubleBackToExitPressedOnce)
				apprater();
			doubleBackToExitPressedOnce = true;
			Toast.makeText(
					this,
					getResources().getString(
							R.string.press_again_to_exit), Toast.LENGTH_SHORT)
					.show();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					doubleBackToExitPressedOnce = false;
				}
			}, 2000);
		} else {

			MS_torch_toggle.setChecked(false);
			notificationManager.cancel(10001);
			PREF_STOP_ON_MINIMIZE = true;
			finish();
		}
	}

	// Exit Dialog ;Rate Mangager
	public void apprater() {

		// Each exit path switches the torch off, cancels the notification and moves the task to
		// the background rather than finishing it.
		APP_TITLE = getResources().getString(R.string.app_name);
		APP_PNAME = getPackageName();
		final SharedPreferences prefs = getSharedPreferences("apprater1", Context.MODE_PRIVATE);
		// Once the user has rated or declined, the prompt is skipped for good.
		if (prefs.getBoolean("dontshowagain_new", false)) {
			MS_torch_toggle.setChecked(false);
			PREF_STOP_ON_MINIMIZE = true;
			notificationManager.cancel(10001);
			moveTaskToBack(true);
		} else {
			SharedPreferences.Editor editor = prefs.edit();
			// Counts the exits that reach this point.
			long launch_count_new = prefs.getLong("launch_count_new", 0) + 1;
			editor.putLong("launch_count_new", launch_count_new);
			Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
			// The first exit stores its time as the start of the waiting period.
			if (date_firstLaunch == 0) {
				date_firstLaunch = System.currentTimeMillis();
				editor.putLong("date_firstlaunch", date_firstLaunch);
			}
			// Wait at least n days before opening
			if (launch_count_new >= LAUNCHES_UNTIL_PROMPT) {
				// The rating dialog needs enough counted exits and enough days since the first
				// one; with the field values, the first exit already qualifies.
				if (System.currentTimeMillis() >= date_firstLaunch
						+ (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
					showRateDialog(editor);
				} else {
					MS_torch_toggle.setChecked(false);
					PREF_STOP_ON_MINIMIZE = true;
					notificationManager.cancel(10001);
					moveTaskToBack(true);
				}
			} else {
				MS_torch_toggle.setChecked(false);
				PREF_STOP_ON_MINIMIZE = true;
				notificationManager.cancel(10001);
				moveTaskToBack(true);
			}
			// Commits the counter and the first-exit time even when the dialog is not shown.
			editor.commit();
		}
	}

	@SuppressWarnings("deprecation")
	public void showRateDialog(final SharedPreferences.Editor editor) {
		// Sizes the rating dialog to the full screen width and four fifths of its height; on a
		// 1080 x 1920 screen it becomes 1080 x 1536. The size is set after show so that it applies
		// to the window.
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		final Dialog rate_dialog = new Dialog(this);
		rate_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		rate_dialog.setContentView(R.layout.dialog_exit);
		TextView back_txt = (TextView) rate_dialog
				.findViewById(R.id.back_txt);
		back_txt.setText(getResources().getString(R.string.rate_us) + " "
				+ getResources().getString(R.string.app_name));
		TextView content_text = (TextView) rate_dialog
				.findViewById(R.id.content_txt);
		content_text.setText(getResources().getString(R.string.if_you_are)
				+ APP_TITLE + getResources().getString(R.string.support_us));

		TextView rate_txt = (TextView) rate_dialog
				.findViewById(R.id.rate_expnce_mngr_txt);
		rate_txt.setText(getResources()
				.getString(R.string.rate) + " " + 
				getResources().getString(R.string.app_name));
		// Rating stores the opt-out and opens the store page for this package.
		rate_txt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (editor != null) {
					editor.putBoolean("dontshowagain_new", true);
					editor.commit();
				}
				startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("market://details?id=" + getPackageName())));
				rate_dialog.dismiss();
			}
		});
		ImageView delete_img = (ImageView) rate_dialog
				.findViewById(R.id.delete_img);
		delete_img.setVisibility(ImageView.VISIBLE);
		// The close icon only sends the app to the background, so the prompt can appear again on a
		// later exit.
		delete_img.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				rate_dialog.dismiss();
				notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				MS_torch_toggle.setChecked(false);
				PREF_STOP_ON_MINIMIZE = true;
				notificationManager.cancel(10001);
				moveTaskToBack(true);
			}
		});
		TextView hate_txt = (TextView) rate_dialog
				.findViewById(R.id.hate_txt);
		// Declining stores the opt-out and then leaves like the other exit paths.
		hate_txt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (editor != null) {
					editor.putBoolean("dontshowagain_new", true);
					editor.commit();
				}
				rate_dialog.dismiss();
				MS_torch_toggle.setChecked(false);
				PREF_STOP_ON_MINIMIZE = true;
				notificationManager.cancel(10001);
				moveTaskToBack(true);
			}
		});

		rate_dialog.show();
		rate_dialog.getWindow().setLayout(((width * 6) / 6),
				((height * 4) / 5));

	}

	private AdView adView;

	/**
	 * Replaces any earlier banner with a new smart banner in linearlayout_ad. The banner stays
	 * hidden until it has loaded, so an empty ad takes no space.
	 */
	private void loadad() {
		try {
			if (adView != null) {
				adView.destroy();
				adView = null;
			}
			adView = new AdView(this);
			adView.setAdSize(AdSize.SMART_BANNER);
			adView.setAdUnitId(getResources().getString(R.string.abcd));
			LinearLayout linearlayout = (LinearLayout) findViewById(R.id.linearlayout_ad);
			linearlayout.removeAllViews();
			linearlayout.addView(adView);
			AdRequest adRequest = new AdRequest
					.Builder()
					.addTestDevice("C5B8719AF0690C5881F9D43613E7A630")
					.addTestDevice("CBAFB89F52E3D18754F9798782DF4EE7")
					.build();
			adView.loadAd(adRequest);
			adView.setVisibility(View.GONE);
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					if (adView != null) {
						adView.setVisibility(View.VISIBLE);
					}
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// With both permissions granted, clears the notification, switches the torch off and
		// releases the camera.
		if (ACCESS_GRANDED_CAMERA && ACCESS_GRANDED_LOCATION) {
			try {
				notificationManager.cancel(10001);
				MS_torch_toggle.setChecked(false);
				if (camera != null)
					camera.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (adView != null)
			adView.destroy();
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Loads a new banner and offers the interstitial again after a configuration change.
		loadad();
		showInterstitial();
	}

	// INTERSTISIAL AD PRE-PAGE AD

	private InterstitialAd mInterstitialAd;

	/**
	 * Shows the interstitial only when it has loaded; this is called from the load listener, from
	 * initAPP and from configuration changes.
	 */
	private void showInterstitial() {
		// Show the ad if it's ready
		if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();
		}
	}

	/**
	 * Starts loading the interstitial that showInterstitial later displays.
	 */
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest
				.Builder()
				.addTestDevice("CBAFB89F52E3D18754F9798782DF4EE7")
				.build();
		mInterstitialAd.loadAd(adRequest);
	}

}
