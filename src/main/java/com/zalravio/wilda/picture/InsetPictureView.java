package com.zalravio.wilda.picture;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zalravio.wilda.R;

/*
 * Draw image with transparent borders and min padding
 * nine patched image R.drawable.bg_picture_list   
 */
public class InsetPictureView extends ImageView {
    /*
     * Constants
     */
    private static final String TAG = "MEETInsetPictureView";
    public static final float DEFAULT_RADIUS = 4;
    /**
     * Static, so each new view replaces the drawable shared by all instances, and every view draws
     * whichever was loaded last.
     */
    private static NinePatchDrawable mInsetDrawable;
    
    /*
     * Preferences
     */
    private boolean mInset;
    private boolean mRoundCornersEnabled;
    private float mRoundCornersRadius = DEFAULT_RADIUS;
	
    public InsetPictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        Resources myResources = context.getResources();
        mInsetDrawable = (NinePatchDrawable) myResources.getDrawable(R.drawable.bg_picture_list);
    } // end constructor(Context, AttributeSet)
    
    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        RectF rect = null;
        
        // Clips to a rounded rectangle before the image is drawn so its corners are cut. The inset
        // also enters here, so rect is never null below.
        if (this.hasRoundCorners() || this.isInset()) {
            rect = new RectF(0, 0, w, h);
            Path path = new Path();
            // The radius is stored in dp and scaled here, e.g. 4 dp at density 1.5 gives 6 px.
            float r = densityScale(getRoundCornersRadius());
            path.addRoundRect(rect, r, r, Path.Direction.CW);
            canvas.clipPath(path);
        }

        super.onDraw(canvas);
        
        // The nine-patch is drawn after the image so that it lies on top of it.
        if (this.isInset()) {
            Path path = new Path();
            path.addRect(rect, Path.Direction.CW);
            canvas.clipPath(path);
            Rect r = new Rect(0, 0, w, h);
            applyInset(canvas, r);
        }
    } // end onDraw(Canvas)
    
    /** Adds a bitmap inset that helps simulate rounded corners. */
    private void applyInset(Canvas canvas, Rect r) {
        // Sets the bounds of the nine patch drawable
        // to this r and draws the nine patch inset.
        mInsetDrawable.setBounds(r);
        mInsetDrawable.draw(canvas);
    } // end applyInset(Canvas, Rect)
    
    /**
     * Converts dp to pixels with the default display's density, which is read again on every call.
     */
    private float densityScale(float dp) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.density * dp;
    } // end densityScale(float)

    public void setRoundCorners(boolean enable) {
        mRoundCornersEnabled = enable;
    } // end setRoundCorners(boolean)    
    
    public boolean hasRoundCorners() {
        return mRoundCornersEnabled;
    } // end hasRoundCorners()
    
    public void setInset(boolean enable) {
        mInset = enable;
    } // end setInset(boolean)    
    
    public boolean isInset() {
        return mInset;
    } // end isInset()

    /**
     * sets the radius (in density independent pixels)
     * of the image's round corners
     */
    public void setRoundCornersRadius(float radius) {
    	mRoundCornersRadius = radius;
    }
    
    public float getRoundCornersRadius() {
    	return mRoundCornersRadius;
    }
}
