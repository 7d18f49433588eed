/*
 * Shows one remote picture in a frame holding an InsetPictureView, a determinate progress bar and
 * an indeterminate spinner, and setDisplayedChild picks which of them are visible. loadUrl asks
 * PictureManager for the bitmap and shows it at once on a cache hit. Otherwise this view stays
 * registered as a listener, so onStart shows the spinner and onFinish or onFailure swaps in the
 * bitmap or the failure drawable. mUrl is the url this view is registered under, and changing or
 * resetting it first unregisters the view from the old url. An optional extra listener is passed
 * start, failure and finish events as noted on each callback.
 */
package com.zalravio.wilda.picture;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zalravio.wilda.R;

public class PictureView extends FrameLayout implements IDownloadListener {
    private static final String TAG = "WildAPictureView";
    public static final String XMLNS = "http://schema.example/picture";

    private String mUrl;
    /**
     * Set only when a cached preview is shown; while it is set, onStart keeps the preview visible
     * instead of showing the spinner.
     */
    private String mPreviewUrl;
    private int mProgressResId;
    private int mNoImageResId;
    /**
     * 0 selects the plain red failure drawable.
     */
    private int mFailureResId = 0;
    /**
     * Extra listener that gets events after this view has handled them; it may be null.
     */
    private IDownloadListener mDownloadListener = null;

    protected ProgressBar mProgressBar;
    protected ProgressBar mSpinner;
    protected InsetPictureView mImageView;
    
    /**
     * Values for setDisplayedChild's switch.
     */
    protected static final int IMAGE = 0;
    protected static final int PROGRESS_BAR = 1;
    protected static final int SPINNER = 2;
    
    /*
     * Constructors
     */
    public PictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PictureView);
            // 0 means the attribute is not set.
            mProgressResId = typedArray.getResourceId(R.styleable.PictureView_progressDrawable, 0);
            mNoImageResId = typedArray.getResourceId(R.styleable.PictureView_noImageDrawable, 0);
            typedArray.recycle();
        }
        
        // mFailureResId is still 0 here on every construction, so the hook always runs; in this
        // class it does nothing.
        if (mFailureResId == 0) {
        	setupFailureResId(context);
        }
        
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated into this frame, which is why the findViewById calls below find
        // its children.
        inflater.inflate(R.layout.picture_view, this);
        mProgressBar = (ProgressBar)findViewById(R.id.progressBar);
        mProgressBar.setIndeterminate(false);
        mSpinner = (ProgressBar)findViewById(R.id.spinner);
        mSpinner.setIndeterminate(true);
        mImageView = (InsetPictureView)findViewById(R.id.picture);
 	    // The placeholder shows from the start, before any url is loaded.
 	    mImageView.setImageDrawable(getNoImageDrawable());
        mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        this.setBackgroundResource(android.R.color.transparent);
    }
    
    public void setDownloadListener(IDownloadListener downloadlistener){
    	mDownloadListener = downloadlistener;
    }
    
    protected void setupFailureResId(Context ctx) {
    }
    
    /*
     * Actual picture manipulation methods
     */
    public void loadUrl(String aUrl) {
    	Log.d(TAG, "url to load: " + aUrl);
        if(mUrl != null) {
        	// Same url: the existing registration, download and image are kept, and the image slot
        	// is only made visible.
        	if(aUrl != null && mUrl.contentEquals(aUrl)) {
        		// Return, we are already do the proper download or download has finished
        		// Make sure we showing the image
            	this.setDisplayedChild(IMAGE);
        		Log.d(TAG, String.format("Requested url %s is same as the actual url, nothing to do...", aUrl));
            	return;
            }
            
        	// Unregisters from the old url first; if this view was its last listener, that
        	// download is cancelled.
        	PictureManager.removeListener(mUrl, this);
        }
        mUrl = aUrl;

        // Reset preview url
        mPreviewUrl = null;
        
        // The placeholder replaces the previous image while the new one loads. showNoImage()
        // passes false, so it keeps the mUrl just set.
        showNoImage();
        
        // A null or blank url leaves the placeholder showing, with mUrl set to that value and no
        // download started.
        if(aUrl != null && !aUrl.trim().contentEquals("")) {
        
	        // On a miss this view is now registered, so the bitmap arrives later through onFinish.
	        Bitmap bmp = PictureManager.getImage(getContext(), aUrl, this);
	        
	        if(bmp != null) {
	            showBitmap(bmp);
	        }
        }
    } // end loadUrl(String)
    
    /**
     * Unlike loadUrl(String), this skips the same-url shortcut and the placeholder reset. It also
     * keeps any earlier mPreviewUrl when no cached preview is found.
     */
    public void loadUrl(String pictureUrl, String previewUrl) {
        // must check if we have cached version of preview
        if(previewUrl != null) {
            Bitmap bmp = PictureManager.optImage(previewUrl);
            
            if(bmp != null) {
                mPreviewUrl = previewUrl;
                showBitmap(bmp);
            }
        }
        
        // Leaves the old url as loadUrl(String) does; a blank pictureUrl makes getImage throw.
        PictureManager.removeListener(mUrl, this);
        mUrl = pictureUrl;
        Bitmap bmp = PictureManager.getImage(getContext(), pictureUrl, this);
        
        if(bmp != null) {
            showBitmap(bmp);
        } else {
            // Only the spinner is made visible and the image view is left as it was, so a shown
            // preview stays in place, unlike setDisplayedChild(SPINNER).
            mSpinner.setVisibility(View.VISIBLE);
        }
    } // end loadUrl(String, String)

    public void showProgressBar() {
        setDisplayedChild(PROGRESS_BAR);
    }
    
    public void showBitmap(Bitmap bmp) {
        // Unlike the Uri and resource variants, this keeps mUrl and the registration in place.
        this.setDisplayedChild(IMAGE);
        mImageView.setImageBitmap(bmp);
    }
    
    public void showBitmap(Uri uri) {
        this.setDisplayedChild(IMAGE);
        // A local uri replaces any pending download. reset unregisters this view and clears mUrl,
        // so a later loadUrl with the same url starts over.
        reset();
        mImageView.setImageURI(uri);
    }
    
    public void showDrawable(int resId) {
        this.setDisplayedChild(IMAGE);    	
    	reset();
        mImageView.setImageResource(resId);
    }
    
    public void showNoImage() {
    	showNoImage(false);
    }
    
    public void showNoImage(boolean removeListener) {
    	this.setDisplayedChild(IMAGE);
    	// With false, mUrl and the registration stay in place, which is what loadUrl needs right
    	// after setting a new url.
    	if(removeListener) {
    		reset();
    	}
    	
        mImageView.setImageDrawable(getNoImageDrawable());
    }
    
    private void reset() {
        // removeListener ignores a null url. Otherwise this may cancel the download if this view
        // was its last listener.
        PictureManager.removeListener(mUrl, this);
        mUrl = null;
    }
    
    public void showErrorImage() {
		this.setDisplayedChild(IMAGE);
        // With mUrl now null, loading the same url again retries the download instead of taking
        // the same-url shortcut.
        reset();

		mImageView.setImageDrawable(getFailureDrawable());
    }
    
    public void setRoundCorners(boolean enable) {
        mImageView.setRoundCorners(enable);
    } // end setRoundCorners(boolean)    
    
    public boolean getRoundCorners() {
        return mImageView.hasRoundCorners();
    } // end getRoundCorners()    

    public void setAlpha(int alpha) {
        mImageView.setAlpha(alpha);
    } // end setAlpha(int)    

    public void setInset(boolean enable) {
        mImageView.setInset(enable);
    } // end setInset(boolean)    
    
    public boolean getInset() {
        return mImageView.isInset();
    } // end getInset()    

    /*
     * Private methods
     */
    private Drawable getNoImageDrawable() {
        // 0 means the noImageDrawable attribute was not set, so a new plain white drawable is
        // used.
        return mNoImageResId == 0 ? new ColorDrawable(Color.WHITE) : getContext().getResources().getDrawable(mNoImageResId);
    } // end getNoImageDrawable
    
    private Drawable getFailureDrawable() {
        return mFailureResId == 0 ? new ColorDrawable(Color.RED) : getContext().getResources().getDrawable(mFailureResId);
    } // end getFailureDrawable
    
    /*
     * Implementation of IDownloadListener
     */
    @Override
    public void onStart(PictureDownloader dwnldr) {
        // While a preview is shown, the spinner stays hidden and the extra listener is not told
        // the download started.
        if(mPreviewUrl == null) {
            setDisplayedChild(SPINNER);
            if(mDownloadListener != null){
        		mDownloadListener.onStart(dwnldr);
        	}
        }
    }

    /**
     * shows the given child view and hides the others
     */
	protected void setDisplayedChild(int slot) {
		// PROGRESS_BAR keeps the image visible under the bar, SPINNER hides the image, and any
		// other value changes nothing.
		switch (slot) {
		case IMAGE:
			mProgressBar.setVisibility(View.INVISIBLE);
			mSpinner.setVisibility(View.INVISIBLE);
			mImageView.setVisibility(View.VISIBLE);
			break;
		case PROGRESS_BAR:
			mProgressBar.setVisibility(View.VISIBLE);
			mSpinner.setVisibility(View.INVISIBLE);
			mImageView.setVisibility(View.VISIBLE);
			break;
		case SPINNER:
			mProgressBar.setVisibility(View.INVISIBLE);
			mSpinner.setVisibility(View.VISIBLE);
			mImageView.setVisibility(View.INVISIBLE);
			break;
		default:
		}
	}

	@Override
	public void onFailure(PictureDownloader dwnldr) {
        // The error image goes up before the extra listener hears of the failure.
        showErrorImage();
        if(mDownloadListener != null){
    		mDownloadListener.onFailure(dwnldr);
    	}
    }

    /* (non-Javadoc)
     * @see com.zalravio.wilda.picture.IDownloadListener#onFinish(com.zalravio.wilda.picture.PictureDownloader, android.graphics.Bitmap)
     */
    @Override
	public void onFinish(PictureDownloader dwnldr, Bitmap bmp) {
		// The out-of-memory marker is never shown. The cache is emptied, a dialog offers to end
		// the activity, and the extra listener gets no onFinish.
		if(bmp == PictureDownloader.OUTOFMEMORY) {
			final Context ctx = getContext();        	
        	String outOfMemory = "There is not enough memory available to run this activity.";
        	// The message comes from a string resource looked up by name when one exists, and
        	// otherwise from the English text above.
        	int res = ctx.getResources().getIdentifier("string/str_outOfMemory", null, ctx.getPackageName());
        	if(res != 0) {
        		outOfMemory = ctx.getResources().getString(res);
        	}
        	// Clear the whole image cache
        	PictureManager.clearCache();
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                
                builder.setMessage(outOfMemory)
                       .setCancelable(true)
                       .setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                           public void onClick(DialogInterface dialog, int id) {
                               // Only an Activity context can be finished; with any other context
                               // the button just closes the dialog.
                               if(ctx instanceof Activity) {
                                   Activity act = (Activity)ctx;
                                   // Sets RESULT_CANCELED, with the activity's own starting intent
                                   // as data, before finishing.
                                   act.setResult(Activity.RESULT_CANCELED, act.getIntent());
                                   act.finish();
                               }
                           }
                       });
                AlertDialog alert = builder.create();
            alert.show();
        } else {
            // A null result also lands here, and setImageBitmap(null) leaves the image view empty.
            showBitmap(bmp);
			if(mDownloadListener != null){
				mDownloadListener.onFinish(dwnldr, bmp);
			}
		}
	}

    /*
     * Getters
     */
    public String getUrl() {
        // Null after reset, showErrorImage or a local image, none of which ties this view to a
        // download.
        return mUrl;
    }

	public void showSpinner() {
		setDisplayedChild(SPINNER);
	} // end showSpinner
}
