/*
 * Tracks one picture through upload or download: a local copy (content URI plus a file copied into
 * the private upload directory), the server URL and thumbnail sizes read from JSON metadata, and a
 * status string that decides how each attached LHPictureView renders. Pictures come from a local
 * URI (pending or noimage), from server metadata via fromJSON, from a URL and status, or from a
 * Parcel. As a progress listener it receives upload events and forwards them to its registered
 * views, moving start and finish onto each view's activity UI thread.
 */
package com.jalvavex.JalvaVex.picture;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.jalvavex.JalvaVex.JalvaVex;
import com.jalvavex.JalvaVex.utils.Prefs;
import com.jalvavex.JalvaVex.view.LHPictureView;
import com.zalravio.wilda.network.CountingMultipartEntity;
import com.zalravio.wilda.network.RequestException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Picture - Do maintains state of uploaded or downloaded pictures
 * and reference its View
 * @see LHPictureView
 */
public class Picture implements Parcelable, CountingMultipartEntity.IProgressListener {
    private static final String TAG = "LHPicture";

    /**
     * The is* methods compare mStatus against these with contentEquals; loadMetadata copies the
     * server's "status" string as is, so any other value makes all four checks false.
     */
    public static final String STATUS_SUCCESS = "success";
    public static final String STATUS_PENDING = "pending";
    public static final String STATUS_FAILURE = "failure";
    public static final String STATUS_NOIMAGE = "noimage";
    /**
     * Size codes for getUrl(int); a code is used only if it appears in mThumbnails.
     */
    public static final int SIZE_LITTLE = 1;
    public static final int SIZE_BIG = 2;
    public static final int SIZE_FULL = 3;
    /**
     * scaleImage stretches to exactly 640x640, since createScaledBitmap does not keep the aspect
     * ratio.
     */
    private static final int MAX_WIDTH = 640;
    private static final int MAX_HEIGHT = 640;
    private boolean mValid;

    private Bitmap mScaled;
    private File mFile;
    private String mPictureUrl;
    /**
     * Defaults to success, so a Picture built by the no-arg constructor or from a Parcel counts as
     * ready.
     */
    private String mStatus = STATUS_SUCCESS;
    private JSONObject mMetadata;
    /**
     * Sizes listed by the server under has_thumbnails; while null, getUrl(size) always falls back
     * to the base URL.
     */
    private int[] mThumbnails = null;

    /**
     * Views notified of upload events; adding the same view twice stores it twice and it is
     * notified twice.
     */
    private ArrayList<LHPictureView> mPictureViews = new ArrayList<LHPictureView>();
    private Uri mLocalUri;

    Picture() {
    }

    public Picture(String url, String status) {
        this();
        mPictureUrl = url;
        mStatus = status;
    }

    public Picture(Context context, Uri imageUri) {
        this();
        setNewUri(context, imageUri);
    }

    /**
     * Used by fromJSON; a missing final_url or status is rethrown as RequestException with code
     * 600.
     */
    private Picture(JSONObject json) throws RequestException {
        this();
        try {
            loadMetadata(json);
        } catch (JSONException e) {
            throw new RequestException(600, e);
        }
    }

    /**
     * Registers the view and renders the current state at once: ready pictures with a URL load the
     * size the view prefers, a local URI shows its bitmap plus a progress bar while not ready, a
     * bare file is decoded from disk, otherwise the no-image placeholder.
     */
    public void addPictureView(LHPictureView pictureView) {
        mPictureViews.add(pictureView);
        if (isReady() && getUrl() != null) {
            pictureView.loadUrl(getUrl(pictureView.getPreferredSize()));
        } else if(mLocalUri != null) {
            if(isReady()) {
                pictureView.showBitmap(mLocalUri);
            } else {
                pictureView.showBitmap(mLocalUri);
                pictureView.showProgressBar();
            }
        } else if (mFile != null) {
            // Decodes the whole file at full resolution, with no sampling.
            Bitmap bmp = BitmapFactory.decodeFile(mFile.getAbsolutePath());
            pictureView.showBitmap(bmp);
        } else {
            pictureView.showNoImage(true);
        }
    }

    public void removePictureView(LHPictureView pictureView) {
        mPictureViews.remove(pictureView);
    }

    /**
     * Copies in 2048-byte chunks and closes only the output stream; the caller closes the input.
     * The first write has length 0 because bytes starts at 0, then each pass writes what the
     * previous read returned until read gives -1.
     */
    private void copyFile(InputStream fis, FileOutputStream fos)
            throws IOException {
        byte[] buffer = new byte[2048];
        int bytes = 0;
        while (bytes != -1) {
            fos.write(buffer, 0, bytes);
            bytes = fis.read(buffer, 0, 2048);
        }

        fos.flush();
        fos.close();
    }

    /**
     * Writes Prefs under the file name before parsing, so mFile must be set; if final_url or
     * status is missing, the Prefs entry is already written when loadMetadata throws.
     */
    public void setMetadata(Context context, JSONObject metadata)
            throws JSONException {
        Prefs.write(context,
                mFile.getName(),
                metadata.toString());
        mMetadata = metadata;
        loadMetadata(metadata);
    }

    /**
     * final_url and status are required (getString throws); has_thumbnails is optional and, when
     * absent, leaves mThumbnails unchanged.
     */
    private void loadMetadata(JSONObject metadata) throws JSONException {
        mPictureUrl = getFinalUrl(metadata);
        mStatus = metadata.getString("status");
        JSONArray jsThumbnails = metadata.optJSONArray("has_thumbnails");
        if (jsThumbnails != null) {
            mThumbnails = new int[jsThumbnails.length()];
            for(int i = 0; i < jsThumbnails.length(); i++) {
                mThumbnails[i] = jsThumbnails.getInt(i);
            }
        }
    }

    private static String getFinalUrl(JSONObject metadata) throws JSONException {
        return metadata.getString("final_url");
    }

    /**
     * Linear scan; false when no thumbnail list has been loaded.
     */
    public boolean hasThumbnail(int size) {
        if(mThumbnails != null) {
            for (int thumb : mThumbnails) {
                if (thumb == size) return true;
            }
        }
        return false;
    }

    public JSONObject getMetadata() {
        return mMetadata;
    }

    /**
     * Wraps an existing file as a pending upload with no URL set.
     */
    public Picture(Context context, String json, File file) throws RequestException {
        this();

        mStatus = STATUS_PENDING;
        setFile(file);
    }

    /**
     * Decodes the image behind the URI, stretches it to 640x640 and writes it as JPEG at quality
     * 85 into the upload directory under the given name; I/O errors are logged and shown as a
     * toast.
     */
    private void scaleImage(Context context, Uri imageUri, String name) {
        try {
            InputStream in = context.getContentResolver().openInputStream(imageUri);

            mScaled = Bitmap.createScaledBitmap(
                    BitmapFactory.decodeStream(in), MAX_WIDTH, MAX_HEIGHT, true);

            mFile = new File(PictureUploader.getDirectory(context), name);
            FileOutputStream fos = new FileOutputStream(mFile);

            mScaled.compress(Bitmap.CompressFormat.JPEG, 85, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            Log.w(TAG, e);
            Toast.makeText(context, "We are sorry, it is not possible to attach picture on your device :-(",
                    Toast.LENGTH_LONG).show();
        }
    }

    private Bitmap getScaledBitmap() {
        return mScaled;
    }

    private void setFile(File file) {
        mFile = file;
    }

    public File getFile() {
        return mFile;
    }

    /**
     * The file name is the key used in Prefs; it is null when there is no file.
     */
    public String getId() {
        return mFile != null ? mFile.getName() : null;
    }

    /**
     * Clears metadata, removes the map entry keyed by the URL, deletes the local copy and marks
     * success; exceptions from the removal or delete are only logged, so status still becomes
     * success.
     */
    public void setUploaded() {
        mMetadata = null;
        try {
            JalvaVex.gPicturesForUpload.remove(getUrl());
            if (mFile != null)
                mFile.delete();
        } catch (Exception e) {
            Log.w(TAG, e);
        }

        mStatus = STATUS_SUCCESS;
    }

    public void setFailure() {
        mStatus = STATUS_FAILURE;
    }

    public boolean isValid() {
        return mValid;
    }

    public boolean isFailed() {
        return mStatus.contentEquals(STATUS_FAILURE);
    }

    public boolean isReady() {
        return mStatus.contentEquals(STATUS_SUCCESS);
    }

    public boolean isPending() {
        return mStatus.contentEquals(STATUS_PENDING);
    }

    public boolean isNoImage() {
        return mStatus.contentEquals(STATUS_NOIMAGE);
    }

    public String getUrl() {
        return mPictureUrl;
    }

    /**
     * Example: with mThumbnails {1, 2}, getUrl(2) returns the _2 variant, while getUrl(3) or
     * getUrl(0) returns the base URL.
     */
    public String getUrl(int size) {
        return (size <= 0 || !hasThumbnail(size)) ? getUrl() : getPictureUrl(size);
    }

    /**
     * Inserts "_<size>" before the last dot, e.g. size 2 turns ".../img.jpg" into
     * ".../img_2.jpg". On any exception, or when the URL's path has no dot, the original URL is
     * returned.
     */
    private String getPictureUrl(int size) {
        try {
            URL normalUrl = new URL(mPictureUrl);
            String imageFile = normalUrl.getFile();
            // The dot test looks at the URL's path and query, but the split below uses the last
            // dot of the whole string.
            if(imageFile != null && imageFile.lastIndexOf(".") != -1) {
                int dotIndex = mPictureUrl.lastIndexOf(".");
                CharSequence extension = mPictureUrl.subSequence(dotIndex, mPictureUrl.length());
                CharSequence firstPart = mPictureUrl.subSequence(0, dotIndex);
                return String.format("%s_%d%s", firstPart, size, extension);
            }
        } catch (Exception e) {
            Log.w(TAG, "Cannot transform picture URL to resized url!", e);
        }
        return mPictureUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only file path, URL and local URI are written; status, metadata, thumbnails and views are
     * not, so the restored Picture has the default success status.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mFile == null ? null : mFile.getAbsolutePath());
        dest.writeString(mPictureUrl);
        dest.writeParcelable(mLocalUri, 0);
    }

    /**
     * Reads in the same order writeToParcel writes: file path, URL, local URI.
     */
    private Picture(Parcel in) {
        this();
        String file = in.readString();
        if (file != null)
            mFile = new File(file);
        mPictureUrl = in.readString();
        mLocalUri = in.readParcelable(null);
    }

    public static final Parcelable.Creator<Picture> CREATOR = new Parcelable.Creator<Picture>() {
        public Picture createFromParcel(Parcel in) {
            return new Picture(in);
        }

        public Picture[] newArray(int size) {
            return new Picture[size];
        }
    };

    /**
     * Inserts a new MediaStore image entry for a camera app to write into; each call creates
     * another entry with the same title.
     */
    public static Uri getNewImageUri(Context context) {
        String fileName = "new-photo-name.jpg";
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, fileName);
        values.put(MediaStore.Images.Media.DESCRIPTION, "Image capture by camera");
        return context.getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Only resets the status; registered views are not notified.
     */
    public void restart() {
        mStatus = STATUS_PENDING;
    }

    public String getStatus() {
        return mStatus;
    }

    /**
     * Marks failure and deletes the local copy; mFile must be non-null here.
     */
    public void setFailedForever() {
        setFailure();
        mFile.delete();
    }

    /**
     * When the object is collected, removes the map entry keyed by its file name, if the map
     * exists and a file is set.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        String id = getId();
        if(JalvaVex.gPicturesForUpload != null && id != null) {
            JalvaVex.gPicturesForUpload.remove(id);
        }
    }

    public Uri getLocalUri() {
        return mLocalUri;
    }

    /***************************UPLOAD EVENTS***************************/

    public void onDeleted() {
        Log.d(TAG, "onDeleted");
    }

    public void setPendingStatus() {
        Log.d(TAG, "setPendingStatus");
    }

    public void setSuccessStatus() {
        Log.d(TAG, "setSuccessStatus");
    }

    /**
     * Returns null; event handlers use each view's own activity instead.
     */
    @Override
    public Activity getActivity() {
        return null;
    }

    /**
     * Called from the uploader's worker thread, so each view's callback is posted to that view's
     * activity UI thread.
     */
    @Override
    public void onStartUpload() {

        Log.d(TAG, "onStartUpload");
        for (final LHPictureView v : mPictureViews) {
            v.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    v.onStartUpload();
                }
            });
        }
    }

    /**
     * Unlike start and finish, progress reaches views on the calling thread.
     */
    @Override
    public void transferred(long num, final float percent) {
        Log.d(TAG, String.format("transferred (%dB - %f%%)", num, percent));
        for (LHPictureView v : mPictureViews) {
            v.transferred(num, percent);
        }
    }

    /**
     * setUploaded runs first, deleting the local file and setting success, before the views switch
     * to the local URI bitmap.
     */
    @Override
    public void onFinishUpload() {
        Log.d(TAG, "onFinishUpload");
        this.setUploaded();
        for (final LHPictureView v : mPictureViews) {
            v.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    v.showBitmap(mLocalUri);
                }
            });
        }
    }

    @Override
    public void onFailure() {
        Log.d(TAG, "onFailure");
    }

    /**
     * Reuses the in-progress upload registered under the metadata's final_url, so the same object
     * and its views carry on; otherwise builds a new Picture from the metadata. A missing
     * final_url is rethrown as RequestException with code 600.
     */
    public static Picture fromJSON(JSONObject metadata) throws RequestException {
        try {
            Picture pic = JalvaVex.gPicturesForUpload.get(getFinalUrl(metadata));
            if (pic == null) {
                pic = new Picture(metadata);
            }
            return pic;
        } catch (JSONException e) {
            throw new RequestException(600, e);
        }
    }

    /**
     * A null URI gives status noimage; otherwise status is pending and the content is copied into
     * a new random-named .jpg in the upload directory, with copy errors only logged, so the file
     * may stay empty. URL, validity and thumbnails are reset either way.
     */
    public void setNewUri(Context context, Uri imageUri) {
        mStatus = imageUri == null ? STATUS_NOIMAGE : STATUS_PENDING;
        mLocalUri = imageUri;
        if (mLocalUri != null) {
            mFile = new File(PictureUploader.getDirectory(context), UUID.randomUUID().toString()+".jpg");
            try {
                mFile.createNewFile();
                FileOutputStream fos = new FileOutputStream(mFile);
                InputStream is = context.getContentResolver().openInputStream(imageUri);
                copyFile(is, fos);
                is.close();
            } catch (FileNotFoundException e) {
                Log.w(TAG, e);
            } catch (IOException e) {
                Log.w(TAG, e);
            }
        }
        mPictureUrl = null;
        mValid = false;
        mThumbnails = null;
    }
}
