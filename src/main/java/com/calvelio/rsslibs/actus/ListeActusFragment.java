/*
 * Shows one tab's feed as a two-line list of title and date. The feed is loaded in the background
 * from a per-tab cache file or from the network, and the tab name from the arguments picks both
 * the URL and the file. The result goes to the host activity through ActusHandler.trackLoad. The
 * public loadFinished and loadFailed methods rebuild the visible list affichees from feeds. The
 * host must implement trackLoad and onClickItemListener, plus trackEvents when the tab is actus.
 */
package com.calvelio.rsslibs.actus;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Locale;

import javax.xml.parsers.SAXParserFactory;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.InputSource;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calvelio.rsslibs.Feed;
import com.calvelio.rsslibs.MainFragmentActivity;
import com.calvelio.rsslibs.R;

public class ListeActusFragment extends ListFragment {

	public interface onClickItemListener {
		public void onItemClicked(ArrayList<Feed> feeds, int position, String onglet);
	}

	public interface trackEvents {
		public void launchTrack(String name);
	}

	/**
	 * Wraps affichees directly, so changes to that list appear after notifyDataSetChanged.
	 */
	public ArrayAdapter<Feed> adapter;
	protected String onglet;
	// Toutes les actus du flux, et celles qui sont affichées
	protected ArrayList<Feed> feeds = new ArrayList<Feed>();
	/**
	 * Must remain the same object because the adapter holds it; it is only ever cleared and
	 * refilled.
	 */
	protected ArrayList<Feed> affichees = new ArrayList<Feed>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Tab name such as actus or emploi, used for the cache file name, the feed URL and the
		// filter key.
		onglet = getArguments().getString("onglet");
		adapter = new ArrayAdapter<Feed>(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1, affichees) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// super.getView inflates simple_list_item_2 and fills text1 from toString; both
				// lines are then overwritten with the title and the display date.
				View ligne = super.getView(position, convertView, parent);
				((TextView) ligne.findViewById(android.R.id.text1)).setText(getItem(position).getTitle());
				((TextView) ligne.findViewById(android.R.id.text2)).setText(getItem(position).getDateAffichee());
				return ligne;
			}
		};
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setListAdapter(adapter);
		// Rattachement : le flux déjà chargé est réaffiché
		if (feeds.isEmpty()) {
			// Nothing loaded yet: read the cache file if it exists, otherwise the network.
			calc_data(false);
		} else {
			// Items kept from before are filtered again without a new request, so returning to a
			// tab reuses the same adapter.
			loadFinished();
		}
	}

	/**
	 * Passes the filtered list, so the position matches the row the user sees and not the full
	 * feed.
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		((onClickItemListener) getActivity()).onItemClicked(affichees, position, onglet);
	}

	public ArrayList<Feed> getFeeds() {
		return feeds;
	}

	/**
	 * One file per tab in the app cache directory, for example emploi.xml for the emploi tab.
	 */
	private File getCache() {
		return new File(getActivity().getCacheDir(), onglet + ".xml");
	}

	public void clearCache() {
		// Only removes the file; the in-memory feeds stay until the next load.
		getCache().delete();
	}

	// Chargement du flux : depuis le cache, ou depuis le réseau quand il le faut
	public void calc_data(boolean force) {
		final File cache = getCache();
		// force skips the cache; the refresh menu reaches the network even when actus.xml exists.
		final boolean reseau = force || !cache.exists();
		// String.format fills the url_flux resource with the tab name.
		final String url = String.format(getString(R.string.url_flux), onglet);
		new AsyncTask<Void, Void, ArrayList<Feed>>() {
			@Override
			protected ArrayList<Feed> doInBackground(Void... params) {
				try {
					String xml;
					if (reseau) {
						DefaultHttpClient client = new DefaultHttpClient();
						try {
							// BasicResponseHandler returns the body as a string and throws on a
							// status of 300 or more, which ends in the catch below.
							xml = client.execute(new HttpGet(url), new BasicResponseHandler());
						} finally {
							// Shutting down the connection manager releases the client's
							// connections even when the request fails.
							client.getConnectionManager().shutdown();
						}
					} else {
						// The cache holds the raw XML as UTF-8 bytes, the same encoding it is
						// written with below.
						xml = new String(Files.readAllBytes(cache.toPath()), "UTF-8");
					}
					ActusHandler handler = new ActusHandler();
					// Parsing from the string lets the same text be both parsed and then cached.
					SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)), handler);
					if (reseau) {
						// Written only after a successful parse, so a response that cannot be
						// parsed never replaces a good cache file.
						Files.write(cache.toPath(), xml.getBytes("UTF-8"));
					}
					return handler.getFeeds();
				} catch (Exception e) {
					// Any network, file or parse failure returns null, which onPostExecute turns
					// into loadFailed.
					Log.v(MainFragmentActivity.TAG, String.format("Chargement %s impossible : %s", onglet, e));
					return null;
				}
			}

			@Override
			protected void onPostExecute(ArrayList<Feed> resultat) {
				// Runs on the main thread; getActivity() is null if the fragment lost its activity
				// in the meantime.
				ActusHandler.trackLoad activite = (ActusHandler.trackLoad) getActivity();
				if (activite == null) {
					// Fragment quitté pendant le chargement
					return;
				}
				if (resultat == null) {
					activite.loadFailed(onglet);
					return;
				}
				// Replaces the whole list instead of merging; affichees is left untouched here.
				feeds = resultat;
				activite.loadFinished(onglet);
				// Only the actus tab also reports its first load and fires a tracking event.
				if (onglet.equals("actus")) {
					activite.loadFirstActu(feeds);
					((trackEvents) activite).launchTrack(onglet);
				}
			}
		}.execute();
	}

	public void loadFinished() {
		// A case-insensitive substring test on the title with the French locale: the filter LYON
		// keeps Vétérinaire à Lyon, and an empty filter keeps every item.
		String filtre = filtre().toLowerCase(Locale.FRANCE);
		affichees.clear();
		for (Feed feed : feeds) {
			if (feed.getTitle().toLowerCase(Locale.FRANCE).contains(filtre)) {
				affichees.add(feed);
			}
		}
		// Needed because affichees was changed in place behind the adapter.
		adapter.notifyDataSetChanged();
	}

	// Mot-clé que doit contenir le titre : aucun pour les actus
	protected String filtre() {
		return "";
	}

	public void loadFailed() {
		// Empties the visible rows but keeps feeds.
		affichees.clear();
		adapter.notifyDataSetChanged();
		// Liste détachée : rechargée au rattachement
		if (getView() != null) {
			// setEmptyText needs the list view, which is missing while the fragment has no view.
			setEmptyText(getString(R.string.chargement_impossible));
		}
	}
}
