/*
 * Inflates one balloon view per overlay the first time an item is tapped and reuses it for every
 * item after that. The balloon is pinned to the item's map point and lifted by the marker height.
 * mIndex remembers which item the balloon shows, so the shared click listener can pass it to
 * onBalloonTap, which subclasses override. onTap always consumes the tap.
 */
package com.jalvavex.JalvaVex.balloon;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.jalvavex.JalvaVex.R;

/**
 * Itemized overlay that shows a balloon with the title and snippet of a tapped item above its
 * marker. Tapping the balloon calls onBalloonTap; its close button hides it.
 */
public abstract class BalloonItemizedOverlay<Item extends OverlayItem> extends ItemizedOverlay<Item> {
	private final MapView mMapView;
	/** Height of the marker, so the balloon opens above it rather than over it. */
	private final int mMarkerHeight;
	private View mBalloon;
	private TextView mTitle;
	private TextView mSnippet;
	/**
	 * -1 until the first tap; the balloon and its listeners don't exist before then, so mIndex is
	 * never read while it is -1.
	 */
	private int mIndex = -1;

	private final View.OnClickListener mClicks = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.balloon_inner_layout:
				// The return value of onBalloonTap is ignored here.
				onBalloonTap(mIndex, getItem(mIndex));
				break;
			case R.id.close_img_button:
				// The view is only hidden and stays in the MapView; the next showBalloon makes it
				// visible again.
				mBalloon.setVisibility(View.GONE);
				break;
			}
		}
	};

	public BalloonItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		super(defaultMarker);
		mMapView = mapView;
		// The drawable's bounds are read once, at construction. If they are not set yet, the
		// height is 0 and the balloon sits directly on the point.
		mMarkerHeight = defaultMarker.getBounds().height();
	}

	/** A tapped balloon. Returns true when the tap was handled. */
	protected boolean onBalloonTap(int index, Item item) {
		return false;
	}

	@Override
	protected boolean onTap(int index) {
		showBalloon(index);
		return true;
	}

	private void showBalloon(int index) {
		Item item = getItem(index);
		mIndex = index;
		// Inflated without a parent so it can be added to the MapView with MapView.LayoutParams.
		if (mBalloon == null) {
			mBalloon = LayoutInflater.from(mMapView.getContext()).inflate(R.layout.balloon_overlay, null);
			mTitle = (TextView) mBalloon.findViewById(R.id.balloon_item_title);
			mSnippet = (TextView) mBalloon.findViewById(R.id.balloon_item_snippet);
			mBalloon.findViewById(R.id.balloon_inner_layout).setOnClickListener(mClicks);
			mBalloon.findViewById(R.id.close_img_button).setOnClickListener(mClicks);
		}
		setText(mTitle, item.getTitle());
		setText(mSnippet, item.getSnippet());

		// The balloon's bottom centre is anchored at the item's point with a y offset of
		// -mMarkerHeight. With a 40-pixel marker, the balloon's bottom ends 40 pixels above the
		// point, at the marker's top.
		MapView.LayoutParams params = new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				item.getPoint(), 0, -mMarkerHeight, MapView.LayoutParams.BOTTOM_CENTER);
		// The first show adds the view and later shows only move it, because adding a view that
		// already has a parent throws.
		if (mBalloon.getParent() == null) {
			mMapView.addView(mBalloon, params);
		} else {
			mBalloon.setLayoutParams(params);
		}
		mBalloon.setVisibility(View.VISIBLE);
	}

	private static void setText(TextView view, String text) {
		view.setText(text);
		// Null or empty text hides its line, so an item without a snippet shows only its title.
		view.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
	}
}
