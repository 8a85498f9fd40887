/*
 * Robolectric tests that drive the BrightTorch activity through an ActivityController and check
 * its effects through shadows: the camera's flash mode, the vibrator, dialogs, toasts,
 * notifications, started intents and location listeners. Most tests call launch, which grants both
 * permissions, registers the switch clips and idles a second so that delayed setup has run.
 * Settings are written with saveSetting before launch or resume, since the assertions expect them
 * to be read then.
 */
package flashlight.torch.led.bright.light;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.sephiroth.android.wheel.view.Wheel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BrightTorchTest {

	/**
	 * Order matters: the permission test compares the requested array with this one element by
	 * element.
	 */
	static final String[] BOTH = { Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION };

	@Before
	public void setUp() {
		// These are static, so a value left by one test would change the next; the other test
		// classes reuse this method.
		BrightTorch.STATE_TORCH_ON = false;
		BrightTorch.THEME_CHANGED = false;
		BrightTorch.OPEN_VIA_WIDGET = false;
	}

	/** Tells the host of the two clips, so that MediaPlayer.create finds them. */
	static void addClips() {
		Context c = RuntimeEnvironment.getApplication();
		for (int id : new int[] { R.raw.light_switch_on, R.raw.light_switch_off })
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
					+ c.getPackageName() + "/" + id), new ShadowMediaPlayer.MediaInfo(120, 0));
	}

	/**
	 * BrightTorch with both permissions held, started with the intent (null: from the launcher),
	 * created, resumed and past its delayed setup.
	 */
	static ActivityController<BrightTorch> launch(Intent intent) {
		addClips();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(BOTH);
		// setup takes the activity through create, start and resume; idle(1000) then runs steps
		// posted for later on the main looper's clock.
		ActivityController<BrightTorch> controller = Robolectric.buildActivity(BrightTorch.class, intent).setup();
		idle(1000);
		return controller;
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static void saveSetting(String key, boolean value) {
		// commit writes at once, so the value is in place before the activity reads it.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean(key, value).commit();
	}

	static String flashMode(BrightTorch activity) {
		// Reads the private field named camera by reflection, so renaming that field breaks every
		// test that checks the flash.
		Camera camera = ReflectionHelpers.getField(activity, "camera");
		return camera.getParameters().getFlashMode();
	}

	@Test
	public void permissionsAreExplainedThenRequested() {
		// No permissions are granted yet, so the activity is expected to show the explanation
		// dialog first.
		BrightTorch refused = Robolectric.buildActivity(BrightTorch.class).setup().get();
		Dialog explain = ShadowDialog.getLatestDialog();
		assertTrue(explain.isShowing());
		explain.findViewById(R.id.txt_okey).performClick();
		// idle(0) runs anything the click posted before the request is read.
		idle(0);
		PermissionsRequest request = shadowOf(refused).getLastRequestedPermission();
		assertArrayEquals(BOTH, request.requestedPermissions);
		// Location refused with camera granted is expected to finish the activity.
		refused.onRequestPermissionsResult(request.requestCode, BOTH, new int[] {
				PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED });
		assertTrue(refused.isFinishing());

		// Clips are registered before the second build, as this run is expected to get past the
		// permission step.
		addClips();
		BrightTorch granted = Robolectric.buildActivity(BrightTorch.class).setup().get();
		// Dismissing the dialog, rather than clicking OK, is also expected to lead to the request.
		ShadowDialog.getLatestDialog().dismiss();
		idle(0);
		request = shadowOf(granted).getLastRequestedPermission();
		// Granted in the shadow as well as in the result array, so both sources agree.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(BOTH);
		granted.onRequestPermissionsResult(request.requestCode, BOTH, new int[] {
				PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED });
		assertFalse(granted.isFinishing());
		assertNotNull(granted.findViewById(R.id.pickup3));
	}

	@Test
	public void torchSwitchLightsAndPutsOutTheFlash() {
		// Default state off, so the switch starts off and the first click turns the torch on.
		saveSetting("PREF_DEFAULT_STATE", false);
		BrightTorch activity = launch(null).get();
		MySwitch torch = activity.findViewById(R.id.pickup3);

		torch.performClick();
		idle(100);
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode(activity));
		assertTrue(BrightTorch.STATE_TORCH_ON);
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		// Each click is expected to buzz the vibrator for 100 ms.
		assertEquals(100, shadowOf(vibrator).getMilliseconds());

		torch.performClick();
		idle(100);
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode(activity));
		assertFalse(BrightTorch.STATE_TORCH_ON);
	}

	@Test
	public void resumeSetsTheSavedDefaultState() {
		saveSetting("PREF_DEFAULT_STATE", false);
		ActivityController<BrightTorch> controller = launch(null);
		assertFalse(((MySwitch) controller.get().findViewById(R.id.pickup3)).isChecked());
		assertFalse(BrightTorch.STATE_TORCH_ON);

		// Changed while the activity exists: after pause and resume the new default is expected to
		// apply, so the value counts on every resume, not only on create.
		saveSetting("PREF_DEFAULT_STATE", true);
		controller.pause().resume();
		idle(1000);
		assertTrue(((MySwitch) controller.get().findViewById(R.id.pickup3)).isChecked());
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode(controller.get()));
	}

	/** Drags the wheel by the given number of its 20 ticks and lets go. */
	static void turn(Wheel wheel, int ticks) {
		// The 20 must match the wheel's ticks: with width 400 a tick is 20 px, so turn(4) drags
		// from 200 to 280. One move event gives one onScroll, and the up snaps the value.
		float x = wheel.getWidth() / 2f, to = x + ticks * wheel.getWidth() / 20f;
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, to, 10, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, to, 10, 0));
	}

	@Test
	public void strobeWheelSetsTheDelayAndBlinksTheFlash() {
		BrightTorch activity = launch(null).get();
		// Frames of the fading strobe value no longer move the clock; only the test's steps do.
		// A step held behind a pending frame runs at the end of the next idle.
		ShadowChoreographer.setPaused(true);
		Wheel wheel = activity.findViewById(R.id.wheel);
		// Four ticks give a 250 ms delay, so on and off steps swap every 250 ms: lit at 100 ms,
		// off at 350, lit again at 600.
		turn(wheel, 4);
		assertEquals("4", ((TextView) activity.findViewById(R.id.txt_strobe_frequency)).getText().toString());
		assertEquals(250, activity.STROBE_DELAY);
		idle(100);
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode(activity));
		idle(250);
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode(activity));
		idle(250);
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode(activity));
		// A second turn while lit starts no second blink loop: the on step under way keeps its 250 ms.
		turn(wheel, 6);
		assertEquals(100, activity.STROBE_DELAY);
		idle(125);
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode(activity));

		// Back to 0, where the delay is 0 and the flash is expected to stay lit rather than blink.
		turn(wheel, -10);
		assertEquals(0, activity.STROBE_DELAY);
		// Two idles before the check give any blink step still queued from the 100 ms loop time to
		// run.
		idle(1000);
		idle(1000);
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode(activity));
		idle(1000);
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode(activity));
	}

	@Test
	public void compassTurnsPastTheThresholdAndLocationFollowsResume() {
		Context context = RuntimeEnvironment.getApplication();
		ShadowSensorManager sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
		// Added before launch, so the sensor is present when the activity starts.
		Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		sensors.addSensor(orientation);
		ActivityController<BrightTorch> controller = launch(null);
		View compass = controller.get().findViewById(R.id.compassView1);

		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(orientation).setValues(new float[] { 90, 0, 0 }).build());
		// Rotation is the negated heading, as CompassView.setDegrees sets it.
		assertEquals(-90, compass.getRotation(), 0);
		// A 3 degree change is expected to leave the rose where it was.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(orientation).setValues(new float[] { 93, 0, 0 }).build());
		assertEquals(-90, compass.getRotation(), 0);

		LocationManager location = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// One location listener while resumed; pause is expected to remove it.
		assertEquals(1, shadowOf(location).getLocationUpdateListeners().size());
		controller.pause();
		assertEquals(0, shadowOf(location).getLocationUpdateListeners().size());
		// Paused again before the delayed registration ran: nothing is registered later.
		controller.resume().pause();
		idle(1000);
		assertEquals(0, shadowOf(location).getLocationUpdateListeners().size());
	}

	@Test
	public void classicThemeLightsTheLed() {
		// false selects the classic theme, whose layout has the LED view and no view_light.
		saveSetting("PREF_DEFAULT_THEME", false);
		BrightTorch activity = launch(null).get();
		assertNull(activity.findViewById(R.id.view_light));
		View led = activity.findViewById(R.id.lnr_led);
		assertEquals(View.VISIBLE, led.getVisibility());
		activity.findViewById(R.id.pickup3).performClick();
		// No idle is needed: the LED is expected to hide within the click itself.
		assertEquals(View.GONE, led.getVisibility());
	}

	@Test
	public void lowBatteryShowsTheWarningUntilOk() {
		BrightTorch activity = launch(null).get();
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
		// Level 11 is expected to show nothing, while 10 shows the warning.
		activity.sendBroadcast(battery.putExtra(BatteryManager.EXTRA_LEVEL, 11));
		idle(0);
		assertNull(ShadowDialog.getLatestDialog());

		// The same intent object is changed and sent twice; only one dialog is expected, so a
		// repeated low reading does not stack warnings.
		activity.sendBroadcast(battery.putExtra(BatteryManager.EXTRA_LEVEL, 10));
		activity.sendBroadcast(battery);
		idle(0);
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		Dialog warning = ShadowDialog.getLatestDialog();
		assertTrue(warning.isShowing());
		warning.findViewById(R.id.btn_battery_ok).performClick();
		assertFalse(warning.isShowing());
	}

	@Test
	public void leavingPostsTheNotificationOrStopsTheTorch() {
		ActivityController<BrightTorch> controller = launch(null);
		NotificationManager notifications = (NotificationManager) controller.get()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// With default settings the torch is lit, and leaving is expected to post one
		// notification.
		controller.pause();
		assertEquals(1, shadowOf(notifications).size());

		notifications.cancelAll();
		// With stop-on-minimize set, the next pause is expected to put the torch out and post
		// nothing.
		saveSetting("PREF_STOP_ON_MINIMIZE", true);
		controller.resume();
		idle(1000);
		assertTrue(BrightTorch.STATE_TORCH_ON);
		controller.pause();
		idle(100);
		assertEquals(0, shadowOf(notifications).size());
		assertFalse(BrightTorch.STATE_TORCH_ON);
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode(controller.get()));
	}

	@Test
	public void backTwiceAsksForARatingOnceThenLeavesWithTheTorchOff() {
		BrightTorch activity = launch(null).get();
		// The first press only warns with a toast; the rating dialog comes on the second.
		activity.onBackPressed();
		assertEquals(activity.getString(R.string.press_again_to_exit), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		activity.onBackPressed();
		Dialog rate = ShadowDialog.getLatestDialog();
		assertTrue(rate.isShowing());
		rate.findViewById(R.id.rate_expnce_mngr_txt).performClick();
		Intent store = shadowOf(activity).getNextStartedActivity();
		// Rating opens the store page named by the app's own package.
		assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());

		// After 2.1 s a fresh pair of presses is expected not to ask for a rating again: the
		// latest dialog is still the same one, the torch is off and the activity is not finishing.
		idle(2100);
		activity.onBackPressed();
		activity.onBackPressed();
		idle(100);
		assertEquals(rate, ShadowDialog.getLatestDialog());
		assertFalse(BrightTorch.STATE_TORCH_ON);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void backWithoutConfirmationFinishesWithTheTorchOff() {
		saveSetting("PREF_EXIT_WITHOUT_CONFIRMATION", true);
		// With confirmation off, one press is enough.
		BrightTorch activity = launch(null).get();
		activity.onBackPressed();
		idle(100);
		assertTrue(activity.isFinishing());
		assertFalse(BrightTorch.STATE_TORCH_ON);
	}

	@Test
	public void bannerStaysHidden() {
		LinearLayout ad = launch(null).get().findViewById(R.id.linearlayout_ad);
		// The container is expected to hold just the banner, kept hidden because no ad ever loads
		// here.
		assertEquals(1, ad.getChildCount());
		assertEquals(View.GONE, ad.getChildAt(0).getVisibility());
	}
}
