package com.calvelio.rsslibs.emploi;

import java.util.ArrayList;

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

	// Le mot-clé de l'onglet (écran VIEW_PARAMS_JOBS)
	@Override
	protected String filtre() {
		return getActivity().getSharedPreferences(MainFragmentActivity.PREFS_NAME, 0).getString("filtre_" + onglet, "");
	}
}
