/*
 * Turns sideways drags into a value counted in ticks, where a tick is the width divided by ticks.
 * Touch-down records the start; each move sets the value from the distance dragged and tells the
 * listener only when the rounded value changes; lift or cancel snaps the value to a whole tick and
 * reports the drag. onDraw shifts the tick marks by the value's fraction of a tick.
 */
package it.sephiroth.android.wheel.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import it.sephiroth.android.wheel.R;

/**
 * A wheel that the user drags sideways. Its width holds {@code ticks} ticks, and it turns at most
 * {@code numRotations} widths either way: the value counts whole ticks, negative to the left and
 * positive to the right.
 */
public class Wheel extends View {

	public interface OnScrollListener {
		void onScrollStarted(Wheel view, float oldValue, int newValue);

		void onScroll(Wheel view, float oldValue, int newValue);

		void onScrollFinished(Wheel view, float oldValue, int newValue);
	}

	private final int ticks;
	private final int numRotations;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnScrollListener listener;
	private boolean vibrationEnabled;
	private float value, startValue, startX;

	public Wheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Wheel);
		// Both attributes are held at 1 or more, so the tick width never divides by zero.
		ticks = Math.max(1, a.getInt(R.styleable.Wheel_ticks, 20));
		numRotations = Math.max(1, a.getInt(R.styleable.Wheel_numRotations, 1));
		a.recycle();
	}

	public void setOnScrollListener(OnScrollListener listener) {
		this.listener = listener;
	}

	public void setVibrationEnabled(boolean enabled) {
		vibrationEnabled = enabled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Flooring the width at 1 keeps the tick width above zero before layout; with width 400
		// and 20 ticks, a tick is 20 px.
		float tickWidth = Math.max(1, getWidth()) / (float) ticks;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startX = event.getX();
			startValue = value;
			if (listener != null)
				listener.onScrollStarted(this, value, Math.round(value));
			return true;
		case MotionEvent.ACTION_MOVE:
			float old = value;
			float limit = ticks * numRotations;
			// Example: start value 0, dragged 80 px at 20 px a tick, gives 4; with 20 ticks and
			// one rotation the value stays between -20 and 20.
			value = Math.max(-limit, Math.min(limit, startValue + (event.getX() - startX) / tickWidth));
			if (Math.round(old) != Math.round(value)) {
				if (vibrationEnabled)
					((Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(10);
				if (listener != null)
					listener.onScroll(this, old, Math.round(value));
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			value = Math.round(value);
			invalidate();
			if (listener != null)
				listener.onScrollFinished(this, startValue, (int) value);
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float tickWidth = getWidth() / (float) ticks;
		// Only the fractional part matters: value 2.3 with 20 px ticks starts the marks at 6 px,
		// so whole ticks leave the marks in place.
		float offset = (value - (float) Math.floor(value)) * tickWidth;
		canvas.drawColor(Color.DKGRAY);
		paint.setStrokeWidth(2);
		paint.setColor(Color.LTGRAY);
		for (float x = offset; x < getWidth(); x += tickWidth)
			canvas.drawLine(x, getHeight() * 0.25f, x, getHeight() * 0.75f, paint);
		paint.setColor(Color.YELLOW);
		canvas.drawLine(getWidth() / 2f, 0, getWidth() / 2f, getHeight(), paint);
	}
}
