/*
 * Person holds a hero's first and last name parsed from JSON and is ordered by surname. update
 * fills the names either from a single "name" string or from separate first, middle and last
 * fields; the overload that takes pictures also loads them, treating the person as the current
 * user when equal to app.getMe().
 */
package com.jalvavex.JalvaVex.model;

import com.jalvavex.JalvaVex.JalvaVex;
import com.jalvavex.JalvaVex.picture.Picture;
import com.jalvavex.JalvaVex.utils.Tools;
import com.zalravio.wilda.network.RequestException;

import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class Person extends BaseEntityWithPictures implements Comparable<Person> {

	private static final String TAG = "LHPerson";
	protected String msName;
	protected String msSurname;

	public String getNameToDisplay() {
		// A person with no surname shows a trailing space, e.g. "Ana ".
		return String.format("%s %s", msName, msSurname);
	}
	
	public String getName() {
		return msName;
	}
	
	public String getSurname() {
		return msSurname;
	}

	/**
	 * The first picture, or null when there are none.
	 */
	public Picture getAvatar() {
		Picture pic = null;
		Iterator<Picture> iterator = mPictures.iterator();
		if (iterator.hasNext()) {
			pic = iterator.next();
		}
		return pic;
	}
	
	public boolean isWoman() {
		return false;
	}
	
	@Override
	public void update(JalvaVex app, JSONObject jsPerson) throws RequestException {
		super.update(app, jsPerson);
		String name = jsPerson.optString("name");
		// A non-empty "name" wins; otherwise the first name gets the middle name appended unless
		// it is empty or the literal text null.
		if (name == null || name.contentEquals("")) {
			msName = jsPerson.optString("first_name");
			msSurname = jsPerson.optString("last_name");
			String middlename = jsPerson.optString("middle_name");
			if (middlename != null && middlename.length() > 0 && 
				!middlename.contentEquals("null")) {
				msName += " "+middlename;
			}
		} else {
			// The last word becomes the surname and the earlier words go to Tools.join; a single
			// word leaves the surname empty.
			String[] names = name.split(" ");
			msName = "";
			msSurname = "";
			if (names != null && names.length > 0) {
				if (names.length > 1) {
					msSurname = names[names.length-1];
					msName = Tools.join(names, " ", 0, names.length-2);
				} else {
					msName = names[0];
				}
			}
		}
	}
	
	public void update(JalvaVex app, JSONObject jsPerson, List<Picture> picturesToUpload) throws RequestException {
		update(app, jsPerson);
		loadPictures(app, jsPerson, picturesToUpload, equals(app.getMe()));
	}

	@Override
	public int compareTo(Person other) {
		// Surname only, ignoring case; equal surnames compare as 0 whatever the first names.
		return (msSurname.compareToIgnoreCase(other.msSurname));
	}
}
