/*
 * Tab header made of a title, an icon and an optional badge, inflated from one layout. The two
 * convenience constructors chain into the attribute constructor, which inflates and binds the
 * views, then set the title and icon from resource ids. The longer one also shows the badge.
 */
package com.jalvavex.JalvaVex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvavex.JalvaVex.R;

public class TabButton extends RelativeLayout {
    private static final String TAG = "LHTabButton";

    TextView txtTitle;
    ImageView imgIcon;
    TextView txtBadge;

    /**
     * title and icon are resource ids; notificationNmb is shown as-is in the badge.
     */
    public TabButton(Context context, AttributeSet attrs, int title, int icon, String notificationNmb) {
        this(context, attrs, title, icon);
        showBadge(notificationNmb);
    }

    public TabButton(Context context, AttributeSet attrs, int title, int icon) {
        this(context, attrs);
        txtTitle.setText(title);
        imgIcon.setImageResource(icon);
    }

    public TabButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.tab,
                this);

        txtTitle = (TextView) findViewById(android.R.id.title);
        imgIcon = (ImageView) findViewById(R.id.imgIcon);
        txtBadge = (TextView) findViewById(R.id.txtBadge);
    }

    public void showBadge(String notificationNmb) {
        txtBadge.setVisibility(View.VISIBLE);
        txtBadge.setText(notificationNmb);
    }

    /**
     * INVISIBLE rather than GONE keeps the badge's space, so the title and icon do not shift when
     * it toggles.
     */
    public void hideBadge() {
        txtBadge.setVisibility(View.INVISIBLE);
    }
}
