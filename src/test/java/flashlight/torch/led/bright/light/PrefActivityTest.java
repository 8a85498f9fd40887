/*
 * Checks the round trip between the torch screen and its settings: the settings screen shows saved
 * values and writes the user's choices, and the torch screen applies them when it resumes.
 */
package flashlight.torch.led.bright.light;

import static flashlight.torch.led.bright.light.BrightTorchTest.idle;
import static flashlight.torch.led.bright.light.BrightTorchTest.launch;
import static flashlight.torch.led.bright.light.BrightTorchTest.saveSetting;
import static flashlight.torch.led.bright.light.BrightTorchTest.turn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.RadioButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PrefActivityTest {

	@Before
	public void setUp() {
		// Reuses the torch tests' reset of BrightTorch's static flags.
		new BrightTorchTest().setUp();
	}

	@Test
	public void settingsShowAndSaveTheOptionsThatApplyOnResume() {
		saveSetting("PREF_SOUND_ENABLED", false);
		ActivityController<BrightTorch> controller = launch(null);
		BrightTorch torch = controller.get();
		// The strobe is set to 4 before leaving, so the check after resume can show it was reset
		// to 0.
		turn(torch.findViewById(R.id.wheel), 4);
		torch.findViewById(R.id.img_settings).performClick();
		Intent intent = shadowOf(torch).getNextStartedActivity();
		assertEquals(PrefActivity.class.getName(), intent.getComponent().getClassName());
		controller.pause();

		// Built with the very intent the torch screen started.
		PrefActivity settings = Robolectric.buildActivity(PrefActivity.class, intent).setup().get();
		assertFalse(((CheckBox) settings.findViewById(R.id.chk_sound)).isChecked());
		// Nothing is saved for these, so they show their defaults: state checked and defaultz
		// selected.
		assertTrue(((CheckBox) settings.findViewById(R.id.chk_state)).isChecked());
		assertTrue(((RadioButton) settings.findViewById(R.id.defaultz)).isChecked());
		settings.findViewById(R.id.classic).performClick();
		settings.findViewById(R.id.btn_back).performClick();
		assertTrue(settings.isFinishing());

		// Resumed after the theme changed to classic: the classic layout is expected, with the
		// strobe delay back at 0.
		controller.resume();
		idle(1000);
		assertNotNull(torch.findViewById(R.id.lnr_torchliht));
		assertEquals(0, torch.STROBE_DELAY);

		settings = Robolectric.buildActivity(PrefActivity.class).setup().get();
		assertTrue(((RadioButton) settings.findViewById(R.id.classic)).isChecked());
		((CheckBox) settings.findViewById(R.id.chk_sound)).setChecked(true);
		// Leaving with the back key is also expected to save, not only btn_back.
		settings.onBackPressed();
		assertTrue(PreferenceManager.getDefaultSharedPreferences(settings)
				.getBoolean("PREF_SOUND_ENABLED", false));
	}
}
