/*
 * Displays one Skill as a list row that can work in three ways, fixed by which constructor built
 * it. It can be a plain row with a plus icon, a row with accept and ignore buttons that report to
 * a listener, or a selectable row with a checkbox. setSelectable() should be called before
 * setSkill(), because setSkill() syncs the checkbox only when the row is already selectable.
 */
package com.jalvavex.JalvaVex.view;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.jalvavex.JalvaVex.R;
import com.jalvavex.JalvaVex.model.Skill;

public class SkillItem extends LinearLayout implements View.OnClickListener {
    private static final String TAG = "LHSkillItem";
    
    private Skill mSkill;
    private CheckBox chkSelected;
    private TextView txtSkill;
    private TextView txtCategory;
    private ViewSwitcher vswAcceptIgnore;
    private boolean mSelectable = false;
    private HeroItem.IAcceptIgnoreListener<Skill> mListener;
    
    /**
     * Inflates and binds the views and routes both accept and ignore buttons to onClick(); the
     * public constructors chain here.
     */
    SkillItem(Context context) {
        super(context);
        
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.skill_item, this);

        chkSelected = (CheckBox) findViewById(R.id.chkSkillSelected);
        txtSkill = (TextView) findViewById(R.id.txtSkill);
        txtCategory = (TextView) findViewById(R.id.txtSkillCategory);
        vswAcceptIgnore = (ViewSwitcher) findViewById(R.id.vswAcceptIgnore);
        
        findViewById(R.id.btnAccept).setOnClickListener(this);
        findViewById(R.id.btnIgnore).setOnClickListener(this);
        
        setBackgroundResource(R.drawable.bg_list_clickable);
    }
    
    public SkillItem(Context context, boolean typeAddSkill) {
        this(context);
        
        if (typeAddSkill) {
            findViewById(R.id.imgPlus).setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null listener leaves the accept/ignore switcher hidden, and onClick() then ignores both
     * buttons.
     */
    public SkillItem(Context context, HeroItem.IAcceptIgnoreListener<Skill> listener) {
        this(context);
        mListener = listener;
        if (mListener != null) {
            vswAcceptIgnore.setVisibility(View.VISIBLE);   
        }
    }

    /**
     * Turning selection on makes the whole row clickable. Turning it off hides the checkbox, and
     * onClick() then skips toggling, though the listener stays attached.
     */
    public void setSelectable(boolean b) {
        mSelectable = b;
        chkSelected.setVisibility(b ? View.VISIBLE : View.GONE);
        if (b) {
            setOnClickListener(this);
        }
    }

    public void setSkill(Skill skill) {
        mSkill = skill;
        txtSkill.setText(skill.getText());
        if (skill.hasCategory()) {
            txtCategory.setVisibility(View.VISIBLE);
            txtCategory.setText(skill.getCategory());
        } else {
            txtCategory.setVisibility(View.GONE);
        }

        if (mSelectable) {
            chkSelected.setChecked(mSkill.isSelected());
        }
        // Child 1 is displayed while the skill is in process and child 0 otherwise.
        vswAcceptIgnore.setDisplayedChild(skill.isInProcess() ? 1 : 0);
    }
    
    public Skill getSkill() {
        return mSkill;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btnAccept:
            if (mListener != null) {
                mListener.onAccept(mSkill);
            }
            break;

        case R.id.btnIgnore:
            if (mListener != null) {
                mListener.onIgnore(mSkill);
            }
            break;

        // A tap on the row flips the skill's selected flag, for example false to true, and mirrors
        // the new value into the checkbox.
        default:
            if (mSelectable) {
                Log.d(TAG, String.format("Skill.isSelected() = %b", mSkill.isSelected()));
                mSkill.setSelected(!mSkill.isSelected());
                chkSelected.setChecked(mSkill.isSelected());
            }
            break;
        }
    }

}
