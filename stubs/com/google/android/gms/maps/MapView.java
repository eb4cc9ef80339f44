// Stand-in for Google Maps (play-services-maps), which needs the Play services app: a plain view
// that draws the markers where the camera sees them, in the Web Mercator projection.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
    private final List<Marker> markers = new ArrayList<>();
    private GoogleMap map;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFE8EDE0);
    }

    public void onCreate(Bundle savedInstanceState) {
        map = new GoogleMap(this);
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        post(() -> callback.onMapReady(map));
    }

    /**
     * Lifecycle calls do nothing here, whereas the real MapView needs them forwarded from its host
     * to start, pause and free its map.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    /**
     * Markers here are child views placed in onLayout, not drawn by the map itself as in the real
     * library.
     */
    void addMarker(Marker marker) {
        markers.add(marker);
        addView(marker.getView());
    }

    void removeMarkers() {
        markers.clear();
        removeAllViews();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChildren(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
    }

    /**
     * Each marker's tip stands on its point.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        CameraPosition camera = map == null ? new CameraPosition(new LatLng(0, 0), 2) : map.getCameraPosition();
        double scale = 256 * Math.pow(2, camera.zoom) * getResources().getDisplayMetrics().density;
        double[] center = project(camera.target, scale);
        for (Marker marker : markers) {
            double[] point = project(marker.getPosition(), scale);
            View view = marker.getView();
            int x = (int) ((right - left) / 2.0 + point[0] - center[0]);
            int y = (int) ((bottom - top) / 2.0 + point[1] - center[1]);
            view.layout(x - view.getMeasuredWidth() / 2, y - view.getMeasuredHeight(),
                    x + view.getMeasuredWidth() / 2, y);
        }
    }

    private static double[] project(LatLng point, double scale) {
        double sin = Math.sin(Math.toRadians(point.latitude));
        return new double[] {(point.longitude + 180) / 360 * scale,
                (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * scale};
    }
}
