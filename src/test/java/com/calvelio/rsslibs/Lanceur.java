package com.calvelio.rsslibs;

import java.io.File;
import java.net.BindException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTabHost;

import android.widget.ListView;

import serveur.ServeurStub;

// Lance l'écran principal sous Robolectric : mvn -q test -Dtest=Lanceur
@RunWith(RobolectricTestRunner.class)
public class Lanceur {

	@Test
	public void lance() throws Exception {
		try {
			ServeurStub.demarrer(new File("stubs/flux"));
		} catch (BindException e) {
			System.out.println("Serveur stub déjà lancé");
		}
		MainFragmentActivity activite = EssaiRss.lance(null).get();
		ListView liste = EssaiRss.liste(activite, "Tab1");
		for (int i = 0; i < 100 && liste.getAdapter().getCount() == 0 && liste.getEmptyView() == null; i++) {
			Thread.sleep(100);
			EssaiRss.attend();
		}
		ShadowTabHost onglets = org.robolectric.Shadows.shadowOf(EssaiRss.onglets(activite));
		for (int i = 1; onglets.getSpecByTag("Tab" + i) != null; i++) {
			System.out.println("Onglet : " + org.robolectric.Shadows.shadowOf(onglets.getSpecByTag("Tab" + i)).getIndicatorLabel());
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
