// Stand-in for Google Maps (play-services-maps), which needs the Play services app: makes marker
// images.
package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
