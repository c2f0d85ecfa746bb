package com.calvelio.rsslibs;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.net.BindException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTabHost;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TabHost;

import serveur.ServeurStub;

// Lancement de l'application sous Robolectric : mvn -q test -Dtest=Lanceur
@RunWith(RobolectricTestRunner.class)
public class Lanceur {

	@Test
	public void lance() throws Exception {
		try {
			ServeurStub.demarrer(new File("stubs/flux"));
		} catch (BindException e) {
			System.out.println("Serveur stub déjà lancé");
		}
		MainFragmentActivity activite = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		ListView liste = EssaiRss.liste(activite, "Tab1");
		for (int i = 0; i < 100 && liste.getAdapter().getCount() == 0 && liste.getEmptyView() == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		ShadowTabHost onglets = shadowOf((TabHost) activite.findViewById(android.R.id.tabhost));
		for (String tag : new String[] {"Tab1", "Tab2", "Tab3"}) {
			if (onglets.getSpecByTag(tag) != null) {
				System.out.println("Onglet : " + shadowOf(onglets.getSpecByTag(tag)).getIndicatorLabel());
			}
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
