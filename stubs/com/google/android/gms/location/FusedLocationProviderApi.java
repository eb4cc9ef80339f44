// Stand-in for Google Play services' location library, which needs the Play services app: the
// GoogleApiClient form of FusedLocationProviderClient.
package com.google.android.gms.location;

import android.location.Location;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Unlike the library, these calls don't require the client to be connected; each GoogleApiClient
 * is given its own FusedLocationProviderClient on first use.
 */
public class FusedLocationProviderApi {
    private final Map<GoogleApiClient, FusedLocationProviderClient> clients = new HashMap<>();

    private FusedLocationProviderClient clientOf(GoogleApiClient client) {
        FusedLocationProviderClient fused = clients.get(client);
        if (fused == null) {
            fused = new FusedLocationProviderClient(client.getContext());
            clients.put(client, fused);
        }
        return fused;
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        clientOf(client).listen(listener, request, Looper.getMainLooper(), listener::onLocationChanged);
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        clientOf(client).stop(listener);
    }

    public Location getLastLocation(GoogleApiClient client) {
        return clientOf(client).getLastLocation().getResult();
    }

    public LocationAvailability getLocationAvailability(GoogleApiClient client) {
        return new LocationAvailability(clientOf(client).isAvailable());
    }
}
