// Stand-in for Google Play services' API descriptor (play-services-base), which needs the Play
// services app.
package com.google.android.gms.common.api;

public class Api {
}
