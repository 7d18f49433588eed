/*
 * Skill holds one skill, parsed from a JSON entry whose full_text may be "category: text", and can
 * be sent between Android components as a Parcelable. fromJSON turns a JSON object keyed by safe
 * text into a list, skipping entries that fail to parse. The selection and accept or reject flags
 * are kept only in memory and are not written to the parcel.
 */
package com.jalvavex.JalvaVex.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.zalravio.wilda.network.RequestException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Skill extends BaseEntity implements Parcelable, Comparable<Skill> {
	
	private String mText;
	private transient boolean mSelected;
	private static final String TAG = "LHSkill";
	private String mSafeText;
	private String mCategory;
	private boolean mInAcceptRejectProcess = false;


	// Parcelling part
	private Skill(Parcel in){
		// Read order must match writeToParcel: id, safe text, text, category.
		mId = in.readString();
		mSafeText = in.readString();
		mText = in.readString();
		mCategory = in.readString();
	}

	public Skill(String text) {
		mText = text;
	}
	
	/**
	 * Base fields are parsed leniently; only a missing full_text makes the constructor throw.
	 */
	public Skill(String safeText, JSONObject jsSkill) throws RequestException {
		try {
			update(null, jsSkill);
		} catch (RequestException e) {
			// Errors from the base entity fields are ignored.
		}
		// Fall back to the safe text as id.
		if (mId == null) {
			mId = safeText;
		}
		try {
			// Splits at the first ": " only: "Cooking: Baking: bread" gives category "Cooking" and
			// text "Baking: bread".
			String[] prompt = jsSkill.getString("full_text").split(": ", 2);
			if (prompt.length == 2) {
				mCategory = prompt[0];
				mText = prompt[1];
			} else {
				mText = prompt[0];
			}
			mSafeText = safeText;
		} catch (JSONException e) {
			throw new RequestException(600, 
				"Unable to parse skill JSON object", e);
		}
	}
	
	public static List<Skill> fromJSON(JSONObject jsSkills) throws RequestException {
		ArrayList<Skill> skills = new ArrayList<Skill>();
		if (jsSkills != null) {
			@SuppressWarnings("unchecked")
			Iterator<String> iterator = jsSkills.keys();
			try {
				while (iterator.hasNext()) {
					String key = iterator.next();
					// A value that is not an object throws here and fails the whole list; a bad
					// skill inside an object is only logged and skipped.
					JSONObject jsSkill = jsSkills.getJSONObject(key);
					try {
						Skill skill = new Skill(key, jsSkill);				
						skills.add(skill);
					} catch (RequestException e) {
						if (jsSkill != null) {
							Log.w(TAG, "Skill does not have right format: "+jsSkill.toString());
						} else {
							Log.w(TAG, "Error when parsing skills json.");
						}
					}
				}
			} catch (JSONException e) {
				throw new RequestException(600, 
					"Unable to parse skill JSON object", e);
			}
		}
		return skills;
	}

	public void process() {
		mInAcceptRejectProcess = true;
	}

	public void reset() {
		mInAcceptRejectProcess = false;
	}

	public boolean isInProcess() {
		return mInAcceptRejectProcess;
	}
	
	public String getText() {
		return mText;
	}
	
	public String toString() {
		return mText;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mId);
		dest.writeString(mSafeText);
		dest.writeString(mText);
		dest.writeString(mCategory);
	}
	
	public static final Parcelable.Creator<Skill> CREATOR = new Parcelable.Creator<Skill>() {
			@Override
			public Skill createFromParcel(Parcel source) {
				return new Skill(source);
			}
			
			@Override
			public Skill[] newArray(int size) {
				return new Skill[size];
			}
		};

	public String getId() {
		// Falls back from id to safe text to display text, so a skill built from plain text uses
		// that text as its id.
		String id = mId != null ? mId : mSafeText;
		if (id == null) {
			id = mText;
		}
		return id;
	}
	
	public void setSelected(boolean selected) {
		mSelected = selected;
	}
	
	public boolean isSelected() {
		return mSelected;
	}

	@Override
	public int compareTo(Skill another) {
		return getText().compareToIgnoreCase(another.getText());
	}

	public boolean hasCategory() {
		// A category of only whitespace counts as none.
		return mCategory != null && mCategory.trim().length() != 0;
	}

	public CharSequence getCategory() {
		return mCategory;
	}
}
