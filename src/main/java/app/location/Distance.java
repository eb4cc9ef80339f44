/*
 * Computes the great-circle distance in metres between two latitude/longitude points, using the
 * maps library's SphericalUtil.
 */
package app.location;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

public class Distance {
    public static double distanceBetween(double fromLat, double fromLng, double toLat, double toLng) {
        return SphericalUtil.computeDistanceBetween(new LatLng(fromLat, fromLng), new LatLng(toLat, toLng));
    }
}
