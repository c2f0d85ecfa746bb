/*
 * Shows a modal alert with the given title and message, whose single OK button only closes it.
 */
package com.calvelio.rsslibs;

import android.app.AlertDialog;
import android.content.Context;

public class Alerte {

	public Alerte(Context context, String titre, String message) {
		new AlertDialog.Builder(context)
			.setTitle(titre)
			.setMessage(message)
			.setPositiveButton("OK", null)
			.show();
	}
}
