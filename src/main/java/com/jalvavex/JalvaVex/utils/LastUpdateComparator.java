/*
 * Orders entities by getLastUpdated, oldest first; a null date on either side throws a
 * NullPointerException.
 */
package com.jalvavex.JalvaVex.utils;

import com.jalvavex.JalvaVex.model.BaseEntity;

import java.util.Comparator;

public class LastUpdateComparator implements Comparator<BaseEntity> {

	private static final String TAG = "LHLastestUpdateComparator";

	@Override
	public int compare(BaseEntity item1, BaseEntity item2) {
		
		return item1.getLastUpdated().compareTo(item2.getLastUpdated());
	}
	
}
