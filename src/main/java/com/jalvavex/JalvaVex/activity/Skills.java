/*
 * Picks a skill for the caller by autocompletion. Each text change cancels the previous FindSkills
 * job and starts a new one, which waits SKILL_SUGGESTION_DELAY, queries Protocol.getSkills with
 * the typed text and returns the sorted matches. The results replace the field's adapter with a
 * SkillSuggestionsAdapter. When no match equals the typed text exactly, that adapter puts an extra
 * "add new skill" row first. Tapping any row returns that Skill under EXTRA_SKILL with RESULT_OK
 * and finishes with a slide-down animation.
 */
package com.jalvavex.JalvaVex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TwoLineListItem;
import android.widget.ViewSwitcher;

import com.jalvavex.JalvaVex.JalvaVex;
import com.jalvavex.JalvaVex.R;
import com.jalvavex.JalvaVex.model.BaseEntity;
import com.jalvavex.JalvaVex.model.Skill;
import com.jalvavex.JalvaVex.utils.BackgroundController;
import com.jalvavex.JalvaVex.utils.Protocol;
import com.jalvavex.JalvaVex.view.LHTwoLineListItem;
import com.jalvavex.JalvaVex.view.SkillItem;
import com.zalravio.wilda.controller.AsyncManager;
import com.zalravio.wilda.network.RequestException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Skills extends BaseActivity implements View.OnClickListener, TextWatcher, AdapterView.OnItemClickListener {

    private static final String TAG = "LHSkills";

    /**
     * Milliseconds FindSkills waits before querying, which gives a following keystroke time to
     * cancel it before any request is sent.
     */
    private static final long SKILL_SUGGESTION_DELAY = 600;

    private AutoCompleteTextView edtSkill;
    private ViewSwitcher vswInPageInfo;

    private List<Skill> maAutocompletionSkills;
    private ArrayAdapter<Skill> mAdapter;
    private AsyncManager<String, List<Skill>> mSuggester;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        edtSkill = (AutoCompleteTextView) findViewById(R.id.edtSkill);
        vswInPageInfo = (ViewSwitcher) findViewById(R.id.vswInPageInfo);

        edtSkill.addTextChangedListener(this);
        edtSkill.setOnItemClickListener(this);
        maAutocompletionSkills = new ArrayList<>();

        // Starts with an empty adapter; later results get a fresh adapter from
        // updateSuggestionsAdapter rather than filling this list.
        mAdapter = new SkillSuggestionsAdapter(this, android.R.layout.simple_list_item_1, maAutocompletionSkills, null);
        edtSkill.setAdapter(mAdapter);
    }

    @Override
    public int getContentView() {
        return R.layout.skills;
    }

    @Override
    public BaseEntity getEntityObject() {
        return mHero;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public synchronized void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.length() > 0) {
            String filter = edtSkill.getText().toString();
            if (mSuggester != null) {
                mSuggester.cancel(true);
            }
            mSuggester = new AsyncManager<>(new FindSkills(this));
            mSuggester.execute(filter);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > 0) {
            edtSkill.invalidate();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        /*
         * Leave with a slide-down animation instead of the default one
         */
        overridePendingTransition(0, R.anim.hide_to_bottom);
    }

    /**
     * Overriding finish as well applies the slide-down exit when the activity finishes itself, as
     * after a choice in onItemClick.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.hide_to_bottom);
    }

    /**
     * Swaps in a new adapter instead of updating the old one, which also lets the row-type count
     * change with newSkillName.
     */
    public void updateSuggestionsAdapter(List<Skill> skills, String newSkillName) {
        edtSkill.setAdapter(new SkillSuggestionsAdapter(this, android.R.layout.simple_list_item_1, skills, newSkillName));
        edtSkill.showDropDown();
    }

    /**
     * Suggestion query for one pattern; mCancelled marks a run stopped during its initial wait.
     */
    class FindSkills extends BackgroundController<String, List<Skill>> {

        boolean mCancelled;

        public FindSkills(BaseActivity context) {
            // Requires the application object to be a JalvaVex.
            super(context, (JalvaVex) context.getApplication());
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // Child 1 of the switcher shows while the query runs; child 0 is restored on
            // completion or failure.
            vswInPageInfo.setDisplayedChild(1);
        }

        @Override
        public List<Skill> doInBackground(String... args) throws RequestException {

            String pattern = args[0];

            // An interrupt during the wait counts as cancellation: nothing is queried and null is
            // returned.
            try {
                Thread.sleep(SKILL_SUGGESTION_DELAY);
            } catch (InterruptedException e) {
                Log.i(TAG, String.format("Suggestions download for '%s' cancelled", pattern));
                mCancelled = true;
                onPostExecute();
                return null;
            }

            Log.d(TAG, "Starting skills query for pattern: " + pattern);
            JSONObject jsSkills;
            try {
                // Matches are read from the response's "find" object and sorted by Skill's natural
                // order.
                jsSkills = new JSONObject(Protocol.getSkills(mApp, pattern)).getJSONObject("find");
                List<Skill> skills = Skill.fromJSON(jsSkills);
                Collections.sort(skills);
                return skills;
            } catch (JSONException e) {
                // Parse errors become RequestException code 600, so onFailure restores the
                // switcher just as for request errors.
                throw new RequestException(600, "Unable to parse skills", e);
            }
        }

        @Override
        public void onBackgroundJobComplete(List<Skill> result) {
            vswInPageInfo.setDisplayedChild(0);
            String newSkill = edtSkill.getText().toString();

            // The typed text is offered as a new skill unless a result's text equals it exactly,
            // case included. Typing "Java" with results "Java" and "JavaScript" adds no new row,
            // while typing "java" would.
            for (Skill skill : result) {
                if (skill.getText().contentEquals(edtSkill.getText().toString())) {
                    newSkill = null;
                    break;
                }
            }
            updateSuggestionsAdapter(result, newSkill);
        }

        @Override
        public void onFailure(RequestException e) {
            super.onFailure(e);
            vswInPageInfo.setDisplayedChild(0);
        }
    }

    /**
     * Can prepend a virtual row for a skill not yet on the list; that row is not in the backing
     * list, so positions shift by getPositionOffset.
     */
    class SkillSuggestionsAdapter extends ArrayAdapter<Skill> {

        private Skill mNewSkill;

        public SkillSuggestionsAdapter(Context context, int textViewResourceId, List<Skill> objects, String newSkillName) {
            super(context, textViewResourceId, objects);
            if (newSkillName != null) {
                mNewSkill = new Skill(newSkillName);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v;
            // Position 0 is the add-new row only when mNewSkill is set. The separate view types
            // keep recycled two-line items and SkillItem views apart, so the casts below match.
            if (position == 0 && mNewSkill != null) {
                if (convertView == null) {
                    v = new LHTwoLineListItem(getContext());
                } else {
                    v = convertView;
                }
                ((TwoLineListItem) v).getText1().setText(String.format(getContext().getString(R.string.add_new_skill), Skills.this.edtSkill.getText()));
                ((TwoLineListItem) v).getText2().setText(R.string.create_a_custom_skill);

            } else {
                if (convertView == null) {
                    v = new SkillItem(getContext(),false);
                } else {
                    v = convertView;
                }
                ((SkillItem) v).setSkill(getItem(position));
            }

            return v;
        }

        @Override
        public Skill getItem(int position) {
            if (mNewSkill != null && position == 0) {
                return mNewSkill;
            } else {
                // Maps list positions to backing-list indexes: with a new-skill row, position 1
                // reads item 0.
                return super.getItem(position - getPositionOffset());
            }
        }

        protected int getPositionOffset() {
            return mNewSkill == null ? 0 : 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (mNewSkill != null && position == 0) {
                return 1;
            }
            return 0;
        }

        @Override
        public int getViewTypeCount() {

            // Two types only when the add-new row exists; the count stays fixed for an adapter
            // because mNewSkill is set only in the constructor.
            return mNewSkill == null ? 1 : 2;
        }

        @Override
        public int getCount() {
            // Backing list size plus the virtual row, so 3 matches and a new skill give 4 rows.
            return super.getCount() + getPositionOffset();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
        // Stops any pending suggestion job before returning the choice.
        if (mSuggester != null) {
            mSuggester.cancel(true);
        }
        // Reads the adapter currently on the field, so choosing the add-new row yields the Skill
        // built from the typed text.
        Skill skill = ((ArrayAdapter<Skill>) edtSkill.getAdapter()).getItem(pos);
        Intent i = new Intent();
        i.putExtra(EXTRA_SKILL, skill);
        setResult(Activity.RESULT_OK, i);
        finish();
    }

    @Override
    public String getTrackingName() {
        return "AddingSkill";
    }
}
