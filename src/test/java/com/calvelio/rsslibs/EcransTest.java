/*
 * Tests the screens reached from the main screen: identification before the first actu, the job-ad
 * detail, the info screen and the per-tab keyword filter. Each started Intent is resolved through
 * the package manager, and the resolved activity is built from a copy of it, so the manifest's
 * action mapping is checked as well.
 */
package com.calvelio.rsslibs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.calvelio.rsslibs.emploi.EmploiFragment;

// Les écrans que l'écran principal ouvre par leur action
public class EcransTest extends EssaiRss {

	// L'Intent lancé par l'écran principal mène, par le manifeste, à l'activité attendue
	private static <T extends Activity> T ecran(MainFragmentActivity activite, Class<T> classe) {
		// Takes the oldest started Intent not yet taken, so successive calls consume launches in
		// order.
		Intent intent = shadowOf(activite).getNextStartedActivity();
		assertEquals(classe.getName(), activite.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		// setup runs the whole create, start and resume cycle before the checks.
		T ecran = Robolectric.buildActivity(classe, new Intent(intent)).setup().get();
		attend();
		return ecran;
	}

	private static void saisit(Activity ecran, String valeur) {
		((EditText) ecran.findViewById(R.id.saisie)).setText(valeur);
		// The click runs ParamsActivity's save-and-finish logic.
		ecran.findViewById(R.id.valider).performClick();
	}

	@Test
	public void actuSansLoginPasseParLIdentification() {
		MainFragmentActivity activite = lance(null).get();
		// With no login stored, clicking an actu opens the identification screen instead of the
		// detail.
		liste(activite, "Tab1").performItemClick(null, 1, 1);
		ParamsActivity ident = ecran(activite, ParamsActivity.class);
		// An empty e-mail shows an alert, saves nothing and leaves the screen open.
		saisit(ident, "");
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(prefs().contains("login"));
		assertFalse(ident.isFinishing());
		saisit(ident, "a@b.fr");
		assertEquals("a@b.fr", prefs().getString("login", ""));
		assertEquals(Activity.RESULT_OK, shadowOf(ident).getResultCode());
		assertTrue(ident.isFinishing());

		// With a login stored, the same click now opens DetailActivity on the second actu.
		liste(activite, "Tab1").performItemClick(null, 1, 1);
		assertEquals("Congrès de printemps", texte(ecran(activite, DetailActivity.class).findViewById(R.id.titre)));
	}

	@Test
	public void annonceEtInfos() {
		MainFragmentActivity activite = lance(null).get();
		onglets(activite).setCurrentTab(1);
		attend();
		// Position 2 on the emploi tab; the onglet extra makes DetailActivity build an
		// EmploiFragment.
		liste(activite, "Tab2").performItemClick(null, 2, 2);
		DetailActivity annonce = ecran(activite, DetailActivity.class);
		assertTrue(annonce.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof EmploiFragment);
		assertEquals("Remplacement à Lille", texte(annonce.findViewById(R.id.titre)));

		shadowOf(activite).clickMenuItem(R.id.infos);
		ViewGroup contenu = (ViewGroup) ecran(activite, InfosActivity.class).findViewById(android.R.id.content);
		// The application name followed by the version name from the package info.
		assertEquals("RssLibs 1.0", texte(contenu.getChildAt(0)));
	}

	@Test
	public void filtreRechargeLaListeDeLOnglet() {
		MainFragmentActivity activite = lance(null).get();
		shadowOf(activite).clickMenuItem(R.id.params);
		// Consumes the params launch, so the filter launch is next in the queue.
		ecran(activite, ParamsActivity.class);
		onglets(activite).setCurrentTab(1);
		attend();
		shadowOf(activite).clickMenuItem(R.id.filtres);
		// peek leaves the Intent in the queue for ecran below, while keeping a reference to
		// deliver the result.
		Intent intent = shadowOf(activite).peekNextStartedActivity();
		assertEquals("emploi", intent.getStringExtra("onglet"));
		ParamsActivity filtre = ecran(activite, ParamsActivity.class);
		saisit(filtre, "LYON");
		assertEquals(Activity.RESULT_OK, shadowOf(filtre).getResultCode());
		// Delivers RESULT_OK to the main activity as if the filter screen had returned; after that
		// the emploi list keeps only titles containing lyon, whatever the case.
		shadowOf(activite).receiveResult(intent, Activity.RESULT_OK, null);
		attend();
		ListView liste = liste(activite, "Tab2");
		assertEquals(1, liste.getAdapter().getCount());
		assertEquals("Vétérinaire à Lyon", ((Feed) liste.getAdapter().getItem(0)).getTitle());
		// Le filtre est propre à son onglet
		onglets(activite).setCurrentTab(2);
		attend();
		// The third tab stays unfiltered because the saved key is filtre_emploi.
		assertEquals(2, liste(activite, "Tab3").getAdapter().getCount());
	}
}
