// Stand-in for com.google.android.gms.maps.CameraUpdateFactory (Google Maps SDK for Android, play-services-maps).
// Only the members com.fennovel.map and MapUtil call.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(final LatLng target) {
        return new CameraUpdate((map, from) -> new CameraPosition(target, from.zoom, from.tilt, from.bearing));
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate((map, from) -> new CameraPosition(target, zoom, from.tilt, from.bearing));
    }

    public static CameraUpdate zoomIn() {
        return new CameraUpdate((map, from) -> new CameraPosition(from.target, from.zoom + 1, from.tilt, from.bearing));
    }

    public static CameraUpdate zoomOut() {
        return new CameraUpdate((map, from) -> new CameraPosition(from.target, from.zoom - 1, from.tilt, from.bearing));
    }

    /**
     * Centres the bounds and takes the largest zoom at which they fit the view less padding
     * pixels on each side. A view not laid out yet (or smaller than the padding) keeps the zoom.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate((map, from) -> {
            double west = Projection.x(bounds.southwest.longitude), east = Projection.x(bounds.northeast.longitude);
            double north = Projection.y(bounds.northeast.latitude), south = Projection.y(bounds.southwest.latitude);
            LatLng center = new LatLng(Projection.lat((north + south) / 2), Projection.lng((west + east) / 2));
            int width = map.viewWidth() - 2 * padding, height = map.viewHeight() - 2 * padding;
            // Google Maps throws IllegalStateException for a map not yet laid out; this stub keeps
            // the zoom.
            if (width <= 0 || height <= 0) {
                return new CameraPosition(center, from.zoom, from.tilt, from.bearing);
            }
            // fractions of the world width the bounds take; a single point fits at any zoom
            double scale = Math.min(width / ((east - west) * map.tileSize()), height / ((south - north) * map.tileSize()));
            float zoom = (float) (Math.log(scale) / Math.log(2));
            // Google Maps sets bearing and tilt to 0 here; this stub keeps them.
            return new CameraPosition(center, zoom, from.tilt, from.bearing);
        });
    }
}
