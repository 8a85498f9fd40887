package flashlight.torch.led.bright.light;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
