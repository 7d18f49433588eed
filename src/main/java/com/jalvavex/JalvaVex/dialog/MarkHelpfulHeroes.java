/*
 * Builds the dialog asking which of a mission's helpful heroes helped. With at least one such hero
 * it lists them in a SimpleHeroesAdapter checklist, all checked at first; with none it shows only
 * a message. Either way Done runs the caller's handler, and the dialog can be cancelled.
 */
package com.jalvavex.JalvaVex.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.jalvavex.JalvaVex.R;
import com.jalvavex.JalvaVex.activity.adapter.SimpleHeroesAdapter;
import com.jalvavex.JalvaVex.model.Mission;

public class MarkHelpfulHeroes {
	private static final String TAG = "LHMarkHelpfulHeroes";

	public static AlertDialog get(Context context, Mission m,
			DialogInterface.OnClickListener handler) {
		AlertDialog d;
		if (m.getHelpfulHeroes().size() > 0) {
			// No list listener is given; each row's own click listener toggles its check.
			d = new AlertDialog.Builder(context)
					.setAdapter(new SimpleHeroesAdapter(context, 0, m
							.getHelpfulHeroes()), null)
					.setCancelable(true).setTitle(R.string.who_helped_you)
					.setPositiveButton(R.string.done, handler).create();
		} else {
			d = new AlertDialog.Builder(context)
					.setMessage(R.string.nobody_helped_message)
					.setCancelable(true).setTitle("Nobody helped")
					.setPositiveButton(R.string.done, handler).create();
		}

		return d;
	}
}
