package com.calvelio.rsslibs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import android.content.Context;

public class MenuTest extends EssaiRss {

	private static String alerte() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void reinitialiserLeCompteEfface() {
		MainFragmentActivity activite = lance(null).get();
		RoboMenu menu = new RoboMenu(activite);
		activite.onCreateOptionsMenu(menu);
		assertNotNull(menu.findItem(R.id.params));
		assertNull(menu.findItem(R.id.filtres));
		assertTrue(menu.findItem(R.id.clear).isVisible());

		activite.getSharedPreferences(MainFragmentActivity.PREFS_NAME, Context.MODE_PRIVATE).edit().putString("login", "a@b.fr").commit();
		shadowOf(activite).clickMenuItem(R.id.clear);
		assertTrue(activite.getSharedPreferences(MainFragmentActivity.PREFS_NAME, Context.MODE_PRIVATE).getAll().isEmpty());
		assertEquals("Compte initialisé.", alerte());
	}

	@Test
	public void menuEmploiFiltresEtCache() {
		MainFragmentActivity activite = lance(null).get();
		onglets(activite).setCurrentTab(1);
		attend();
		RoboMenu menu = new RoboMenu(activite);
		activite.onCreateOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.filtres).isVisible());
		assertNull(menu.findItem(R.id.params));

		File cache = new File(activite.getCacheDir(), "emploi.xml");
		assertTrue(cache.exists());
		shadowOf(activite).clickMenuItem(R.id.cache);
		assertFalse(cache.exists());
		assertEquals("Cache emploi initialisé.", alerte());

		onglets(activite).setCurrentTab(2);
		attend();
		menu = new RoboMenu(activite);
		activite.onCreateOptionsMenu(menu);
		assertFalse(menu.findItem(R.id.filtres).isVisible());
	}
}
