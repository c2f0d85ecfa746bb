/*
 * Displays one item, taken by index from a Feed list stored in the fragment arguments, and renders
 * its description as HTML. After building the view it reports the shown position to the host
 * activity. The host must implement the listener interface or the cast fails.
 */
package com.calvelio.rsslibs.actus;

import java.util.ArrayList;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvelio.rsslibs.Feed;
import com.calvelio.rsslibs.R;

// Détail d'une actu : titre, date et texte
public class ActuFragment extends Fragment {

	public interface onRefreshActuListener {
		public void onItemActuDisplayed(int position);
	}

	// Appelé avant la création de la vue ; les arguments survivent à une rotation
	public void setFlux(ArrayList<Feed> feeds, int position, int nbFeeds) {
		// Replaces any earlier arguments, so this must be called before the fragment is added.
		Bundle args = new Bundle();
		args.putSerializable("feeds", feeds);
		args.putInt("clicked_feed", position);
		args.putInt("nb_feeds", nbFeeds);
		setArguments(args);
	}

	@SuppressWarnings("unchecked")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View vue = inflater.inflate(R.layout.actu, container, false);
		// Without clicked_feed, getInt returns 0 and the first item is shown; a position past the
		// end of the list throws.
		int position = getArguments().getInt("clicked_feed");
		Feed feed = ((ArrayList<Feed>) getArguments().getSerializable("feeds")).get(position);
		((TextView) vue.findViewById(R.id.titre)).setText(feed.getTitle());
		((TextView) vue.findViewById(R.id.date)).setText(feed.getDateAffichee());
		((TextView) vue.findViewById(R.id.texte)).setText(Html.fromHtml(feed.getDescription()));
		// Runs on every view creation, so a recreated fragment reports its position again.
		itemDisplayed(position);
		return vue;
	}

	/**
	 * Overridable hook: EmploiFragment reports to a different listener interface instead.
	 */
	protected void itemDisplayed(int position) {
		((onRefreshActuListener) getActivity()).onItemActuDisplayed(position);
	}
}
