// Stand-in for Google Maps (play-services-maps), which needs the Play services app: keeps the
// markers and the camera; MapView draws them.
package com.google.android.gms.maps;

import android.location.Location;
import android.widget.ImageView;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Unlike Google Maps, this stub never reports long presses, and a tap on the map gives the
 * camera's target rather than the tapped point.
 */
public class GoogleMap {
    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private boolean myLocationEnabled;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private OnMapLongClickListener mapLongClickListener;
    private OnMyLocationButtonClickListener myLocationButtonClickListener;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    GoogleMap(MapView view) {
        this.view = view;
        view.setOnClickListener(v -> {
            if (mapClickListener != null) {
                mapClickListener.onMapClick(camera.target);
            }
        });
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mapLongClickListener = listener;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        myLocationButtonClickListener = listener;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /**
     * The device's newest fix while the my-location layer is on.
     */
    public Location getMyLocation() {
        if (!myLocationEnabled) {
            return null;
        }
        // Reads the providers' last known fix at call time, rather than the location that the
        // my-location layer tracks in the library.
        return LocationServices.getFusedLocationProviderClient(view.getContext()).getLastLocation().getResult();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.position;
        view.requestLayout();
    }

    public void animateCamera(CameraUpdate update) {
        // Jumps at once, without the animation that the library plays.
        moveCamera(update);
    }

    /**
     * A tap on the marker goes to the click listener; without one, or when it declines, the
     * marker shows its info window.
     */
    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, new ImageView(view.getContext()));
        marker.getView().setOnClickListener(v -> {
            if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                marker.showInfoWindow();
            }
        });
        view.addMarker(marker);
        return marker;
    }

    public void clear() {
        view.removeMarkers();
    }
}
