/*
 * Checks the widget both ways: its icon follows the torch state set in BrightTorch, and its tap
 * action opens BrightTorch with the torch lit. The widget is created through the shadow
 * AppWidgetManager before the activity launches, so the activity's updates reach it.
 */
package flashlight.torch.led.bright.light;

import static flashlight.torch.led.bright.light.BrightTorchTest.launch;
import static flashlight.torch.led.bright.light.BrightTorchTest.flashMode;
import static flashlight.torch.led.bright.light.BrightTorchTest.idle;
import static flashlight.torch.led.bright.light.BrightTorchTest.saveSetting;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetProvidTest {

	@Before
	public void setUp() {
		new BrightTorchTest().setUp();
	}

	private static int icon(ImageView view) {
		// Returns the drawable resource the image was made from, so tests compare resource ids.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void iconFollowsTheTorch() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		int id = widgets.createWidget(WidgetProvid.class, R.layout.widgettorch);
		// Launched with default settings, which light the torch, so the icon starts as ic_laur.
		BrightTorch activity = launch(null).get();
		ImageView torch = widgets.getViewFor(id).findViewById(R.id.img_torch);
		assertEquals(R.drawable.ic_laur, icon(torch));

		activity.findViewById(R.id.pickup3).performClick();
		idle(100);
		// Looked up again after the click so the check reads the widget as last updated.
		torch = widgets.getViewFor(id).findViewById(R.id.img_torch);
		assertEquals(R.drawable.ic_torch_off, icon(torch));
	}

	@Test
	public void tapOpensTheTorchLitWhateverTheSavedDefault() {
		saveSetting("PREF_DEFAULT_STATE", false);
		Application app = RuntimeEnvironment.getApplication();
		// Called directly instead of through a broadcast; the started intent is then passed to
		// launch, overriding the saved default that is off.
		new WidgetProvid().onReceive(app, new Intent(WidgetProvid.ACTION_TORCH_ON));
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(BrightTorch.class.getName(), started.getComponent().getClassName());

		BrightTorch activity = launch(started).get();
		assertTrue(BrightTorch.STATE_TORCH_ON);
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode(activity));
	}
}
