// Stand-in for Google Play services' location library, which needs the Play services app: the
// answer when the location settings suffice.
package com.google.android.gms.location;

public class LocationSettingsResponse {
}
