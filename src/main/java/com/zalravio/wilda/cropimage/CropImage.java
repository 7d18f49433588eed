/*
 * Reads crop and output settings from the intent extras and decodes the picture once into mBitmap,
 * shown for the user and reused by save. The decode is reduced by powers of two but never below
 * the output size. save takes a centred part with the requested ratio, scales it to the output
 * size and compresses it to the output Uri. Either button finishes the activity with a result
 * code.
 */
package com.zalravio.wilda.cropimage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.zalravio.wilda.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows the picture of the intent's data. Save crops it to the centre part with the aspectX:aspectY
 * ratio, scales that to outputX x outputY, writes it as a JPEG to the MediaStore.EXTRA_OUTPUT Uri
 * and returns RESULT_OK; discard returns RESULT_CANCELED. A picture that can't be read or written
 * also ends with RESULT_CANCELED.
 */
public class CropImage extends Activity implements View.OnClickListener {
	private static final String TAG = "WildACropImage";

	private Bitmap mBitmap;
	private Uri mOutput;
	private int mAspectX, mAspectY, mOutputX, mOutputY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cropimage);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Missing extras read as 0, and 0 turns off both the ratio crop and the scaling.
			mAspectX = extras.getInt("aspectX");
			mAspectY = extras.getInt("aspectY");
			mOutputX = extras.getInt("outputX");
			mOutputY = extras.getInt("outputY");
			mOutput = extras.getParcelable(MediaStore.EXTRA_OUTPUT);
		}

		// A missing Uri or a failed decode ends the activity at once with RESULT_CANCELED.
		mBitmap = load(getIntent().getData());
		if (mBitmap == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		((ImageView) findViewById(R.id.image)).setImageBitmap(mBitmap);
		findViewById(R.id.save).setOnClickListener(this);
		findViewById(R.id.discard).setOnClickListener(this);
	}

	/** Decodes the picture, halved while it stays at least as large as the output. */
	private Bitmap load(Uri uri) {
		if (uri == null) {
			return null;
		}
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only outWidth and outHeight, without allocating pixels; the
			// stream is then opened again for the real decode.
			options.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();

			options.inSampleSize = 1;
			// Example: a 4000x3000 picture with output 500x500. inSampleSize goes from 1 to 2,
			// because 2000x1500 still covers 500x500, and then to 4 (1000x750). It stops at 4
			// because halving again gives a height of 375, below 500, so the picture decodes at
			// about 1000x750.
			while (mOutputX > 0 && mOutputY > 0
					&& options.outWidth / (options.inSampleSize * 2) >= mOutputX
					&& options.outHeight / (options.inSampleSize * 2) >= mOutputY) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			in = getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (IOException e) {
			Log.w(TAG, "Cannot read " + uri, e);
			return null;
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save:
			setResult(save() ? RESULT_OK : RESULT_CANCELED);
			finish();
			break;
		case R.id.discard:
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
	}

	private boolean save() {
		int width = mBitmap.getWidth();
		int height = mBitmap.getHeight();
		// The largest centred part with the requested ratio; the whole picture without one.
		if (mAspectX > 0 && mAspectY > 0) {
			// Compares width/height with aspectX/aspectY by cross-multiplying in long, which
			// avoids division and int overflow. Example: 1000x750 with 1:1 is the wider side, so
			// width becomes 750*1/1 = 750, giving a 750x750 crop.
			if ((long) width * mAspectY > (long) height * mAspectX) {
				width = (int) ((long) height * mAspectX / mAspectY);
			} else {
				height = (int) ((long) width * mAspectY / mAspectX);
			}
		}
		// The offsets centre the crop: for 750x750 out of 1000x750, that is (1000-750)/2 = 125
		// from the left and 0 from the top.
		Bitmap cropped = Bitmap.createBitmap(mBitmap, (mBitmap.getWidth() - width) / 2, (mBitmap.getHeight() - height) / 2, width, height);
		if (mOutputX > 0 && mOutputY > 0) {
			// Scaled to exactly outputX by outputY with filtering; if that ratio differs from the
			// crop's, the picture is stretched.
			cropped = Bitmap.createScaledBitmap(cropped, mOutputX, mOutputY, true);
		}

		try {
			// Mode wt truncates whatever the Uri held before writing.
			OutputStream out = getContentResolver().openOutputStream(mOutput, "wt");
			try {
				// JPEG at quality 90; compress's return value decides between RESULT_OK and
				// RESULT_CANCELED, and the finally block closes the stream either way.
				return cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Log.w(TAG, "Cannot write " + mOutput, e);
			return false;
		}
	}
}
