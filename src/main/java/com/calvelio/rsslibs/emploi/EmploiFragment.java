/*
 * Shows a job ad the same way as an actu, but also stores the tab name in the arguments and
 * reports display through its own listener, so a host can tell the two kinds apart.
 */
package com.calvelio.rsslibs.emploi;

import java.util.ArrayList;

import com.calvelio.rsslibs.Feed;
import com.calvelio.rsslibs.actus.ActuFragment;

// Détail d'une annonce : comme une actu, avec son onglet
public class EmploiFragment extends ActuFragment {

	public interface onRefreshEmploiListener {
		public void onItemEmploiDisplayed(int position);
	}

	public void setFlux(ArrayList<Feed> feeds, int position, int nbFeeds, String onglet) {
		// Must come first: it creates the Bundle that getArguments returns on the next line.
		setFlux(feeds, position, nbFeeds);
		getArguments().putString("onglet", onglet);
	}

	@Override
	protected void itemDisplayed(int position) {
		((onRefreshEmploiListener) getActivity()).onItemEmploiDisplayed(position);
	}
}
