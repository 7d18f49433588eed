/*
 * Sliding drawer that records whether it is locked and, while locked, reports every touch as
 * unhandled without passing it to the drawer.
 */
package com.jalvavex.JalvaVex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SlidingDrawer;

/**
 * This class provides support for lock and unlock functions 
 */
public class LHSlidingDrawer extends SlidingDrawer {
	private static final String TAG = "LHSlidingDrawer";
	/**
	 * Set after the superclass call in lock and unlock, and read on every touch event.
	 */
	private boolean mLocked = false;

	public LHSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LHSlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void lock() {
		super.lock();
		mLocked = true;
	}

	@Override
	public void unlock() {
		super.unlock();
		mLocked = false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mLocked ? false : super.onTouchEvent(event);
	}
}
