package flashlight.torch.led.bright.light;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * The torch switch on the main screen. Its thumb moves across and reads ON or OFF.
 */
public class MySwitch extends Switch {

	/**
	 * Told when the user tries to change the switch.
	 */
	public interface OnChangeAttemptListener {
		void onChangeAttempted(boolean isChecked);
	}

	public MySwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
