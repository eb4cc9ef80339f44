/*
 * Builds one-line debug descriptions of an Android Location with its provider, coordinates,
 * accuracy and fix age. describe passes these values through one shared MessageFormat, and the age
 * comes from getAgeMillis, which callers can also use on its own.
 */
package app.location;

import android.annotation.SuppressLint;
import android.location.Location;
import android.os.Build;
import android.os.SystemClock;

import androidx.core.util.TimeUtils;

import java.text.Format;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class LocationFormatter {

    /**
     * Locale.ROOT keeps '.' as the decimal separator, and the quoted braces print as literal
     * braces. The latitude 0.5 prints as .500000 because # drops the leading zero, the longitude
     * 0.5 prints as 0.500000, and the accuracy 7.5 prints as 07.5.
     */
    private static final Format elapsedFormat = new MessageFormat(
        "'{'\"{0}\", lat = {1,number,#.000000}, lng = {2,number,#0.000000}, acc = {3,number,00.0}, time = {4}'}'",
                Locale.ROOT);

    @SuppressLint("RestrictedApi")
    private static String formatDuration(long duration) {
        StringBuilder sb = new StringBuilder();
        TimeUtils.formatDuration(duration, sb);
        return sb.toString();
    }

    public static String describe(Location location) {
        // A null location gives the text "null" instead of throwing, so describe can be logged for
        // any result.
        if (location == null) return "null";

        return elapsedFormat.format(new Object[] { location.getProvider(), location.getLatitude(), location.getLongitude(),
                location.getAccuracy(), formatDuration(getAgeMillis(location)) });
    }

    public static long getAgeMillis(Location location) {
        // From API 17 the age uses elapsed realtime, which keeps counting through sleep and
        // ignores wall-clock changes. Older devices subtract the fix's UTC time from the current
        // wall-clock time.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return System.currentTimeMillis() - location.getTime();
        } else {
            return TimeUnit.NANOSECONDS.toMillis(SystemClock.elapsedRealtimeNanos() - location.getElapsedRealtimeNanos());
        }
    }

}
