/*
 * Hero row whose hero comes from an empty JSON object through BaseEntity.instanceFromJSON, so it
 * needs no data, and whose click does nothing instead of opening a profile.
 */
package com.jalvavex.JalvaVex.view;

import android.content.Context;
import android.view.View;

import com.jalvavex.JalvaVex.JalvaVex;
import com.jalvavex.JalvaVex.model.BaseEntity;
import com.jalvavex.JalvaVex.model.Hero;
import com.zalravio.wilda.network.RequestException;

import org.json.JSONObject;

public class HeadquartersItem extends HeroItem {

	public HeadquartersItem(Context context) throws RequestException {
		super(context, BaseEntity.instanceFromJSON(Hero.class, (JalvaVex) context.getApplicationContext(), new JSONObject()));
	}

	@Override
	public void onClick(View v) {
		// no special action on click
	}

}
