/*
 * Shows the app's shared picture, gPicToView. When started with ACTION_EDIT, it shows an edit
 * button that opens a menu to take a new picture from the gallery or the camera. The camera's
 * target URI is kept in mImageUri and survives recreation through the instance state. When the
 * crop returns successfully, that URI becomes the shared picture's new source, and the activity
 * finishes with RESULT_EDITED.
 */
package com.jalvavex.JalvaVex.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.jalvavex.JalvaVex.R;
import com.jalvavex.JalvaVex.model.BaseEntity;
import com.jalvavex.JalvaVex.utils.Intentor;
import com.jalvavex.JalvaVex.view.LHPictureView;

import java.io.File;
import java.io.IOException;

public class PictureDetail extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "LHImageView";

    private LHPictureView imgPicture;
    private Button btnEdit;
    private Uri pictureUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	Intent intent = getIntent();
	// getAction must not be null here; any action other than ACTION_EDIT gives a view-only screen.
	boolean editable = intent.getAction().contentEquals(Intent.ACTION_EDIT);
	pictureUri = intent.getData();

	imgPicture = (LHPictureView) findViewById(R.id.imgPicture);
	btnEdit = (Button) findViewById(R.id.btnEdit);

	imgPicture.setPicture(mApp.gPicToView);
	if (editable) {
	    showEditPanel();
	}
    }

    @Override
    protected void onResume() {
	super.onResume();
    }

    private void showEditPanel() {
	// The button is registered for a context menu, but long click is off, so the menu opens only
	// through onClick.
	registerForContextMenu(btnEdit);
	btnEdit.setVisibility(View.VISIBLE);
	btnEdit.setLongClickable(false);
    }

    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.btnEdit:
	    openContextMenu(v);
	    break;
	}
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	switch (v.getId()) {
	case R.id.btnEdit:
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.picture_source, menu);
	    menu.setHeaderTitle(R.string.picture_source);
	    break;
	default:
	    super.onCreateContextMenu(menu, v, menuInfo);
	}

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
	boolean ok = false;

	switch (item.getItemId()) {
	case R.id.mnuFromGallery:
	    Intentor.startPicSelect(this);
	    ok = true;
	    break;
	case R.id.mnuFromCamera:
	    // Keeps the URI the camera will write to, so the crop result can hand it to the picture.
	    mImageUri = Intentor.startPicCapture(this);
	    ok = true;
	    break;
	default:
	    ok = super.onContextItemSelected(item);
	}

	return ok;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
	super.onSaveInstanceState(outState);
	// Saved because the activity may be recreated while the camera or crop runs, and the URI is
	// needed afterwards.
	outState.putParcelable(EXTRA_PICTURE, mImageUri);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
	super.onRestoreInstanceState(savedInstanceState);
	mImageUri = savedInstanceState.getParcelable(EXTRA_PICTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	switch (requestCode) {
	case REQUEST_CROP_IMAGE:
	    // The cropped camera or gallery picture becomes the new picture, and the caller gets
	    // RESULT_EDITED. The camera and gallery results go to the base class, which starts the crop.
	    if (resultCode == RESULT_OK) {
		mApp.gPicToView.setNewUri(this, mImageUri);
		setResult(RESULT_EDITED);
		finish();
	    }
	    break;
	default:
	    super.onActivityResult(requestCode, resultCode, data);
	}
    }

    private Uri getTempUri() {
	return Uri.fromFile(getTempFile());
    }

    private File getTempFile() {
	// Uses a fixed temp.jpg in external storage; if createNewFile fails, the error is only logged
	// and the File is still returned.
	File f = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
	try {
	    f.createNewFile();
	} catch (IOException e) {
	    Log.w(TAG, e);
	}
	return f;
    }

    public int getContentView() {
	return R.layout.picture;
    }

    public BaseEntity getEntityObject() {
	return null;
    }
    
    @Override
    public String getTrackingName() {
	return "PictureDetail";
    }
}
