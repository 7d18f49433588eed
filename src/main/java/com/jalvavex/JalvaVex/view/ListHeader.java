/*
 * A LinearLayout that inflates list_header into itself and lets code set that layout's title text.
 */
package com.jalvavex.JalvaVex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvavex.JalvaVex.R;

/**
 * The title row of a section in a list.
 */
public class ListHeader extends LinearLayout {

	private TextView txtTitle;

	public ListHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_header,
				this);

		// The inflated children are attached to this view, so findViewById finds the title here;
		// the layout has to contain txtTitle.
		txtTitle = (TextView) findViewById(R.id.txtTitle);
	}

	public void setTitle(String title) {
		txtTitle.setText(title);
	}
}
