package com.calvelio.rsslibs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.annotation.Config;

import android.widget.TextView;

import com.calvelio.rsslibs.actus.ActuFragment;
import com.calvelio.rsslibs.emploi.EmploiFragment;

// Grand écran : le détail s'affiche dans le volet de droite
@Config(qualifiers = "large")
public class EcranLargeTest extends EssaiRss {

	private static String titre(MainFragmentActivity activite) {
		return ((TextView) activite.findViewById(R.id.titre)).getText().toString();
	}

	@Test
	public void actuEtAnnonceDansLeVolet() {
		MainFragmentActivity activite = lance(null).get();
		liste(activite, "Tab1").performItemClick(null, 1, 1);
		attend();
		assertTrue(activite.getSupportFragmentManager().findFragmentById(R.id.actu_fragment) instanceof ActuFragment);
		assertEquals("Congrès de printemps", titre(activite));

		onglets(activite).setCurrentTab(1);
		attend();
		liste(activite, "Tab2").performItemClick(null, 2, 2);
		attend();
		assertTrue(activite.getSupportFragmentManager().findFragmentById(R.id.actu_fragment) instanceof EmploiFragment);
		assertEquals("Remplacement à Lille", titre(activite));
	}
}
