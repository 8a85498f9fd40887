package flashlight.torch.led.bright.light;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A compass rose whose red needle points north. setDegrees turns the rose so that the given
 * heading stands at the top.
 */
public class CompassView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path needle = new Path();

	public CompassView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDegrees(int degrees) {
		setRotation(-degrees);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		float r = Math.min(cx, cy) - 2;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.DKGRAY);
		canvas.drawCircle(cx, cy, r, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3);
		paint.setColor(Color.LTGRAY);
		canvas.drawCircle(cx, cy, r, paint);
		paint.setStyle(Paint.Style.FILL);
		drawNeedle(canvas, cx, cy, r, -1, Color.RED);
		drawNeedle(canvas, cx, cy, r, 1, Color.WHITE);
	}

	/** One half of the needle, from the centre up (direction -1: north) or down (1). */
	private void drawNeedle(Canvas canvas, float cx, float cy, float r, int direction, int color) {
		needle.reset();
		needle.moveTo(cx, cy + direction * r * 0.85f);
		needle.lineTo(cx - r * 0.12f, cy);
		needle.lineTo(cx + r * 0.12f, cy);
		needle.close();
		paint.setColor(color);
		canvas.drawPath(needle, paint);
	}
}
