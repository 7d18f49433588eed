/*
 * Adapter for a list of skills that, when editable, puts an add-skill row at position 0 and shifts
 * every skill down by one. Rows are SkillItem views split into two view types, so the list only
 * recycles a row into a slot of the same kind. Taps are reported through SkillListener: the add
 * row calls onSkillAdd. Skill rows call onSkillClick unless the adapter is selectable; in that
 * case the row itself is made selectable and gets no click listener.
 */
package com.jalvavex.JalvaVex.activity.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jalvavex.JalvaVex.model.Skill;
import com.jalvavex.JalvaVex.view.SkillItem;

import java.util.List;

public class SkillsAdapter extends BaseAdapter {
	private static final String TAG = "LHSkillsAdapter";
	private boolean mEditable;
	private boolean mSelectable;
	private List<Skill> maSkills;
	private Activity mActivity;
	private SkillListener mListener;

	private static final int TYPE_SKILL = 0;
	private static final int TYPE_ADD_SKILL = 1;

	public SkillsAdapter(Activity activity, List<Skill> skills,
			boolean editable, boolean selectable, SkillListener listener) {
		mEditable = editable;
		mSelectable = selectable;
		maSkills = skills;
		mActivity = activity;
		mListener = listener;
	}

	public int getCount() {
		// With 3 skills, editable gives 4 rows and not editable gives 3.
		return maSkills.size() + (mEditable ? 1 : 0);
	}

	public Skill getItem(int position) {
		// Removes the add-row offset: when editable, position 1 maps to skill 0. Position 0 holds
		// no skill while editable, so it must not be passed here.
		return maSkills.get(position - (mEditable ? 1 : 0));
	}

	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		switch (getItemViewType(position)) {
		case TYPE_SKILL:
			// Selectable mode or the click listener is set once, when the row is built; a recycled
			// row keeps it and is only given the new skill.
			if (convertView == null) {
				convertView = new SkillItem(mActivity, false);
				if (mSelectable) {
					((SkillItem) convertView).setSelectable(true);
				} else
					convertView.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							if (mListener != null) {
								mListener.onSkillClick((SkillItem) v);
							}
						}
					});
			}
			((SkillItem) convertView).setSkill(this.getItem(position));
			break;
		case TYPE_ADD_SKILL:
			// The add row shows no skill, so a recycled one is returned unchanged.
			if (convertView == null) {
				convertView = new SkillItem(mActivity, true);
				convertView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (mListener != null) {
							mListener.onSkillAdd((SkillItem) v);
						}
					}
				});
			}
			break;
		default:
			break;
		}
		return convertView;
	}

	public int getItemViewType(int position) {
		return mEditable && position == 0 ? TYPE_ADD_SKILL : TYPE_SKILL;
	}

	public int getViewTypeCount() {
		return 2;
	}

	public interface SkillListener {
		void onSkillAdd(SkillItem skillItem);

		void onSkillClick(SkillItem skillItem);
	}

	/**
	 * Changes the row count and the position mapping at once, since both read this flag.
	 */
	public void setEditable(boolean editable) {
		mEditable = editable;
	}

}
