package com.jalvavex.JalvaVex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.google.android.maps.MapView;

/**
 * MapView with cursor transparency control. Cursor is expected to be set using setCursor method!
 */
public class LHMapView extends MapView {
	private ImageView imgCursor;

	private static final int TRANSPARENT = 160, 
			OPAQUE = 255;
	
	public LHMapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LHMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LHMapView(Context context, String apiKey) {
		super(context, apiKey);
	}

	/**
	 * Set icon for editable cursor in center of a map
	 * @param imgCursor pointer to ImageView in the design of usual Google Map pin
	 */
	public void setCursor(ImageView imgCursor) {
		this.imgCursor = imgCursor;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// setCursor must be called before the first touch, or imgCursor is null. The pin dims to
		// alpha 160 of 255 while pressed. The event always goes on to MapView so the map still
		// pans.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			imgCursor.setAlpha(TRANSPARENT);
			break;
		case MotionEvent.ACTION_UP:
			imgCursor.setAlpha(OPAQUE);
			break;
		}

		return super.onTouchEvent(ev);
	}
}
