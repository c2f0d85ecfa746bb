/*
 * Hosts one full-screen detail fragment for an item picked elsewhere, building it from the
 * launching Intent's extras. Both listener callbacks must exist because the fragments cast their
 * activity to these interfaces, but here they do nothing.
 */
package com.calvelio.rsslibs;

import android.os.Bundle;

import com.calvelio.rsslibs.actus.ActuFragment;
import com.calvelio.rsslibs.emploi.EmploiFragment;

// Écrans VIEW_ACTU et VIEW_ANNONCE : une actu, ou une annonce quand l'onglet est donné
public class DetailActivity extends TrackedFragmentActivity
implements ActuFragment.onRefreshActuListener, EmploiFragment.onRefreshEmploiListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only on a first start: after a recreation the fragment manager restores the fragment and
		// its arguments, so adding it again would stack a second copy.
		if (savedInstanceState == null) {
			// EmploiFragment extends ActuFragment, so either one fits the variable; whether the
			// onglet extra is present is the only thing that picks the job-ad form.
			ActuFragment fragment = getIntent().hasExtra("onglet") ? new EmploiFragment() : new ActuFragment();
			fragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		}
	}

	@Override
	public void onItemActuDisplayed(int position) {
	}

	@Override
	public void onItemEmploiDisplayed(int position) {
	}
}
