/*
 * Wraps a fused-location client so that single location fixes go to queued listeners. init creates
 * one shared instance, and its client starts connecting at once. requestLocationUpdates checks
 * permission and availability and queues the caller; once the client is connected it registers one
 * update request that all queued listeners share. The first fix removes that request, empties the
 * queue and hands a non-null fix to each listener that was queued at that moment, so each listener
 * is served only once. If the client was still connecting, onConnected issues the request for the
 * listeners already waiting, and getLastLocation gives a cached fix without waiting.
 */
package app.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import app.services.Constants;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import ua.midalor.android.R;

public class LocationProvider implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Null until init runs, and init assigns it only while it is null, so getInstance returns null
     * before the first init.
     */
    public static LocationProvider instance = null;

    public enum ConnectionState { NOT_CONNECTED, CONNECTED, FAILED };
    /**
     * Only the connection callbacks write this. The request logic asks client.isConnected()
     * instead.
     */
    private ConnectionState state = ConnectionState.NOT_CONNECTED;
    public GoogleApiClient client;
    private Context context;
    /**
     * True from the time the update request is registered until the first fix arrives or
     * stopLocationUpdates runs. While it is true, a second request is not registered.
     */
    private boolean requesting = false;
    private com.google.android.gms.location.LocationListener locationCallback = new com.google.android.gms.location.LocationListener() {
        @Override
        public void onLocationChanged(Location result) {
            // Removing itself first makes the registration one-shot, so only the first fix
            // delivered for the 20 s request is used.
            LocationServices.FusedLocationApi.removeLocationUpdates(client, locationCallback);

            // A null fix drops every queued listener, so none of them gets a callback for this
            // round.
            if (result == null &&
                listeners != null &&
                listeners.size() > 0) {
              listeners.clear();
            }

            requesting = false;

            if (listeners != null &&
                listeners.size() > 0) {

                LocationListener listener;
                // Listeners are served once and must be added again for another fix. The queue is
                // emptied first, so one added from a callback waits for the next fix.
                Iterator<LocationListener> iterator = new ArrayList<>(listeners).iterator();
                listeners.clear();
                while (iterator.hasNext()) {
                    listener = iterator.next();
                    listener.onLocationReceived(result);
                }
            }
        }
    };

    /**
     * Listeners waiting for the next fix. addListener creates the list lazily, and it is emptied
     * whenever a fix is delivered or updates are stopped.
     */
    public ArrayList<LocationListener> listeners;

    public static LocationProvider getInstance() {
        return instance;
    }

    public static void init(Context context) {
        if (instance == null) {
            instance = new LocationProvider(context);
        }
    }

    private static boolean isRecent(Location last) {
        if (last == null) return false;

        Date currentTime = new Date();
        // The age is cut to whole seconds, so a fix 120.9 s old still counts as recent and one 121
        // s old does not. getTime is the fix's wall-clock time, so changing the device clock
        // shifts this result.
        long duration = (currentTime.getTime() - last.getTime()) / 1000; // seconds

        return duration <= 120;
    }

    public void addListener(LocationListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }

        listeners.add(listener);
    }

    public interface LocationListener {
        void onLocationReceived(Location location);
        void onLocationError(String message);
    }

    /**
     * connect() completes asynchronously. Until onConnected runs, getLastLocation returns null and
     * requests are only queued.
     */
    private LocationProvider(Context context) {
        this.context = context;
        buildClient();
        this.client.connect();
    }

    protected synchronized void buildClient() {
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(context);
        builder.addConnectionCallbacks(this);
        builder.addOnConnectionFailedListener(this);
        builder.addApi(LocationServices.API);
        client = builder.build();
    }

    /**
     * Returns null when the client is not connected or the last fix is missing or older than 120 s. Throws
     * only when neither fine nor coarse permission is granted.
     */
    public Location getLastLocation() throws LocationException {
        if (!client.isConnected()) {
            return null;
        }

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new LocationException();
        }


        Location last = LocationServices.FusedLocationApi.getLastLocation(client);

        // fixed test location instead of the real one
        if (Constants.FALSE) {
            Location test = new Location("any string");
            test.setLongitude(48.458847);
            test.setLatitude(35.043867);
            return test;
        }

        return (last != null && isRecent(last)) ? last : null;
    }

    /**
     * Without either permission this throws. If the availability check fails, the caller gets
     * onLocationError and is not queued. Otherwise the caller is queued even while the client is
     * not connected.
     */
    public void requestLocationUpdates(LocationListener caller) throws LocationException {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
           ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new LocationException("Missing permissions");
        }

        LocationAvailability available = LocationServices.FusedLocationApi.getLocationAvailability(client);

        // The request goes ahead when the client is still connecting, because availability is not
        // known yet, or when the fused provider reports a location available. A connected client
        // with no location available, a null availability, or a disconnected client that is not
        // connecting sends the caller the error instead.
        if (client.isConnecting() ||
                ((available != null) && available.isLocationAvailable())) {
        } else {
            if (caller != null) caller.onLocationError(context.getResources().getString(R.string.location_error_msg));
            return;
        }

        if (caller != null) {
            this.addListener(caller);
        }

        // The queued caller is served later, because onConnected issues the request once the
        // connection comes up.
        if (!client.isConnected()) {
            return;
        }

        // A request is already outstanding, so the caller waits in the queue for that same fix.
        if (requesting) {
            return;
        }

        // Uses balanced power and asks for fixes every 20 s, accepting them as often as every 5 s.
        // Since the callback removes itself, only the first fix matters.
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(20000); // ms
        locationRequest.setFastestInterval(5000); // ms
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        requesting = true;
        LocationServices.FusedLocationApi.requestLocationUpdates(client, locationRequest, locationCallback);
    }

    /**
     * Queued listeners are dropped without either callback, so a waiting caller hears nothing
     * further.
     */
    public void stopLocationUpdates() {
        if (requesting) {
            LocationServices.FusedLocationApi.removeLocationUpdates(client, locationCallback);
            requesting = false;
        }

        if (listeners != null &&
            listeners.size() > 0) {
            listeners.clear();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        state = ConnectionState.CONNECTED;
        // Re-requests only when listeners queued during connecting are still waiting. The null
        // caller adds nothing to the queue and leaves no one to receive an availability error.
        if (listeners != null &&
            listeners.size() > 0 &&
            !requesting) {
            try {
                this.requestLocationUpdates(null);
            } catch (LocationException e) {
                // If permission was revoked in the meantime, the failure is only printed, and the
                // listeners stay queued.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Only the state is recorded. Queued listeners and the requesting flag stay as they are.
        state = ConnectionState.NOT_CONNECTED;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        state = ConnectionState.FAILED;
    }
}
