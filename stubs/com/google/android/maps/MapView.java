/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps) that the device supplied.
 * No registry serves a working copy; this keeps only what the app calls.
 * The map is a renderer and is not rebuilt: no tiles are drawn. The view keeps its centre and
 * zoom, pans on a drag, draws its overlays over its background, lays its child views out at their
 * points and passes a tap to its overlays, using a Web Mercator projection of 256-pixel tiles.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	static final int MAX_ZOOM = 21;

	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private final MapController mController = new MapController(this);
	private GeoPoint mCenter = new GeoPoint(0, 0);
	private int mZoom = 1;

	private final int mTouchSlop;
	private float mDownX, mDownY;
	private double mDownCenterX, mDownCenterY;
	private boolean mDragging;

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setWillNotDraw(false);
	}

	public MapView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MapView(Context context, String apiKey) {
		// The API key is ignored and any Context is accepted; the real MapView requires a
		// MapActivity as its context and throws otherwise.
		this(context, null, 0);
	}

	/** No zoom controls are drawn; the zoom changes through the controller. */
	public void setBuiltInZoomControls(boolean on) {
	}

	/** The overlays, bottom first; changes to the list show on the map. */
	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public MapController getController() {
		return mController;
	}

	public GeoPoint getMapCenter() {
		return mCenter;
	}

	void setCenter(GeoPoint point) {
		mCenter = point;
		requestLayout();
		invalidate();
	}

	int setZoom(int zoomLevel) {
		mZoom = Math.max(1, Math.min(MAX_ZOOM, zoomLevel));
		requestLayout();
		invalidate();
		return mZoom;
	}

	/** The overlays, bottom first, after the background and before the child views. */
	@Override
	protected void onDraw(Canvas canvas) {
		for (Overlay overlay : mOverlays) {
			// Each overlay is drawn once, with shadow false; the real MapView first makes a pass
			// with shadow true.
			overlay.draw(canvas, this, false);
		}
	}

	/** A drag pans the map; a touch released without moving is a tap, offered to the top overlay first. */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDownCenterX = worldX(mCenter);
			mDownCenterY = worldY(mCenter);
			mDragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			float dy = ev.getY() - mDownY;
			if (mDragging || Math.hypot(dx, dy) > mTouchSlop) {
				mDragging = true;
				setCenter(fromWorld(mDownCenterX - dx, mDownCenterY - dy));
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (!mDragging) {
				GeoPoint p = fromPixels((int) ev.getX(), (int) ev.getY());
				for (int i = mOverlays.size() - 1; i >= 0; i--) {
					if (mOverlays.get(i).onTap(p, this)) {
						break;
					}
				}
			}
			return true;
		default:
			return super.onTouchEvent(ev);
		}
	}

	/** The pixel of this view at which the point lies. */
	Point toPixels(GeoPoint p) {
		return new Point((int) Math.round(worldX(p) - worldX(mCenter) + getWidth() / 2),
				(int) Math.round(worldY(p) - worldY(mCenter) + getHeight() / 2));
	}

	/** The point that lies at a pixel of this view. */
	GeoPoint fromPixels(int x, int y) {
		return fromWorld(worldX(mCenter) + x - getWidth() / 2, worldY(mCenter) + y - getHeight() / 2);
	}

	private double worldSize() {
		return 256.0 * (1 << mZoom);
	}

	private double worldX(GeoPoint p) {
		return (p.getLongitudeE6() / 1E6 + 180) / 360 * worldSize();
	}

	private double worldY(GeoPoint p) {
		double lat = Math.max(-85.05112878, Math.min(85.05112878, p.getLatitudeE6() / 1E6));
		double sin = Math.sin(Math.toRadians(lat));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize();
	}

	private GeoPoint fromWorld(double x, double y) {
		double size = worldSize();
		x = ((x % size) + size) % size;
		y = Math.max(0, Math.min(size, y));
		double lon = x / size * 360 - 180;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size))));
		return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
		measureChildren(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST));
	}

	/** A child with MapView.LayoutParams is aligned on its point, moved by its x and y; any other sits at the top left. */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			int x = 0, y = 0;
			if (child.getLayoutParams() instanceof LayoutParams) {
				LayoutParams lp = (LayoutParams) child.getLayoutParams();
				Point at = lp.point != null ? toPixels(lp.point) : new Point(0, 0);
				x = at.x + lp.x;
				y = at.y + lp.y;
				switch (lp.alignment & Gravity.HORIZONTAL_GRAVITY_MASK) {
				case Gravity.CENTER_HORIZONTAL: x -= w / 2; break;
				case Gravity.RIGHT: x -= w; break;
				}
				switch (lp.alignment & Gravity.VERTICAL_GRAVITY_MASK) {
				case Gravity.CENTER_VERTICAL: y -= h / 2; break;
				case Gravity.BOTTOM: y -= h; break;
				}
			}
			child.layout(x, y, x + w, y + h);
		}
	}

	/** Places a child view on the map at a point. */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

		public GeoPoint point;
		public int x;
		public int y;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int x, int y, int alignment) {
			super(width, height);
			this.point = point;
			this.x = x;
			this.y = y;
			this.alignment = alignment;
		}
	}
}
