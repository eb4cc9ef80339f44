package ua.midalor.android;

/**
 * The build's constants, as the Android build would generate them for a release.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
}
