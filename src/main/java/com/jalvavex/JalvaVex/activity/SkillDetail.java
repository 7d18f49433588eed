/*
 * Shows one skill passed in the launching intent. The name appears at once, then SkillDetailLoader
 * fetches the detail with Protocol.getSkillDetail, wraps it in a SkillSummary and labels the
 * missions button with the mission count. The same loader looks up the hero named by EXTRA_HERO_ID
 * in mApp.gHeroesCache. onShowMissions opens the mission list for the skill's id, and a failed
 * load closes the screen.
 */
package com.jalvavex.JalvaVex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalvavex.JalvaVex.JalvaVex;
import com.jalvavex.JalvaVex.R;
import com.jalvavex.JalvaVex.model.BaseEntity;
import com.jalvavex.JalvaVex.model.Hero;
import com.jalvavex.JalvaVex.model.Skill;
import com.jalvavex.JalvaVex.model.SkillSummary;
import com.jalvavex.JalvaVex.utils.BackgroundController;
import com.jalvavex.JalvaVex.utils.Intentor;
import com.jalvavex.JalvaVex.utils.Protocol;
import com.zalravio.wilda.controller.AsyncManager;
import com.zalravio.wilda.network.RequestException;
import com.zalravio.wilda.picture.PictureView;

import org.json.JSONException;
import org.json.JSONObject;

public class SkillDetail extends BaseActivity {

    private static final String TAG = "LHSkillDetail";

    private TextView txtSkillName;
    private TextView txtAddedBy;
    private PictureView imgAvatar;
    private Button btnMissions;

    /**
     * Taken from the EXTRA_SKILL extra; it is required, since onCreate reads its text immediately.
     */
    private Skill mSkill;
    private Hero mHero;
    /**
     * Null until the loader finishes, so getEntityObject returns null before then.
     */
    private SkillSummary mSkillSummary;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        btnMissions = (Button) findViewById(R.id.btnSeeMissions);
        txtSkillName = (TextView) findViewById(R.id.txtSkill);
        imgAvatar = (PictureView) findViewById(R.id.imgAvatar);
        txtAddedBy = (TextView) findViewById(R.id.txtHeroName);

        // Avatar and hero name start hidden, while the avatar's spinner is started.
        imgAvatar.setVisibility(View.GONE);
        txtAddedBy.setVisibility(View.GONE);

        imgAvatar.showSpinner();

        // EXTRA_SKILL must hold a Skill; the next line reads its text without a null check.
        mSkill = getIntent().getParcelableExtra(EXTRA_SKILL);
        txtSkillName.setText(mSkill.getText());
        new AsyncManager<>(new SkillDetailLoader(this, mApp, R.string.getting_skill_info)).execute();
    }

    @Override
    public int getContentView() {
        return R.layout.skill_detail;
    }

    @Override
    public BaseEntity getEntityObject() {
        return mSkillSummary;
    }

    /**
     * Uses only the skill id from the intent, not the loaded summary, so it does not depend on the
     * detail request.
     */
    public void onShowMissions(View v) {
        Intentor.startSkillMissions(this, mSkill.getId());
    }

    class SkillDetailLoader extends BackgroundController<Void, Void> {

        public SkillDetailLoader(Activity context, JalvaVex app, int messageRes) {
            super(context, app, messageRes);
        }

        @Override
        public Void doInBackground(Void... args) throws RequestException {
            // Looks up the hero by the EXTRA_HERO_ID extra in the app's shared hero cache.
            mHero = mApp.gHeroesCache.get(intent.getStringExtra(EXTRA_HERO_ID));
            try {
                mSkillSummary = new SkillSummary(mApp, new JSONObject(Protocol.getSkillDetail(mApp, mSkill.getId())));
            } catch (JSONException e) {
                // A malformed response is rethrown as RequestException code 600, so it reaches
                // onFailure like a request error.
                throw new RequestException(600, e);
            }
            return null;
        }

        @Override
        public void onBackgroundJobComplete(Void result) {
            // The count is passed twice, once to choose the plural form and once as the format
            // argument; for example, 3 missions picks the plural wording and fills in 3.
            btnMissions.setText(getResources().getQuantityString(R.plurals.number_of_missions,
                    mSkillSummary.getMissions().length, mSkillSummary.getMissions().length));
        }

        @Override
        public void onFailure(RequestException e) {
            // After the shared failure handling, the screen closes because it has no detail to
            // show.
            super.onFailure(e);
            SkillDetail.this.finish();
        }
    }
}
