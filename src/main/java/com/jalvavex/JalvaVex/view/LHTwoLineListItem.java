/*
 * Two-line list row that inflates the platform simple_list_item_2 layout into itself and applies
 * the app's clickable list background.
 */
package com.jalvavex.JalvaVex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TwoLineListItem;

import com.jalvavex.JalvaVex.R;

public class LHTwoLineListItem extends TwoLineListItem {
	private static final String TAG = "LHTwoLineListItem";

	public LHTwoLineListItem(Context context) {
		this(context, null);
	}

	public LHTwoLineListItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LHTwoLineListItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		LayoutInflater inflater;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(android.R.layout.simple_list_item_2, this);

		setBackgroundResource(R.drawable.bg_list_clickable);
		
		// Called by hand because the children are added in code, so TwoLineListItem can look up
		// its two text views after this inflation.
		onFinishInflate();
	}
}
