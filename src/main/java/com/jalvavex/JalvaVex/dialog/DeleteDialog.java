/*
 * Builds a yes/no confirmation dialog in which only Yes runs the caller's handler, while No has no
 * listener and just dismisses it.
 */
package com.jalvavex.JalvaVex.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.jalvavex.JalvaVex.R;

public class DeleteDialog {

	public static AlertDialog get(Context context,
			DialogInterface.OnClickListener handler) {
		return new AlertDialog.Builder(context)
				.setMessage(R.string.MessageForDeleteMisssion)
				.setPositiveButton(R.string.Yes, handler)
				.setNegativeButton(R.string.No, null).create();
	}
}
