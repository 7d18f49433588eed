/*
 * Lets the user review and extend a skill list passed in through EXTRA_SKILLS. Every incoming
 * skill starts selected, and skills added through the add-skill screen join the list already
 * selected. On Done or Back, only the skills still selected are returned with RESULT_OK. The
 * adapter is given maSkills itself, and notifyDataSetChanged after each add refreshes the list.
 */
package com.jalvavex.JalvaVex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.jalvavex.JalvaVex.R;
import com.jalvavex.JalvaVex.activity.adapter.SkillsAdapter;
import com.jalvavex.JalvaVex.model.BaseEntity;
import com.jalvavex.JalvaVex.model.Skill;
import com.jalvavex.JalvaVex.utils.Intentor;
import com.jalvavex.JalvaVex.view.SkillItem;

import java.util.ArrayList;

public class CallForHelpSkills extends BaseActivity implements
        SkillsAdapter.SkillListener {

    private static final String TAG = "LHCallForHelpSkills";

    private ListView lstSkills;
    private SkillsAdapter mSkillsAdapter;
    private ArrayList<Skill> maSkills;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        lstSkills = (ListView) findViewById(R.id.lstSkills);

        // get the declared skills
        maSkills = getIntent().getParcelableArrayListExtra(EXTRA_SKILLS);

        // A missing extra becomes an empty list, so later adds and filtering never meet null.
        if (maSkills == null) {
            maSkills = new ArrayList<Skill>();
        } else {
            // all of them are selected
            for (Skill s : maSkills) {
                s.setSelected(true);
            }
        }

        // The adapter reports taps and add requests back through this activity as its
        // SkillListener.
        mSkillsAdapter = new SkillsAdapter(this, maSkills, true, true,  this);
        lstSkills.setAdapter(mSkillsAdapter);

        View btnDone = mActionBar.findViewById(R.id.btnDone);
        btnDone.setVisibility(View.VISIBLE);
        btnDone.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case REQUEST_ADD_SKILL:
            if (resultCode == RESULT_OK) {
                // A skill just added comes back from REQUEST_ADD_SKILL and starts out selected.
                Skill s = data.getParcelableExtra(EXTRA_SKILL);
                // Assumes a skill extra is present whenever the result is RESULT_OK.
                s.setSelected(true);
                maSkills.add(s);
                mSkillsAdapter.notifyDataSetChanged();
            }
            break;
        default:
            super.onActivityResult(requestCode, resultCode, data);
            break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btnDone:
            saveAndExit();
            break;
        default:
            super.onClick(v);
            break;
        }
    }

    /**
     * saveAndExit sets RESULT_OK and finishes before the default back handling, so leaving by Back
     * still returns the filtered selection instead of a cancel.
     */
    @Override
    public void onBackPressed() {
        saveAndExit();
        super.onBackPressed();
    }

    private void saveAndExit() {
        Intent i = new Intent();
        i.putParcelableArrayListExtra(EXTRA_SKILLS, filterSelected(maSkills));
        setResult(RESULT_OK, i);
        finish();
    }

    /**
     * Returns a new list in input order, e.g. [A selected, B not, C selected] gives [A, C]; an
     * empty input gives an empty list.
     */
    private ArrayList<Skill> filterSelected(ArrayList<Skill> skills) {
        ArrayList<Skill> ret = new ArrayList<Skill>();
        for (Skill s : skills) {
            if (s.isSelected()) {
                ret.add(s);
            }
        }
        return ret;
    }

    @Override
    public int getContentView() {
        return R.layout.call_for_help_skills;
    }

    @Override
    public BaseEntity getEntityObject() {
        return null;
    }

    @Override
    public void onSkillClick(SkillItem skill) {

    }

    @Override
    public void onSkillAdd(SkillItem skill) {
        Intentor.startAddSkill(this);
    }

}
