/*
 * Launches the main screen against ServeurStub and prints the tab labels, then the actus titles
 * with their dates or the empty-view text; it asserts nothing. It does not extend EssaiRss, so
 * loads keep their normal executor and the first loop polls until the list fills.
 */
package com.calvelio.rsslibs;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.widget.ListView;

import serveur.ServeurStub;

// Lance l'écran principal sous Robolectric : mvn -q test -Dtest=Lanceur
@RunWith(RobolectricTestRunner.class)
public class Lanceur {

	@Test
	public void lance() throws Exception {
		ServeurStub.demarrer(new File("stubs/flux"));
		MainFragmentActivity activite = EssaiRss.lance(null).get();
		ListView liste = EssaiRss.liste(activite, "Tab1");
		// Waits at most about ten seconds, 100 tries of 100 ms, draining the main looper each
		// time.
		for (int i = 0; i < 100 && liste.getAdapter().getCount() == 0 && liste.getEmptyView() == null; i++) {
			Thread.sleep(100);
			EssaiRss.attend();
		}
		// Stops at the first missing TabN tag, so every existing tab is printed.
		for (int i = 1; shadowOf(EssaiRss.onglets(activite)).getSpecByTag("Tab" + i) != null; i++) {
			System.out.println("Onglet : " + shadowOf(shadowOf(EssaiRss.onglets(activite)).getSpecByTag("Tab" + i)).getIndicatorLabel());
		}
		for (int i = 0; i < liste.getAdapter().getCount(); i++) {
			Feed feed = (Feed) liste.getAdapter().getItem(i);
			System.out.println(feed.getTitle() + " - " + feed.getDateAffichee());
		}
		if (liste.getEmptyView() != null) {
			System.out.println(EssaiRss.texte(liste.getEmptyView()));
		}
	}
}
