/*
 * Map helpers: one renders a travel into an offscreen map view and hands back its bitmap, and the
 * other picks the zoom level at which a bounding box fits a map of a given pixel size.
 */
package br.com.daltafen.copiloto.mobile.Utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.ViewGroup;

import br.com.daltafen.copiloto.mobile.Entities.Travel;
import br.com.daltafen.copiloto.mobile.Map.CopilotoCustomMapView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;

public class Map {
    /**
     * Renders the travel on an offscreen 400x400 map view. The snapshot is delivered through the
     * callback once the map is ready. The view needs onCreate and onResume before use, and is
     * paused and destroyed once the snapshot is taken.
     */
    public static void generateSnapshot(Activity activity, Travel travel, final GoogleMap.SnapshotReadyCallback callback) {
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(400, 400);

        final CopilotoCustomMapView map = new CopilotoCustomMapView(activity);
        map.onCreate(null);
        map.onResume();
        map.setLayoutParams(params);
        map.loadDataIntoMap(travel);

        map.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                googleMap.snapshot(new GoogleMap.SnapshotReadyCallback() {
                    @Override
                    public void onSnapshotReady(Bitmap snapshot) {
                        // The view is paused and destroyed before the callback runs, so only the
                        // bitmap outlives this call.
                        map.onPause();
                        map.onDestroy();
                        callback.onSnapshotReady(snapshot);
                    }
                });
            }
        });
    }

    /**
     * Zoom is computed per axis from the fraction of the world the box spans; the smaller value is
     * taken, capped at 21 and truncated to int. A longitude span crossing the antimeridian wraps:
     * northeast -170 and southwest 170 span 20 degrees. Example: 90 degrees on a 400 px wide map
     * gives fraction 0.25 and log2(400/256/0.25) ≈ 2.64, so 2. A box with zero span gives
     * infinity, so the cap returns 21.
     */
    public static int getBoundsZoomLevel(LatLng northeast, LatLng southwest, int MAP_WIDTH, int MAP_HEIGHT) {

        final int WORLD_DIM = 256;
        final int ZOOM_MAX = 21;

        double latFraction = (latRad(northeast.latitude) - latRad(southwest.latitude)) / Math.PI;

        double lngDiff = northeast.longitude - southwest.longitude;
        double lngFraction = ((lngDiff < 0) ? (lngDiff + 360) : lngDiff) / 360;

        double latZoom = zoom(MAP_HEIGHT, WORLD_DIM, latFraction);
        double lngZoom = zoom(MAP_WIDTH, WORLD_DIM, lngFraction);

        return (int) Math.min(Math.min(latZoom, lngZoom), ZOOM_MAX);
    }

    /**
     * Mercator projection of a latitude in degrees, clamped to ±π and halved, so the difference of
     * two results divided by π is the vertical fraction of the world.
     */
    private static double latRad(double lat) {
        double sin = Math.sin(lat * Math.PI / 180);
        double radX2 = Math.log((1 + sin) / (1 - sin)) / 2;
        return Math.max(Math.min(radX2, Math.PI), -Math.PI) / 2;
    }

    /**
     * log2 of how many times the spanned part of a worldPx-wide world fits into mapPx pixels; each
     * zoom step doubles the world's width.
     */
    private static double zoom(double mapPx, double worldPx, double fraction) {
        final double LN2 = .693147180559945309417;
        return (Math.log(mapPx / worldPx / fraction)) / LN2;
    }

}
