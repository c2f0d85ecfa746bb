/*
 * Shared base for the Robolectric tests. Before each test it starts ServeurStub on the stubs/flux
 * folder and makes every AsyncTask run at once on the calling thread, and after each test it stops
 * the server. The static helpers launch MainFragmentActivity, drain the main looper and reach the
 * tabs, lists and preferences.
 */
package com.calvelio.rsslibs;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import com.sun.net.httpserver.HttpServer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import serveur.ServeurStub;

// Base des essais : le serveur stub tourne, et chaque chargement s'exécute dès son lancement
@RunWith(RobolectricTestRunner.class)
public abstract class EssaiRss {

	protected HttpServer serveur;

	@Before
	public void demarre() throws Exception {
		serveur = ServeurStub.demarrer(new File("stubs/flux"));
		// Background loads run inside the call that starts them, so tests need no waiting beyond
		// attend().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void arrete() {
		// stop(0) closes at once without waiting for open exchanges; some tests have already
		// stopped it.
		serveur.stop(0);
	}

	protected static ActivityController<MainFragmentActivity> lance(Intent intent) {
		// setup drives the activity through create, start, resume and visible; a null intent gives
		// a default launch.
		return Robolectric.buildActivity(MainFragmentActivity.class, intent).setup();
	}

	protected static void attend() {
		// Runs every pending main-thread task, such as tab changes and onPostExecute.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(MainFragmentActivity.PREFS_NAME, 0);
	}

	protected static String texte(View vue) {
		return ((TextView) vue).getText().toString();
	}

	protected static TabHost onglets(MainFragmentActivity activite) {
		return (TabHost) activite.findViewById(android.R.id.tabhost);
	}

	protected static ListView liste(MainFragmentActivity activite, String tag) {
		// Tabs are found by fragment tag such as Tab1, and the cast expects a ListFragment.
		return ((ListFragment) activite.getSupportFragmentManager().findFragmentByTag(tag)).getListView();
	}
}
