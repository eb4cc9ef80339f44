// Stand-in for Google Maps (play-services-maps), which needs the Play services app: a marker on the
// map, drawn by MapView as a view of its own that can be tapped.
package com.google.android.gms.maps.model;

import android.view.View;
import android.widget.ImageView;

public class Marker {
    private final MarkerOptions options;
    private final ImageView view;
    private boolean infoWindowShown;

    /**
     * The view shows the marker's icon and has its title as description.
     */
    public Marker(MarkerOptions options, ImageView view) {
        this.options = options;
        this.view = view;
        view.setImageResource(options.getIconResource());
        view.setContentDescription(options.getTitle());
    }

    public View getView() {
        return view;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public void showInfoWindow() {
        infoWindowShown = true;
        view.setSelected(true);
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
        view.setSelected(false);
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
