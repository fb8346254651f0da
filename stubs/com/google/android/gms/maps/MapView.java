// Stand-in for com.google.android.gms.maps.MapView (Google Maps SDK for Android, play-services-maps),
// which draws nothing without Google Play services. Only the members com.fennovel.map calls.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

/**
 * A plain map view: no tiles, a solid background by map type, and the GoogleMap's lines,
 * circles and markers drawn as simple shapes at their Web Mercator positions. Dragging pans the
 * camera; a tap reports the touched point to the map click listener.
 */
public class MapView extends FrameLayout {
    private static final int COLOR_NORMAL = 0xFFEAE6DF, COLOR_SATELLITE = 0xFF2E4A35, COLOR_NONE = 0xFFFFFFFF;
    private static final int COLOR_MARKER = 0xFFE53935;
    private final GoogleMap map = new GoogleMap(this);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final int touchSlop;
    private boolean destroyed, dragging;
    private float downX, downY, lastX, lastY;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        density = getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** The stand-in keeps no state between instances, so there is nothing to restore. */
    public void onCreate(Bundle savedInstanceState) {
    }

    /**
     * Empty, as is onPause: this stub has nothing to start or stop, whereas the SDK view needs
     * these lifecycle calls forwarded to it to run.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    /** After this no GoogleMap is handed out any more. */
    public void onDestroy() {
        destroyed = true;
        map.loadedCallback = null;
    }

    /** Hands the GoogleMap to the callback on the main thread, after the caller's code has run. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        mainHandler.post(() -> {
            if (!destroyed) {
                callback.onMapReady(map);
            }
        });
    }

    /** Calls the map's loaded callback once the view has a size. */
    void checkLoaded() {
        final GoogleMap.OnMapLoadedCallback callback = map.loadedCallback;
        if (callback != null && getWidth() > 0 && getHeight() > 0) {
            map.loadedCallback = null;
            mainHandler.post(callback::onMapLoaded);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        checkLoaded();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int type = map.getMapType();
        canvas.drawColor(type == GoogleMap.MAP_TYPE_SATELLITE ? COLOR_SATELLITE
                : type == GoogleMap.MAP_TYPE_NONE ? COLOR_NONE : COLOR_NORMAL);
        Projection projection = map.getProjection();
        paint.setStyle(Paint.Style.STROKE);
        for (Polyline line : map.polylines) {
            paint.setColor(line.getColor());
            paint.setStrokeWidth(line.getWidth());
            Point last = null;
            for (LatLng point : line.getPoints()) {
                Point p = projection.toScreenLocation(point);
                if (last != null) {
                    canvas.drawLine(last.x, last.y, p.x, p.y, paint);
                }
                last = p;
            }
        }
        for (Circle circle : map.circles) {
            Point c = projection.toScreenLocation(circle.getCenter());
            float radius = projection.metersToPixels(circle.getRadius(), circle.getCenter().latitude);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(circle.getFillColor());
            canvas.drawCircle(c.x, c.y, radius, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(circle.getStrokeColor());
            paint.setStrokeWidth(circle.getStrokeWidth());
            canvas.drawCircle(c.x, c.y, radius, paint);
        }
        for (Marker marker : map.markers) {
            drawMarker(canvas, projection.toScreenLocation(marker.getPosition()), marker);
        }
    }

    /** The icon with its bottom centre on the point (a red dot without one), then its info window. */
    private void drawMarker(Canvas canvas, Point p, Marker marker) {
        Bitmap icon = marker.getIcon() == null ? null : marker.getIcon().getBitmap(getResources());
        float width = icon == null ? 16 * density : icon.getWidth(), height = icon == null ? 16 * density : icon.getHeight();
        float left = p.x - width / 2, top = p.y - height;
        if (icon != null) {
            canvas.drawBitmap(icon, left, top, null);
        } else {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(COLOR_MARKER);
            canvas.drawCircle(p.x, p.y - height / 2, width / 2, paint);
        }
        // Each marker whose info window was shown keeps drawing it, so several can be open at
        // once, whereas the SDK shows one info window at a time.
        if (!marker.isInfoWindowShown()) {
            return;
        }
        String text = marker.getSnippet() == null || marker.getSnippet().isEmpty() ? marker.getTitle()
                : marker.getTitle() + "\n" + marker.getSnippet();
        String[] lines = text.split("\n");
        paint.setTextSize(14 * density);
        float lineHeight = paint.getFontSpacing(), pad = 6 * density, textWidth = 0;
        for (String line : lines) {
            textWidth = Math.max(textWidth, paint.measureText(line));
        }
        float x = left + width * marker.getInfoWindowAnchorU(), y = top + height * marker.getInfoWindowAnchorV();
        RectF box = new RectF(x - textWidth / 2 - pad, y - lines.length * lineHeight - 2 * pad, x + textWidth / 2 + pad, y - pad);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFFFFFFF);
        canvas.drawRoundRect(box, pad, pad, paint);
        paint.setColor(0xFF333333);
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], box.left + pad, box.top + pad + (i + 1) * lineHeight - paint.descent(), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                    dragging = true;
                    map.gestureStarted();
                }
                if (dragging) {
                    map.panBy(lastX - event.getX(), lastY - event.getY());
                    lastX = event.getX();
                    lastY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    map.cameraIdle();
                } else if (map.clickListener != null) {
                    map.clickListener.onMapClick(map.getProjection().fromScreenLocation(
                            new Point(Math.round(event.getX()), Math.round(event.getY()))));
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
