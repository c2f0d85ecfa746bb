package com.calvelio.rsslibs.emploi;

import java.util.ArrayList;
import java.util.Locale;

import android.view.View;
import android.widget.ListView;

import com.calvelio.rsslibs.Feed;
import com.calvelio.rsslibs.MainFragmentActivity;
import com.calvelio.rsslibs.actus.ListeActusFragment;

// Liste des annonces d'un onglet emploi, appels_offre ou transactions
public class ListeEmploiFragment extends ListeActusFragment {

	public interface onClickItemListener {
		public void onItemClicked(ArrayList<Feed> feeds, int position, String onglet);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		((onClickItemListener) getActivity()).onItemClicked(affichees, position, onglet);
	}

	// Seules les annonces dont le titre contient le mot-clé de l'onglet (écran VIEW_PARAMS_JOBS)
	@Override
	protected boolean garde(Feed feed) {
		String filtre = getActivity().getSharedPreferences(MainFragmentActivity.PREFS_NAME, 0).getString("filtre_" + onglet, "");
		return feed.getTitle().toLowerCase(Locale.FRANCE).contains(filtre.toLowerCase(Locale.FRANCE));
	}
}
