package flashlight.torch.led.bright.light;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BrightTorchTest {

	static final String[] BOTH = { Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION };

	@Before
	public void setUp() {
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
		ActivityController<BrightTorch> controller = Robolectric.buildActivity(BrightTorch.class, intent).setup();
		idle(1000);
		return controller;
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static void saveSetting(String key, boolean value) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean(key, value).commit();
	}

	static String flashMode(BrightTorch activity) {
		Camera camera = ReflectionHelpers.getField(activity, "camera");
		return camera.getParameters().getFlashMode();
	}

	@Test
	public void permissionsAreExplainedThenRequested() {
		BrightTorch refused = Robolectric.buildActivity(BrightTorch.class).setup().get();
		Dialog explain = ShadowDialog.getLatestDialog();
		assertTrue(explain.isShowing());
		explain.findViewById(R.id.txt_okey).performClick();
		idle(0);
		PermissionsRequest request = shadowOf(refused).getLastRequestedPermission();
		assertArrayEquals(BOTH, request.requestedPermissions);
		refused.onRequestPermissionsResult(request.requestCode, BOTH, new int[] {
				PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED });
		assertTrue(refused.isFinishing());

		addClips();
		BrightTorch granted = Robolectric.buildActivity(BrightTorch.class).setup().get();
		ShadowDialog.getLatestDialog().dismiss();
		idle(0);
		request = shadowOf(granted).getLastRequestedPermission();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(BOTH);
		granted.onRequestPermissionsResult(request.requestCode, BOTH, new int[] {
				PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED });
		assertFalse(granted.isFinishing());
		assertNotNull(granted.findViewById(R.id.pickup3));
	}

	@Test
	public void torchSwitchLightsAndPutsOutTheFlash() {
		saveSetting("PREF_DEFAULT_STATE", false);
		BrightTorch activity = launch(null).get();
		MySwitch torch = activity.findViewById(R.id.pickup3);

		torch.performClick();
		idle(100);
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode(activity));
		assertTrue(BrightTorch.STATE_TORCH_ON);
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(100, shadowOf(vibrator).getMilliseconds());

		torch.performClick();
		idle(100);
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode(activity));
		assertFalse(BrightTorch.STATE_TORCH_ON);
	}
}
