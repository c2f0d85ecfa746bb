/*
 * Edits one preference through a single text field. With no onglet extra it edits the account
 * e-mail under login, otherwise the keyword under filtre_ plus the tab name. Validating saves the
 * trimmed text, sets RESULT_OK and closes the screen; only the e-mail may not be empty.
 */
package com.calvelio.rsslibs;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

// Écrans VIEW_IDENT et VIEW_PARAMS (l'e-mail du compte) et VIEW_PARAMS_JOBS (le mot-clé filtrant un onglet)
public class ParamsActivity extends TrackedFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.params);
		final String onglet = getIntent().getStringExtra("onglet");
		// Example: onglet emploi gives the key filtre_emploi, which the job list reads back as its
		// filter.
		final String cle = onglet == null ? "login" : "filtre_" + onglet;
		final SharedPreferences prefs = getSharedPreferences(MainFragmentActivity.PREFS_NAME, 0);
		final EditText saisie = (EditText) findViewById(R.id.saisie);
		saisie.setHint(onglet == null ? "E-mail" : "Mot-clé");
		saisie.setText(prefs.getString(cle, ""));
		findViewById(R.id.valider).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String valeur = saisie.getText().toString().trim();
				// An empty keyword is accepted and clears the filter, since every title contains
				// the empty string.
				if (onglet == null && valeur.equals("")) {
					new Alerte(ParamsActivity.this, "Identification", "Merci de saisir votre e-mail.");
					return;
				}
				// commit writes synchronously, so the caller sees the new value when it handles
				// the result.
				prefs.edit().putString(cle, valeur).commit();
				setResult(RESULT_OK);
				finish();
			}
		});
	}
}
