// Stand-in for Google Maps (play-services-maps), which needs the Play services app: nothing to
// prepare here.
package com.google.android.gms.maps;

import android.content.Context;

public class MapsInitializer {

    public static int initialize(Context context) {
        return 0;
    }
}
