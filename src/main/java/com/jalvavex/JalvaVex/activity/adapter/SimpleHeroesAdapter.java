/*
 * Adapter for a checklist of heroes in which every hero starts checked. Selection lives in a
 * Boolean array indexed by list position and kept in step with each row's check mark. getView
 * copies the flag onto the row, and onClick copies the row's new state back. getSelectedHeroes
 * then collects the checked heroes in list order.
 */
package com.jalvavex.JalvaVex.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.jalvavex.JalvaVex.model.Hero;
import com.jalvavex.JalvaVex.view.HeroItem;

import java.util.ArrayList;
import java.util.List;

public class SimpleHeroesAdapter extends ArrayAdapter<Hero> implements
		View.OnClickListener {
	private static final String TAG = "LHSimpleHeroesAdapter";

	private Boolean[] mSelectedHeroes;

	public SimpleHeroesAdapter(Context context, int textViewResourceId,
			List<Hero> objects) {
		super(context, textViewResourceId, objects);
		// Sized once from the initial list, so the list must keep that length while this adapter
		// is in use.
		mSelectedHeroes = new Boolean[objects.size()];
		for (int i = 0; i < objects.size(); i++) {
			mSelectedHeroes[i] = true;
		}
	}

	public View getView(int position, View v, ViewGroup parent) {
		Hero h = getItem(position);
		HeroItem hi = (HeroItem) v;

		if (hi == null) {
			hi = new HeroItem(getContext(), h);
			hi.setNoteVisibility(View.GONE);
			hi.setCheckable(true);
			hi.setOnClickListener(this);
		} else {
			hi.setData(h);
		}
		hi.setChecked(mSelectedHeroes[position]);
		return hi;
	}

	public List<Hero> getSelectedHeroes() {
		ArrayList<Hero> selHeroes = new ArrayList<Hero>();
		for (int i = 0; i < getCount(); i++) {
			if (mSelectedHeroes[i]) {
				selHeroes.add(getItem(i));
			}
		}
		return selHeroes;
	}

	public int getViewTypeCount() {
		return 1;
	}

	public void onClick(View v) {
		HeroItem hi = (HeroItem) v;
		hi.onClick(v);
		// getPosition finds the hero by equals, so with duplicate entries the flag of the first
		// match is the one updated.
		mSelectedHeroes[this.getPosition(hi.getHero())] = hi.isChecked();
	}
}
