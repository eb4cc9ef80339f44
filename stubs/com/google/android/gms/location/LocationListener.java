// Stand-in for Google Play services' location library, which needs the Play services app:
// receives the updates of FusedLocationProviderApi.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
