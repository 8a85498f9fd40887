package it.sephiroth.android.wheel;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
	public static final class attr {
		public static final int bigIndicatorColor=0x7f0100fd;
		public static final int bigTicks=0x7f0100fb;
		public static final int numRotations=0x7f0100f9;
		public static final int smallIndicatorColor=0x7f0100fe;
		public static final int smallTicks=0x7f0100fa;
		public static final int ticks=0x7f0100f8;
		public static final int valueIndicatorColor=0x7f0100fc;
	}
	public static final class drawable {
		public static final int ic_launcher=0x7f020082;
		public static final int line_light=0x7f02008d;
		public static final int wheel_radio_background=0x7f0200ab;
	}
	public static final class string {
		public static final int app_name=0x7f080041;
		public static final int hello=0x7f080040;
	}
	public static final class styleable {
		public static final int[] Wheel={
			0x7f0100f8, 0x7f0100f9
		};
		public static final int[] WheelRadio={
			0x7f0100fa, 0x7f0100fb, 0x7f0100fc, 0x7f0100fd, 0x7f0100fe
		};
		public static final int WheelRadio_bigIndicatorColor=3;
		public static final int WheelRadio_bigTicks=1;
		public static final int WheelRadio_smallIndicatorColor=4;
		public static final int WheelRadio_smallTicks=0;
		public static final int WheelRadio_valueIndicatorColor=2;
		public static final int Wheel_numRotations=1;
		public static final int Wheel_ticks=0;
	}
}
