/*
 * Screen for composing a help request. The user types text, gets a location from the location
 * service or from SelectLocation, can attach a picture and a skill list, then submits. EStates,
 * applied through setState, drives the address label and progress bar as the location callbacks
 * arrive: onLocating, onLocationChanged, onAddressed and onLocationUnavailable. mLocation,
 * maPictures, maSkills and mState are shared by the UI and CallForHelpAsyncTask, which reads them
 * when submission starts. The picture, location, state and address are saved and restored, so a
 * recreated screen resumes where it was.
 */
package com.jalvavex.JalvaVex.activity;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvavex.JalvaVex.JalvaVex;
import com.jalvavex.JalvaVex.R;
import com.jalvavex.JalvaVex.model.BaseEntity;
import com.jalvavex.JalvaVex.model.Mission;
import com.jalvavex.JalvaVex.model.Skill;
import com.jalvavex.JalvaVex.picture.Picture;
import com.jalvavex.JalvaVex.utils.BackgroundController;
import com.jalvavex.JalvaVex.utils.Intentor;
import com.jalvavex.JalvaVex.utils.Prefs;
import com.jalvavex.JalvaVex.utils.Protocol;
import com.zalravio.wilda.controller.AsyncManager;
import com.zalravio.wilda.location.LocationManager;
import com.zalravio.wilda.network.RequestException;

import java.util.ArrayList;

import junit.framework.Assert;

public class CallForHelp extends BaseLocationActivity implements TextWatcher {

	/**
	 * Provider name given to Locations built from a user-picked point; onRestoreInstanceState
	 * checks it to keep location updates stopped after recreation.
	 */
	private static final String PROVIDER_USER = "USER";

	/**
	 * setState maps each value to label text and progress bar visibility; the ordinal is saved in
	 * the instance bundle, so reordering the values changes how saved states are read back.
	 */
	private enum EStates {
		LOCATING,
		ADDRESSING,
		ADDRESSED,
		LOCATION_SERVICE_UNAVAILABLE,
		ADDRESS_UNAVAILABLE
	}

	private EditText edtText;
	private TextView txtAddress;
	private EStates mState;
	private Button btnSubmit;
	private ProgressBar prbLocating;
	/**
	 * attachImage clears before adding, so it keeps this list to one picture; index 0 is what the
	 * preview opens.
	 */
	private ArrayList<Picture> maPictures;
	/**
	 * Stays null until the skills screen returns RESULT_OK; it is passed as is to
	 * startAddSkillsToMission and createMission.
	 */
	private ArrayList<Skill> maSkills;
	private ImageButton btnAddPhoto;
	private ImageView imgAttached;
	private TextView txtCharCount;

    private final String TAG = "LHCallForHelp";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		maPictures = new ArrayList<Picture>();
		edtText = (EditText) findViewById(R.id.edtMission);
		txtAddress = (TextView) findViewById(R.id.txtAddress);
		btnSubmit = (Button) findViewById(R.id.btnNext);
		prbLocating = (ProgressBar) findViewById(R.id.prbLocating);
		btnAddPhoto = (ImageButton) findViewById(R.id.btnAddPhoto);
		imgAttached = (ImageView) findViewById(R.id.imgAttachedPicture);
		txtCharCount = (TextView) findViewById(R.id.txtCharCount);

		edtText.addTextChangedListener(this);

		// Starts out asking the user to select a location, until the base class reports locating
		// or a fix, or a saved state is restored.
		setState(EStates.LOCATION_SERVICE_UNAVAILABLE);
		// The menu is registered but long press is disabled, so it opens only from the plain click
		// in onClick, which calls showContextMenu.
		registerForContextMenu(btnAddPhoto);
        btnAddPhoto.setLongClickable(false);

		mActionBar.setButtonVisible(R.id.btnNext, true);
	}

	@Override
	protected void onResume() {
		super.onResume();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		// The action bar's Next button is wired on each resume, and onClick starts the submit task
		// from it.
		mActionBar.findViewById(R.id.btnNext).setOnClickListener(this);
		setButtonState();
		// Remaining characters are 500 minus the typed length, e.g. 120 typed shows 380;
		// onTextChanged keeps this current while typing.
		txtCharCount.setText(String.valueOf(500 - edtText.length()));
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public int getContentView() {
		return R.layout.call_for_help;
	}

	@Override
	public void onClick(View v) {
		Intent i;
		switch (v.getId()) {
		case R.id.btnNext:
			// The task runs off the UI thread and reads the current text, location, pictures,
			// skills and state when it runs.
			new AsyncManager<>(new CallForHelpAsyncTask(this, mApp, "Posting your request, please wait..."))
					.execute(new Void[0]);
			break;
		case R.id.llAddress:
		case R.id.btnSetLocation:
			i = new Intent(this, SelectLocation.class);
			// Passes the current point, if any, so the picker can start there.
			if (mLocation != null) {
				i.putExtra(EXTRA_LATITUDE, mLocation.getLatitude());
				i.putExtra(EXTRA_LONGITUDE, mLocation.getLongitude());
			}
			// REQUEST_LOCATION is handled in onActivityResult, which takes the chosen coordinates.
			startActivityForResult(i, REQUEST_LOCATION);
			break;
		case R.id.imgAttachedPicture:
			// Assumes at least one picture is attached, since it opens index 0.
			startActivityForResult(Intentor.getPictureView(mApp, maPictures.get(0), true), REQUEST_PICTURE_DETAIL);
			break;
		case R.id.btnAddPhoto:
			btnAddPhoto.showContextMenu();
			break;
		case R.id.btnAddSkills:
			Intentor.startAddSkillsToMission(this, maSkills);
			break;
		case R.id.btnSharing:
			Intentor.startSharing(this);
			break;
		default:
			super.onClick(v);
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_LOCATION:
			if (resultCode==RESULT_OK){
				// NaN defaults detect missing extras, and the manual point replaces the live fix
				// only when both coordinates arrive. Location updates stop first so later fixes do
				// not overwrite the user's choice.
				double lat = data.getDoubleExtra(EXTRA_LATITUDE, Double.NaN);
				double lng = data.getDoubleExtra(EXTRA_LONGITUDE, Double.NaN);
				if (!Double.isNaN(lat) && !Double.isNaN(lng)) {
					stopReceivingLocation();
					Location l = new Location(PROVIDER_USER);
					l.setLatitude(lat);
					l.setLongitude(lng);
					// State is set before onLocationChanged, so the label shows the address lookup
					// text; onLocationChanged changes state only when coming from LOCATING or
					// LOCATION_SERVICE_UNAVAILABLE.
					setState(EStates.ADDRESSING);
					onLocationChanged(l);
				}
			}
			break;
		case REQUEST_CROP_IMAGE:
			if (resultCode==RESULT_OK){
				// Attaches whatever mImageUri currently points to, replacing any earlier picture.
				attachImage(mImageUri);
			}
			break;
		case REQUEST_ADD_SKILLS:
			if (resultCode==RESULT_OK){
				// Replaces the previous skill list rather than merging into it.
				maSkills = data.getParcelableArrayListExtra(EXTRA_SKILLS);
			}
			break;
		case REQUEST_PICTURE_DETAIL:
			// This compares against RESULT_EDITED, not RESULT_OK (-1). On that result the current
			// picture is shown again.
			if (resultCode == RESULT_EDITED){
				showCapturedPicture(maPictures.get(0));
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		switch (v.getId()) {
		case R.id.btnAddPhoto:
			MenuInflater inflater = getMenuInflater();
	        inflater.inflate(R.menu.picture_source, menu);
	        menu.setHeaderTitle(R.string.picture_source);
			break;
		default:
			super.onCreateContextMenu(menu, v, menuInfo);
			break;
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
        // result stays true for the two handled items, which tells the framework the selection was
        // consumed.
        boolean result = true;
		switch (item.getItemId()) {
		case R.id.mnuFromGallery:
			Intentor.startPicSelect(this);
            break;
		case R.id.mnuFromCamera:
			// The camera target URI is kept so REQUEST_CROP_IMAGE can attach it after capture.
			mImageUri = Intentor.startPicCapture(this);
            break;
		default:
            result = super.onContextItemSelected(item);
            break;
		}
		return result;
	}

	/**
	 * Updating mImageUri here too means onSaveInstanceState stores the attached picture's URI.
	 */
	private void attachImage(Uri data) {
		mImageUri = data;

		Picture pic = new Picture(this, mImageUri);
		maPictures.clear();
		maPictures.add(pic);

		showCapturedPicture(pic);
	}

	/**
	 * Only displays the picture; maPictures is left unchanged.
	 */
	private void showCapturedPicture(Picture pic) {
		imgAttached.setVisibility(View.VISIBLE);
		imgAttached.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		imgAttached.setImageURI(pic.getLocalUri());
		imgAttached.startAnimation(AnimationUtils.loadAnimation(this, R.anim.arrive_from_right));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The provider name is stored with the coordinates so a user-picked point can be
		// recognised on restore.
		outState.putParcelable(EXTRA_PICTURE, mImageUri);
		outState.putParcelableArrayList("attached_pictures", maPictures);
		if (mLocation != null) {
			outState.putString("loc_provider", mLocation.getProvider());
			outState.putDouble(EXTRA_LATITUDE, mLocation.getLatitude());
			outState.putDouble(EXTRA_LONGITUDE, mLocation.getLongitude());
		}
		// Read back with EStates.values(), so the index must match the enum order.
		outState.putInt("state", mState.ordinal());
		// Address text, or the coordinates shown when there is none, is saved only in ADDRESSED
		// and ADDRESS_UNAVAILABLE. Other states rebuild their label through setState or a new
		// lookup.
		if (mState == EStates.ADDRESSED || mState == EStates.ADDRESS_UNAVAILABLE) {
			outState.putString("address", txtAddress.getText().toString());
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		mImageUri = savedInstanceState.getParcelable(EXTRA_PICTURE);
		maPictures = savedInstanceState.getParcelableArrayList("attached_pictures");
		String locProvider = savedInstanceState.getString("loc_provider");
		// The location is rebuilt only when one was saved.
		if (locProvider != null) {
			if (locProvider.contentEquals(PROVIDER_USER)) {
				// the user selected a location using the app
				stopReceivingLocation();
			}
			mLocation = new Location(locProvider);
			mLocation.setLatitude(savedInstanceState.getDouble(EXTRA_LATITUDE));
			mLocation.setLongitude(savedInstanceState.getDouble(EXTRA_LONGITUDE));
		}
		// setState rewrites the label first. For ADDRESSED and ADDRESS_UNAVAILABLE the saved text
		// then overwrites it, and ADDRESSING restarts the lookup from the rebuilt location.
		setState(EStates.values()[savedInstanceState.getInt("state")]);
		if (mState == EStates.ADDRESSED || mState == EStates.ADDRESS_UNAVAILABLE) {
			txtAddress.setText(savedInstanceState.getString("address"));
		} else if (mState == EStates.ADDRESSING) {
			startGettingAddress(mLocation);
		}

		// The loop shows only the first picture and then breaks; a null or empty list shows none.
		if (maPictures != null) {
			for (Picture pic : maPictures) {
				showCapturedPicture(pic);
				break;
			}
		}
	}

	/**
	 * ADDRESSED and ADDRESS_UNAVAILABLE only hide the progress bar; onAddressed sets their label
	 * text after calling this.
	 */
	private void setState(EStates state) {
		mState = state;
		if (state == EStates.LOCATING) {
			txtAddress.setText(R.string.locating);
			prbLocating.setVisibility(View.VISIBLE);
		} else if (state == EStates.ADDRESSING) {
			txtAddress.setText(R.string.getting_address);
			prbLocating.setVisibility(View.VISIBLE);
		} else if (state == EStates.ADDRESSED) {
			prbLocating.setVisibility(View.GONE);
		} else if (state == EStates.LOCATION_SERVICE_UNAVAILABLE) {
			prbLocating.setVisibility(View.GONE);
			txtAddress.setText(R.string.select_location);
		} else if (state == EStates.ADDRESS_UNAVAILABLE) {
			prbLocating.setVisibility(View.GONE);
		}
	}

	@Override
	public void onLocating() {
		setState(EStates.LOCATING);
	}

	@Override
	public void onLocationChanged(Location loc) {
		// A null fix is ignored, leaving state and button unchanged; otherwise setButtonState
		// re-checks whether submitting is allowed.
		if (loc != null) {
			super.onLocationChanged(loc);
			if(mState == EStates.LOCATING || mState == EStates.LOCATION_SERVICE_UNAVAILABLE) {
				setState(EStates.ADDRESSING);
			}
			setButtonState();
		}
	}

	@Override
	public void onAddressed(Address address) {
		super.onAddressed(address);
		mAddress = address;
		String posInfo;
		// With an address the formatted text is shown. Without one the label falls back to raw
		// coordinates, e.g. 48.8566 and 2.3522 show as "48.856600; 2.352200", and the assert
		// requires mLocation to be set.
		if (address != null) {
			posInfo = LocationManager.formatAddress(address);
			setState(EStates.ADDRESSED);
		} else {
			Assert.assertNotNull("mLocation is expected to be non null", mLocation);
			posInfo = String.format("%f; %f",
					mLocation.getLatitude(),
					mLocation.getLongitude());
			setState(EStates.ADDRESS_UNAVAILABLE);
		}
		txtAddress.setText(posInfo);
	}

	@Override
	public void onLocationUnavailable() {
		super.onLocationUnavailable();
		setState(EStates.LOCATION_SERVICE_UNAVAILABLE);
	}

	/**
	 * Builds the share targets from preferences and posts the mission; on success it logs an
	 * event, shows a toast and closes the screen.
	 */
	class CallForHelpAsyncTask extends BackgroundController<Void, Mission> {

		public CallForHelpAsyncTask(Activity context, JalvaVex app, String loadingText) {
			super(context, app, loadingText);
		}

		@Override
		public Mission doInBackground(Void... args) throws RequestException {
            ArrayList<String> shareWith = new ArrayList<String>();

            // Each enabled preference adds one tag, so with all three off the list is empty.
            if (Prefs.readBoolean(mContext, "shareWithFriends", false)) {
                shareWith.add("friends");
            }
            if (Prefs.readBoolean(mContext, "publishFacebook", false)) {
                shareWith.add("fb");
            }
            if (Prefs.readBoolean(mContext, "publishTwitter", false)) {
                shareWith.add("tw");
            }
            // Address text is sent only in ADDRESSED, so coordinate fallback text or a placeholder
            // label is never posted as an address.
            return Protocol.createMission(mApp, edtText.getText().toString(),
                    mLocation, maPictures, maSkills, shareWith,
                    mState == EStates.ADDRESSED ?
                            txtAddress.getText().toString() : null);
		}

		@Override
		public void onBackgroundJobComplete(Mission result) {
			mApp.logEvent("MissionCreated");
            Toast.makeText(CallForHelp.this, "Mission created", Toast.LENGTH_LONG).show();
            CallForHelp.this.finish();
		}

	}

	@Override
	public BaseEntity getEntityObject() {
		return null;
	}

	private void setButtonState() {
		// Submitting needs a location and text that is not only whitespace; e.g. "   " keeps the
		// button disabled.
		btnSubmit.setEnabled(mLocation != null && edtText.getText().toString().trim().length()>0);
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		setButtonState();
		txtCharCount.setText(String.valueOf(500 - s.length()));
	}

	@Override
	protected boolean requiresAddress() {
		return true;
	}

    @Override
    public String getTrackingName() {
        return "CallForHelp";
    }
}
