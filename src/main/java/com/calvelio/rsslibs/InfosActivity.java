/*
 * Shows one TextView built in code, with no layout, holding the application name and its installed
 * version name.
 */
package com.calvelio.rsslibs;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

// Écran VIEW : nom et version de l'application
public class InfosActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView texte = new TextView(this);
		try {
			texte.setText(getString(R.string.app_name) + " " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			texte.setText(R.string.app_name);
		}
		setContentView(texte);
	}
}
