// Stand-in for Google Maps (play-services-maps), which needs the Play services app: a marker's
// image.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
