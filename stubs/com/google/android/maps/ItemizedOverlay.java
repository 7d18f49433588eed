/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps) that the device supplied.
 * No registry serves a working copy; this keeps only what the app calls.
 */
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * An overlay of items that share one marker. A subclass gives the items through size() and
 * createItem(int); populate() reads them. Each is drawn with the marker at its point; a tap that
 * falls on an item's marker reaches onTap(index).
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable mDefaultMarker;
	private final List<Item> mItems = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		mDefaultMarker = defaultMarker;
	}

	/** Sets the marker's bounds so that the middle of its bottom edge sits on the item's point. */
	protected static Drawable boundCenterBottom(Drawable marker) {
		int w = marker.getIntrinsicWidth();
		int h = marker.getIntrinsicHeight();
		marker.setBounds(-w / 2, -h, w - w / 2, 0);
		return marker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/** Reads every item from createItem; items are seen only after this runs. */
	protected final void populate() {
		mItems.clear();
		for (int i = 0, n = size(); i < n; i++) {
			mItems.add(createItem(i));
		}
	}

	public final Item getItem(int position) {
		return mItems.get(position);
	}

	/** Draws the marker, with its own bounds, at each item's point. */
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// The shadow argument is ignored, so every pass draws the marker itself; the real
		// ItemizedOverlay draws a skewed, darkened copy of the marker when shadow is true.
		for (Item item : mItems) {
			Point at = mapView.toPixels(item.getPoint());
			canvas.save();
			canvas.translate(at.x, at.y);
			mDefaultMarker.draw(canvas);
			canvas.restore();
		}
	}

	/** An item was tapped. Returns true when the tap was handled. */
	protected boolean onTap(int index) {
		return false;
	}

	/**
	 * Finds the items whose marker covers the tapped point and passes the one whose point is
	 * nearest to onTap(index).
	 */
	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		Point tap = mapView.toPixels(p);
		Rect bounds = mDefaultMarker.getBounds();
		int hit = -1;
		long best = Long.MAX_VALUE;
		for (int i = 0; i < mItems.size(); i++) {
			Point at = mapView.toPixels(mItems.get(i).getPoint());
			int dx = tap.x - at.x;
			int dy = tap.y - at.y;
			if (dx >= bounds.left && dx <= bounds.right && dy >= bounds.top && dy <= bounds.bottom) {
				long distance = (long) dx * dx + (long) dy * dy;
				if (distance < best) {
					best = distance;
					hit = i;
				}
			}
		}
		return hit >= 0 && onTap(hit);
	}
}
