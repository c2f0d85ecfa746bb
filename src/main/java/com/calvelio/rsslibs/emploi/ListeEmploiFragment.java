package com.calvelio.rsslibs.emploi;

import com.calvelio.rsslibs.MainFragmentActivity;
import com.calvelio.rsslibs.actus.ListeActusFragment;

// Liste des annonces d'un onglet emploi, appels_offre ou transactions
public class ListeEmploiFragment extends ListeActusFragment {

	// Le clic d'une annonce passe par le même appel que celui d'une actu
	public interface onClickItemListener extends ListeActusFragment.onClickItemListener {
	}

	// Le mot-clé de l'onglet (écran VIEW_PARAMS_JOBS)
	@Override
	protected String filtre() {
		return getActivity().getSharedPreferences(MainFragmentActivity.PREFS_NAME, 0).getString("filtre_" + onglet, "");
	}
}
