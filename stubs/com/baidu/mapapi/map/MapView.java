// Stand-in for the Baidu map SDK's MapView: no tiles; draws the markers of its BaiduMap placed by
// latitude/longitude around the map centre (plain equirectangular scale), lays an InfoWindow's view
// out above its point, and hands marker taps to the map's OnMarkerClickListener.
package com.baidu.mapapi.map;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {

	// pixels per degree (in dp) at a city-sized view
	private static final float DP_PER_DEGREE = 256f * (1 << 12) / 360f;

	private final BaiduMap map = new BaiduMap(this);
	private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
		dotPaint.setColor(0xFFE53935);
		setWillNotDraw(false);
	}

	public BaiduMap getMap() {
		return map;
	}

	public void showZoomControls(boolean show) {
		// the stand-in draws no zoom controls
	}

	// The SDK's MapView holds native map resources that its activity pauses, resumes and releases
	// through these; the stand-in has none.
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	void refresh() {
		requestLayout();
		invalidate();
	}

	private Point toScreen(LatLng p) {
		LatLng c = map.center != null ? map.center : p;
		float scale = DP_PER_DEGREE * density;
		return new Point((int) (getWidth() / 2 + (p.longitude - c.longitude) * scale),
				(int) (getHeight() / 2 - (p.latitude - c.latitude) * scale));
	}

	private Drawable icon(Marker m) {
		BitmapDescriptor d = m.options.icon;
		if (d == null)
			return null;
		try {
			return getContext().getDrawable(d.resId);
		} catch (Resources.NotFoundException e) {
			return null;
		}
	}

	// Icon bounds with its bottom centre on the marker's point.
	private Rect bounds(Marker m, Drawable icon) {
		Point p = toScreen(m.options.position);
		int w = icon != null && icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : (int) (16 * density);
		int h = icon != null && icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : (int) (16 * density);
		return new Rect(p.x - w / 2, p.y - h, p.x + w / 2, p.y);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Marker m : map.markers) {
			Drawable icon = icon(m);
			Rect r = bounds(m, icon);
			if (icon != null) {
				icon.setBounds(r);
				icon.draw(canvas);
			} else {
				canvas.drawCircle(r.centerX(), r.centerY(), r.width() / 2f, dotPaint);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		InfoWindow w = map.infoWindow;
		if (w != null) {
			Point p = toScreen(w.position);
			int vw = w.view.getMeasuredWidth();
			int vh = w.view.getMeasuredHeight();
			int y = p.y + w.yOffset - vh;
			w.view.layout(p.x - vw / 2, y, p.x - vw / 2 + vw, y + vh);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			return !map.markers.isEmpty();
		if (event.getAction() == MotionEvent.ACTION_UP && map.markerClickListener != null) {
			// topmost (last added) marker first
			for (int i = map.markers.size() - 1; i >= 0; i--) {
				Marker m = map.markers.get(i);
				if (bounds(m, icon(m)).contains((int) event.getX(), (int) event.getY())) {
					map.markerClickListener.onMarkerClick(m);
					return true;
				}
			}
		}
		return super.onTouchEvent(event);
	}
}
