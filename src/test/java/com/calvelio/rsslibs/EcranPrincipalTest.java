/*
 * Robolectric tests of the main screen against the feed server. They cover tab labels, list rows
 * and dates, loading per tab and keeping loaded items across tab switches and recreation, the
 * failure text, the refresh and cache menus, account reset, menu items per tab and the detail pane
 * on large screens. The base class runs loads as soon as they start, and attend() then drains the
 * main thread before each check.
 */
package com.calvelio.rsslibs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTabHost;

import android.view.View;
import android.widget.ListView;

import com.calvelio.rsslibs.actus.ActuFragment;
import com.calvelio.rsslibs.emploi.EmploiFragment;

public class EcranPrincipalTest extends EssaiRss {

	/**
	 * Message of the most recent AlertDialog; throws a NullPointerException if no dialog was
	 * shown.
	 */
	private static String alerte() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * Builds a fresh menu on each call, so the items reflect the current tab.
	 */
	private static RoboMenu menu(MainFragmentActivity activite) {
		RoboMenu menu = new RoboMenu(activite);
		activite.onCreateOptionsMenu(menu);
		return menu;
	}

	@Test
	public void demarrageAfficheLesOngletsEtLesActus() {
		MainFragmentActivity activite = lance(null).get();
		ShadowTabHost onglets = shadowOf(onglets(activite));
		String[] libelles = {"Actus", "Emploi", "Appels d'offre"};
		for (int i = 0; i < 3; i++) {
			// Tabs are tagged Tab1, Tab2 and Tab3 in display order.
			assertEquals(libelles[i], shadowOf(onglets.getSpecByTag("Tab" + (i + 1))).getIndicatorLabel());
		}
		ListView liste = liste(activite, "Tab1");
		// Two items come from the served actus feed, and the date appears in the French display
		// form.
		assertEquals(2, liste.getAdapter().getCount());
		View ligne = liste.getAdapter().getView(0, null, liste);
		assertEquals("Nouvelle convention collective", texte(ligne.findViewById(android.R.id.text1)));
		assertEquals("lundi 14 décembre", texte(ligne.findViewById(android.R.id.text2)));
		// Vue envoyée à Google Analytics
		assertTrue(ShadowLog.getLogsForTag("GAv3").get(0).msg.contains("&cd=ListeActus"));
	}

	@Test
	public void chaqueOngletChargeSonFluxEtSurvitALaRotation() {
		ActivityController<MainFragmentActivity> controleur = lance(null);
		MainFragmentActivity activite = controleur.get();
		ListView actus = liste(activite, "Tab1");
		// attend lets the tab change and its load finish before the check.
		onglets(activite).setCurrentTab(1);
		attend();
		assertEquals(3, liste(activite, "Tab2").getAdapter().getCount());
		onglets(activite).setCurrentTab(2);
		attend();
		assertEquals(2, liste(activite, "Tab3").getAdapter().getCount());
		// The tab left behind is detached, not removed, so its fragment keeps its loaded items.
		assertTrue(activite.getSupportFragmentManager().findFragmentByTag("Tab2").isDetached());
		onglets(activite).setCurrentTab(0);
		attend();
		// The same adapter instance shows Tab1 was reattached rather than rebuilt.
		assertSame(actus.getAdapter(), liste(activite, "Tab1").getAdapter());

		onglets(activite).setCurrentTab(2);
		attend();
		// After recreation the selected tab is restored and its list is filled again.
		activite = controleur.recreate().get();
		attend();
		assertEquals("appels_offre", activite.getTabDescription());
		assertEquals(2, liste(activite, "Tab3").getAdapter().getCount());
		// Chargement fini sur un autre onglet
		ArrayList<Runnable> enCours = new ArrayList<>();
		// Holds load tasks instead of running them, so the refresh finishes only after the user
		// has moved to another tab.
		ShadowPausedAsyncTask.overrideExecutor(enCours::add);
		shadowOf(activite).clickMenuItem(R.id.actualiser);
		onglets(activite).setCurrentTab(0);
		attend();
		// Runs the held loads once Tab1 is current; its list must still end up filled.
		enCours.forEach(Runnable::run);
		attend();
		assertEquals(2, liste(activite, "Tab1").getAdapter().getCount());
	}

	@Test
	public void serveurArreteDonneLeTexteDEchec() {
		// The server is stopped before launch so the network load fails.
		serveur.stop(0);
		ListView liste = liste(lance(null).get(), "Tab1");
		assertEquals(0, liste.getAdapter().getCount());
		// The empty view shows the failure text that loadFailed sets.
		assertEquals("Chargement impossible", texte(liste.getEmptyView()));
	}

	@Test
	public void cacheSansReseauActualiserEtViderLeCache() {
		// A first launch with the server up writes actus.xml.
		File cache = new File(lance(null).get().getCacheDir(), "actus.xml");
		assertTrue(cache.exists());
		serveur.stop(0);
		// The second launch, with the server stopped, still lists two items, read from the cache.
		MainFragmentActivity activite = lance(null).get();
		assertEquals(2, liste(activite, "Tab1").getAdapter().getCount());
		// Actualiser passe par le réseau, même avec un cache
		shadowOf(activite).clickMenuItem(R.id.actualiser);
		attend();
		// A failed forced refresh empties the visible list even though a cache existed.
		assertEquals(0, liste(activite, "Tab1").getAdapter().getCount());
		shadowOf(activite).clickMenuItem(R.id.cache);
		// The cache menu deletes only the current tab's file and reports it by name.
		assertFalse(cache.exists());
		assertEquals("Cache actus initialisé.", alerte());
	}

	@Test
	public void menusEtReinitialisationDuCompte() {
		MainFragmentActivity activite = lance(null).get();
		// filtres is absent on the actus tab, while params is absent on the job tabs.
		assertNull(menu(activite).findItem(R.id.filtres));
		assertTrue(menu(activite).findItem(R.id.clear).isVisible());
		prefs().edit().putString("login", "a@b.fr").commit();
		shadowOf(activite).clickMenuItem(R.id.clear);
		// clear empties all preferences, not only login.
		assertTrue(prefs().getAll().isEmpty());
		assertEquals("Compte initialisé.", alerte());

		onglets(activite).setCurrentTab(1);
		attend();
		assertNull(menu(activite).findItem(R.id.params));
		assertTrue(menu(activite).findItem(R.id.filtres).isVisible());
		shadowOf(activite).clickMenuItem(R.id.cache);
		assertFalse(new File(activite.getCacheDir(), "emploi.xml").exists());
		assertEquals("Cache emploi initialisé.", alerte());
		onglets(activite).setCurrentTab(2);
		attend();
		// On the third tab the filtres item exists but is hidden.
		assertFalse(menu(activite).findItem(R.id.filtres).isVisible());
	}

	@Test
	@Config(qualifiers = "large")
	public void grandEcranActuEtAnnonceDansLeVolet() {
		MainFragmentActivity activite = lance(null).get();
		// Position 1 is the second actu of the feed.
		liste(activite, "Tab1").performItemClick(null, 1, 1);
		attend();
		assertTrue(activite.getSupportFragmentManager().findFragmentById(R.id.actu_fragment) instanceof ActuFragment);
		assertEquals("Congrès de printemps", texte(activite.findViewById(R.id.titre)));
		onglets(activite).setCurrentTab(1);
		attend();
		liste(activite, "Tab2").performItemClick(null, 2, 2);
		attend();
		assertTrue(activite.getSupportFragmentManager().findFragmentById(R.id.actu_fragment) instanceof EmploiFragment);
		assertEquals("Remplacement à Lille", texte(activite.findViewById(R.id.titre)));
	}
}
