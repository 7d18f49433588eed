/*
 * Picture view that registers itself with a Picture model and shows that picture's upload
 * progress. setPicture moves the registration from the old Picture to the new one, and detaching
 * from the window removes it. During an upload the callbacks switch the inherited view switcher to
 * the progress bar and update it, then switch back to the image on finish or show an error image
 * on failure.
 */
package com.jalvavex.JalvaVex.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;

import com.jalvavex.JalvaVex.picture.Picture;
import com.zalravio.wilda.R;
import com.zalravio.wilda.network.CountingMultipartEntity;
import com.zalravio.wilda.picture.PictureView;

/**
 * PictureView with upload progress shown in its ProgressBar
 */
public class LHPictureView extends PictureView implements CountingMultipartEntity.IProgressListener {
	private static final String TAG = "LHPictureView";
	private int mSize = 3, mPreferredHeight, mPreferredWidth;
	private Picture mPic;
	private boolean mEditable;

	public LHPictureView(Context context, AttributeSet attrs) {
		super(context, attrs);

		if (attrs != null) {
			// Both values default to 0 when the attribute is absent; getPreferredSize returns the
			// width.
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PictureView);

			mPreferredHeight = a.getInt(R.styleable.PictureView_preferredHeight, 0);
			mPreferredWidth = a.getInt(R.styleable.PictureView_preferredWidth, 0);

			a.recycle();
		}
	}

	public void setPicture(Picture pic) {
		if (mPic != null)
			mPic.removePictureView(this);

		mPic = pic;

		if (mPic != null)
			mPic.addPictureView(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		if (mPic != null)
			mPic.removePictureView(this);
	}

	/*
	 * PROGRESSBAR HANDLER
	 */

	@Override
	public void transferred(long transferred, float percentage) {
		Log.d(TAG, String.format("Picture upload transferred: %f", percentage));
		// The float percentage is cut to an int, so 42.9 shows as 42.
		mProgressBar.setProgress((int) percentage);
	}

	@Override
	public void onStartUpload() {
		Log.d(TAG, "onStartUpload");
		// Progress is reset to 0 for each new upload.
		setDisplayedChild(PROGRESS_BAR);
		transferred(0, 0f);
	}

	@Override
	public void onFinishUpload() {
		Log.d(TAG, "onFinishUpload");
		setDisplayedChild(IMAGE);
	}

	@Override
	public Activity getActivity() {
		// The context must be an Activity for this cast.
		return (Activity) getContext();
	}

	@Override
	public void onFailure() {
		Log.d(TAG, "onFailure");
		showErrorImage();
	}

	public Picture getPicture() {
		return mPic;
	}

	/**
	 * Set whether the picture is editable
	 */
	public void setEditable(boolean editable) {
		mEditable = editable;
	}
	
	/**
	 * Whether the picture is editable
	 */
	public boolean isEditable() {
		return mEditable;
	}
	
	public int getPreferredSize() {
		return mPreferredWidth;
	}
}
