package com.calvelio.rsslibs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTabHost;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

public class ListesTest extends EssaiRss {

	@Test
	public void demarrageAfficheLesOngletsEtLesActus() {
		MainFragmentActivity activite = lance(null).get();
		ShadowTabHost onglets = shadowOf(onglets(activite));
		assertEquals("Actus", shadowOf(onglets.getSpecByTag("Tab1")).getIndicatorLabel());
		assertEquals("Emploi", shadowOf(onglets.getSpecByTag("Tab2")).getIndicatorLabel());
		assertEquals("Appels d'offre", shadowOf(onglets.getSpecByTag("Tab3")).getIndicatorLabel());
		assertEquals("actus", activite.getTabDescription());
		ListView liste = liste(activite, "Tab1");
		assertEquals(2, liste.getAdapter().getCount());
		View ligne = liste.getAdapter().getView(0, null, liste);
		assertEquals("Nouvelle convention collective", ((TextView) ligne.findViewById(android.R.id.text1)).getText().toString());
		assertEquals("lundi 14 décembre", ((TextView) ligne.findViewById(android.R.id.text2)).getText().toString());
		// Vue de l'application envoyée à Google Analytics
		assertTrue(ShadowLog.getLogsForTag("GAv3").get(0).msg.contains("&cd=ListeActus"));
	}

	@Test
	public void changementDOngletChargeChaqueFluxEtSurvitALaRotation() {
		ActivityController<MainFragmentActivity> controleur = lance(null);
		MainFragmentActivity activite = controleur.get();
		ListView actus = liste(activite, "Tab1");
		onglets(activite).setCurrentTab(1);
		attend();
		assertEquals(3, liste(activite, "Tab2").getAdapter().getCount());
		onglets(activite).setCurrentTab(2);
		attend();
		assertEquals("appels_offre", activite.getTabDescription());
		assertEquals(2, liste(activite, "Tab3").getAdapter().getCount());
		assertTrue(activite.getSupportFragmentManager().findFragmentByTag("Tab2").isDetached());
		onglets(activite).setCurrentTab(0);
		attend();
		assertSame(actus.getAdapter(), liste(activite, "Tab1").getAdapter());

		onglets(activite).setCurrentTab(2);
		attend();
		activite = controleur.recreate().get();
		attend();
		assertEquals("Tab3", onglets(activite).getCurrentTabTag());
		assertEquals(2, liste(activite, "Tab3").getAdapter().getCount());
	}

	@Test
	public void serveurArreteDonneLeTexteDEchec() {
		serveur.stop(0);
		ListView liste = liste(lance(null).get(), "Tab1");
		assertEquals(0, liste.getAdapter().getCount());
		assertEquals("Chargement impossible", ((TextView) liste.getEmptyView()).getText().toString());
	}

	@Test
	public void fluxEnCacheSansReseauPuisViderLeCacheEtActualiser() {
		MainFragmentActivity activite = lance(null).get();
		File cache = new File(activite.getCacheDir(), "actus.xml");
		assertTrue(cache.exists());
		serveur.stop(0);
		activite = lance(null).get();
		assertEquals(2, liste(activite, "Tab1").getAdapter().getCount());

		// Actualiser passe par le réseau, même avec un cache
		shadowOf(activite).clickMenuItem(R.id.actualiser);
		attend();
		assertEquals(0, liste(activite, "Tab1").getAdapter().getCount());

		shadowOf(activite).clickMenuItem(R.id.cache);
		assertFalse(cache.exists());
		assertEquals("Cache actus initialisé.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
