/*
 * Tests push registration at startup and the opening of an actu from a push Intent. Play Services
 * count as present when a package named com.google.android.gms is installed, which playServices()
 * arranges. Registration then stores an id under PROPERTY_REG_ID together with appVersion, and the
 * server records the device as VET plus the id.
 */
package com.calvelio.rsslibs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import android.content.Intent;
import android.content.pm.PackageInfo;

import serveur.ServeurStub;

public class PushTest extends EssaiRss {

	private static void playServices() {
		// A bare PackageInfo with that name is enough for the availability check.
		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
	}

	@Test
	public void inscriptionAuprèsDuBackend() {
		playServices();
		lance(null);
		String id = prefs().getString(MainFragmentActivity.PROPERTY_REG_ID, "");
		// The id begins with the sender value and the package name.
		assertTrue(id.startsWith("VET_SENDER_ID_PLACEHOLDER-com.calvelio.rsslibs-"));
		// ServeurStub.appareils records each registration it receives.
		assertTrue(ServeurStub.appareils.contains("VET " + id));
		assertEquals(1, prefs().getInt("appVersion", 0));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void rienNEstGardeSurUneReponseKO() {
		playServices();
		// The register handler is replaced by one that answers resultat KO, after which no id may
		// be stored.
		serveur.removeContext("/php/pushapns/android_API/register.php");
		serveur.createContext("/php/pushapns/android_API/register.php", echange ->
			ServeurStub.repondre(echange, 200, "application/json", "{\"resultat\":\"KO\",\"message\":\"refusé\"}".getBytes("UTF-8")));
		lance(null);
		assertFalse(prefs().contains(MainFragmentActivity.PROPERTY_REG_ID));
	}

	@Test
	public void identifiantGardeSelonLaVersion() {
		playServices();
		// A stored id is kept while appVersion matches and replaced once it differs.
		prefs().edit().putString(MainFragmentActivity.PROPERTY_REG_ID, "ancien").putInt("appVersion", 1).commit();
		lance(null);
		assertEquals("ancien", prefs().getString(MainFragmentActivity.PROPERTY_REG_ID, ""));
		prefs().edit().putInt("appVersion", 0).commit();
		lance(null);
		assertNotEquals("ancien", prefs().getString(MainFragmentActivity.PROPERTY_REG_ID, ""));
	}

	@Test
	public void sansPlayServicesLeDialogueEtPasDInscription() {
		int inscrits = ServeurStub.appareils.size();
		lance(null);
		assertEquals("Google Play Services", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// Without Play Services the error dialog appears and the device count is unchanged.
		assertEquals(inscrits, ServeurStub.appareils.size());
	}

	@Test
	public void lActuDUnPushSOuvre() {
		// A login is stored so the actu opens directly rather than through identification.
		prefs().edit().putString("login", "a@b.fr").commit();
		// The URL extra names the item; here it is the second actu, index 1.
		Intent push = new Intent().putExtra("URL", "http://flux.rsslibs.example/actus/2");
		ActivityController<MainFragmentActivity> controleur = lance(new Intent(push));
		Intent actu = shadowOf(controleur.get()).getNextStartedActivity();
		assertEquals("com.wolters.rsslibs.VIEW_ACTU", actu.getAction());
		assertEquals(1, actu.getIntExtra("clicked_feed", -1));
		// Au retour, actualiser ne rouvre pas l'actu
		controleur.pause().resume();
		shadowOf(controleur.get()).clickMenuItem(R.id.actualiser);
		attend();
		assertNull(shadowOf(controleur.get()).getNextStartedActivity());
		// A URL matching no item opens nothing.
		controleur.newIntent(new Intent().putExtra("URL", "http://flux.rsslibs.example/inconnue"));
		assertNull(shadowOf(controleur.get()).getNextStartedActivity());
		// Sending the same push again through a new Intent opens the actu again.
		controleur.newIntent(push);
		assertEquals(1, shadowOf(controleur.get()).getNextStartedActivity().getIntExtra("clicked_feed", -1));
	}
}
