/*
 * Runs the main tabbed screen. Each tab is backed by a list fragment, and tabs are switched by
 * detaching one fragment and attaching another in a single shared container. Item clicks open
 * either a detail activity (single pane) or a detail fragment in a second pane (composite layout),
 * depending on what onCreate found in the layout. onCreate also checks Play Services and, when no
 * stored GCM registration matches the current versionCode, registers in a background task and
 * stores the ID only if the backend answers "OK". A URL carried by the launching intent is kept
 * until loadFirstActu can open the matching news item.
 */
package com.calvelio.rsslibs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TabHost;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.calvelio.rsslibs.actus.ActuFragment;
import com.calvelio.rsslibs.actus.ActusHandler;
import com.calvelio.rsslibs.actus.ListeActusFragment;
import com.calvelio.rsslibs.emploi.EmploiFragment;
import com.calvelio.rsslibs.emploi.ListeEmploiFragment;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONException;
import org.json.JSONObject;

public class MainFragmentActivity extends TrackedFragmentActivity 
implements TabHost.OnTabChangeListener, ListeEmploiFragment.onClickItemListener, ListeActusFragment.onClickItemListener, ListeActusFragment.trackEvents, 
ActuFragment.onRefreshActuListener, EmploiFragment.onRefreshEmploiListener, ActusHandler.trackLoad {

	public static boolean fragmentsActivated = true;
	public static String TAG = "WKrssLibs"; 
	/**
	 * Shared statically and filled from the default display in onCreate, so it holds zeros until
	 * the first onCreate runs.
	 */
	public static DisplayMetrics metrics = new DisplayMetrics();
	/**
	 * Either "Single" or "Composite", set in onCreate from the layout. gotoActu and onItemClicked
	 * only test for "Single", so any other value takes the two-pane branch.
	 */
	public static String displayMode = "Single";
	
	public static final String EXTRA_MESSAGE = "message";
	public static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";
	/**
	 * Request code handed to the Play Services error dialog in checkPlayServices.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	
	public static final Locale locale = Locale.US;
	public static final Locale localeFR = Locale.FRANCE;
	/**
	 * Both formatters are created in onCreate, so they stay null until the activity has been
	 * created once.
	 */
	public static SimpleDateFormat curFormater;
	public static SimpleDateFormat curFormatersimple;
	
	/**
	 * Request codes sent with startActivityForResult and matched again in onActivityResult.
	 */
	public static int REQUEST_GLOBAL_PARAMS = 1;
	public static int REQUEST_VIEW_ACTU = 2;
	public static int REQUEST_VIEW_ANNONCE = 3;
	public static int REQUEST_JOBS_PARAMS = 4;
	
	public Tracker tracker;
	/**
	 * Empty unless the app_push resource matches one of the two values tested in onCreate;
	 * RegisterTask registers with whatever value it holds.
	 */
	String SENDER_ID="";
	/**
	 * Loaded from preferences in onCreate, then overwritten by RegisterTask when a new
	 * registration succeeds.
	 */
	String regid;
	Context context;
	GoogleCloudMessaging gcm;
	/**
	 * URL of an item to open on arrival. onResume and onNewIntent set it, and loadFirstActu
	 * consumes it and resets it to "".
	 */
	private String startURL = "";
	private TabHost mTabHost;

	public static final String PREFS_NAME = "MyPrefsFile";
	/**
	 * Keyed by tab tag; onTabChanged resolves the tag it receives through this map.
	 */
	private HashMap<String, TabInfo> mapTabInfo = new HashMap<String, TabInfo>();
	/**
	 * Tab whose fragment is currently attached. It is null until initialiseTabHost calls
	 * onTabChanged, after which the menu and result handlers cast its fragment.
	 */
	private TabInfo mLastTab = null;  

	@Override
	public void onItemActuDisplayed(int position) {
		// No track when event is displayed		
	}

	@Override
	public void onItemEmploiDisplayed(int position) {
		// No track when event is displayed		
	}

	/**
	 * Binds a tab tag to its fragment class, a lazily created fragment instance and the argument
	 * bundle that fragment is instantiated with.
	 */
	private class TabInfo {
		private String tag;
		private Class<?> clazz;
		private Bundle args = new Bundle();
		private Fragment fragment;
		private String descriptif;
		TabInfo(String tag, Class<?> clazz, String descriptif) {
			this.tag = tag;
			this.clazz = clazz;
			this.descriptif = descriptif;
			// The fragment learns which kind of list it shows through the "onglet" argument, the
			// same value onItemClicked and the menu code branch on.
			args.putString("onglet", descriptif);
		}

	}

	/**
	 * The TabHost needs a view for each tab, but the visible content is the fragment that
	 * onTabChanged places in realtabcontent, so each tab just gets an empty zero-size view.
	 */
	class TabFactory implements TabHost.TabContentFactory {  
		private final Context mContext;  

		public TabFactory(Context context) {  
			mContext = context;  
		}  

		@Override
		public View createTabContent(String tag) {  
			View v = new View(mContext);  
			v.setMinimumWidth(0);  
			v.setMinimumHeight(0);  
			return v;  
		}  

	}  

	private String getFragmentType () {
		// Simple class name of whichever fragment currently fills the detail frame.
		return getSupportFragmentManager().findFragmentById(R.id.actu_fragment).getClass().getSimpleName();
	}

	public void lance_track () {
	}

	public void onSizeChanged() {
		Log.v(TAG, String.format("Size changed : %s", "main"));
	}

	/**
	 * Linear scan comparing each feed's link to URL; it returns the first matching index or -1.
	 * For example, links [a, b, a] with URL a give 0. Every visited link is logged.
	 */
	public int findActu (ArrayList<Feed> feeds, String URL) {
		int retour = -1;
		for (int i = 0; i < feeds.size(); i++) {
			Log.v(TAG, String.format("URL %s : %s", i, feeds.get(i).getLink()));
			if (feeds.get(i).getLink().equals(URL)) {
				retour = i;
				break;
			}
		}
		return retour;
	}

	/**
	 * Opens the detail view for the item at position. In single mode an implicit intent is built
	 * whose action name is derived from the appli_intent resource; the whole list and the clicked
	 * index are passed so the detail screen can page through them. In composite mode the detail
	 * frame is replaced with a new ActuFragment.
	 */
	public void gotoActu (ArrayList<Feed> feeds, int position, String onglet) {
		if (displayMode.equals("Single")) {
			// Mode Single

			Intent myIntent = new Intent();
			// A resource value of "1" means viewing an item requires a stored login; with no login
			// saved, the identification screen is opened instead.
			if (getString(R.string.identification_requise).equals("1")) {
				// Faut-il un code pour voir ?   
				SharedPreferences prefsPerso = getSharedPreferences(PREFS_NAME, 0);
				String mail;
				mail = prefsPerso.getString("login", "");
				if ("".equals(mail)) {
					myIntent.setAction("com.wolters." + getString(R.string.appli_intent) + ".VIEW_IDENT");
				} else {
					myIntent.setAction("com.wolters." + getString(R.string.appli_intent) + ".VIEW_ACTU");
				}
			}  else {
				myIntent.setAction("com.wolters." + getString(R.string.appli_intent) + ".VIEW_ACTU");
			}
			myIntent.putExtra ("clicked_feed",  position);
			myIntent.putExtra ("nb_feeds", feeds.size());
			myIntent.putExtra ("feeds", feeds);
			startActivityForResult(myIntent, REQUEST_VIEW_ACTU);
		} else {
			//			Mode Dual
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			ActuFragment fragment = new ActuFragment();
			fragmentTransaction.replace(R.id.actu_fragment, fragment);
			fragmentTransaction.commit();
			// commit only schedules the transaction, so setFlux hands the list to the fragment
			// before the transaction has actually run.
			fragment.setFlux (feeds, position, feeds.size());
		}
	}

	@Override
	public void onItemClicked(ArrayList<Feed> feeds, int position, String onglet) {
		Log.v(TAG, String.format("Click onglet : %s", onglet));
		if (onglet.equals("actus")) {
			gotoActu (feeds, position, onglet);
		} 


		if (onglet.equals("emploi") || onglet.equals("appels_offre") || onglet.equals("transactions")) {
			// L'utilisateur validé une annonce.

			if (displayMode.equals("Single")) {
				// En mode Single, on doit charger l'activité de détail de l'annonce
				Log.v(TAG, "======>1");
				Intent myIntent = new Intent();
				myIntent.setAction("com.wolters." + getString(R.string.appli_intent) + ".VIEW_ANNONCE");
				myIntent.putExtra ("clicked_feed",  position);
				myIntent.putExtra ("onglet", onglet);
				myIntent.putExtra ("nb_feeds", feeds.size());
				myIntent.putExtra ("feeds", feeds);
				Log.v(TAG, "======>2");
				startActivityForResult(myIntent, REQUEST_VIEW_ANNONCE);
			} else {
				// En mode Dual, on affiche l'annonce dans le Fragment réservé
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				EmploiFragment fragment = new EmploiFragment();
				fragmentTransaction.replace(R.id.actu_fragment, fragment);
				fragmentTransaction.commit();
				Log.v(TAG, "Ready ...");
				Log.v(TAG, String.format("Size : %s", feeds.size()));

				Log.v(TAG, String.format("Position : %s", position));
				fragment.setFlux (feeds, position, feeds.size(), onglet);
			}
		}
	}

	public String getTabDescription () {
		// Reads mLastTab, which initialiseTabHost sets, so this is only valid after onCreate.
		return mLastTab.descriptif;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v(TAG, String.format("onCreate : %s", this.getClass().getSimpleName()));
		setContentView(R.layout.accueil);

		View detailsFrame = findViewById(R.id.actu_fragment);
		// Composite mode is chosen only when the layout inflated for this configuration contains
		// the detail frame and that frame is visible.
		displayMode = detailsFrame != null && detailsFrame.getVisibility() == View.VISIBLE ? "Composite" : "Single"; 

		getWindowManager().getDefaultDisplay().getMetrics(metrics);


		if (getString(R.string.app_push).equals("VET")) {
			SENDER_ID = "VET_SENDER_ID_PLACEHOLDER"; 
		}

		if (getString(R.string.app_push).equals("PHARMA")) {
			SENDER_ID = "PHARMA_SENDER_ID_PLACEHOLDER"; 
		}

		// The first formatter reads dates such as weekday, day, English month, time and zone in US
		// locale. The second writes a French weekday name, day number and month name.
		curFormater = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", locale);  
		curFormatersimple = new SimpleDateFormat("EEEE d MMMM", localeFR);  

		// The tabs must exist before the saved tab tag below can be selected.
		initialiseTabHost(savedInstanceState);

		if (savedInstanceState != null) {
			// Restores the tag written by onSaveInstanceState.
			mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));  // set the tab as per the saved state
		}

		if (getString(R.string.module_actu_seul).equals("1")) {
			// Seul l'onglet Actualité est actif --> masquer tout
			mTabHost.getTabWidget().setVisibility(View.GONE);
		}

		// Check device for Play Services APK.
		if (checkPlayServices()) {
			gcm = GoogleCloudMessaging.getInstance(this);
			regid = getRegistrationId(this);

			// An empty value means either nothing is stored or the stored ID belongs to another
			// versionCode; both cases trigger a new registration.
			if (regid.length() == 0) {
				registerInBackground();
			}

		} else {
			Log.i(TAG, "No valid Google Play Services APK found.");
		}


	}

	/**
	 * Paints every tab of mTabHost blue, then the current tab red unless the current tab is the
	 * first one, which stays blue.
	 */
	public void setTabColor(TabHost tabhost) {
		for(int i=0;i<mTabHost.getTabWidget().getChildCount();i++)
		{
			mTabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.BLUE); //unselected
		}
		if (mTabHost.getCurrentTab() == 0) {
			mTabHost.getTabWidget().getChildAt(mTabHost.getCurrentTab()).setBackgroundColor(Color.BLUE);
		} else {
			mTabHost.getTabWidget().getChildAt(mTabHost.getCurrentTab()).setBackgroundColor(Color.RED); // selected
		}
	}

	@Override
	public void onTabChanged(String tag) {
		// Does its work in one transaction: it detaches the previous tab's fragment, then
		// reattaches the new tab's fragment or instantiates it. Selecting the current tab again
		// does nothing. A tag missing from mapTabInfo detaches the previous fragment and leaves
		// mLastTab null.
		TabInfo newTab = mapTabInfo.get(tag);
		if (mLastTab != newTab) {
			FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
			if (mLastTab != null) {
				if (mLastTab.fragment != null) {
					Log.v(TAG, String.format("Détachement depuis Main : %s", mLastTab.tag));
					ft.detach(mLastTab.fragment);
				}
			}
			if (newTab != null) {
				if (newTab.fragment == null) {
					Log.v(TAG, String.format("Nouvelle instance depuis Main : %s", newTab.tag));
					// Fragments are created on first selection only, with the tab's args bundle,
					// and are reused on later selections.
					newTab.fragment = Fragment.instantiate(this,
							newTab.clazz.getName(), newTab.args);
					// Added under the tab tag so addTab, loadFinished and loadFailed can find it
					// with findFragmentByTag.
					ft.add(R.id.realtabcontent, newTab.fragment, newTab.tag);
				} else {
					Log.v(TAG, String.format("Rattachement de l'instance depuis Main : %s", newTab.tag));
					ft.attach(newTab.fragment);
				}
			}

			mLastTab = newTab;
			ft.commit();
		}
	}

	@Override 
	protected void onSaveInstanceState(Bundle outState) {
		Log.v(TAG, String.format("onSaveInstanceState : %s", this.getClass().getSimpleName()));
		// Only the tag is saved; onCreate selects it again after the tabs are rebuilt.
		outState.putString("tab", mTabHost.getCurrentTabTag()); //save the tab selected
		super.onSaveInstanceState(outState);
	}

	/**
	 * Tab1 is always added. Tab2 is added unless only the news module is enabled, and the
	 * remaining tabs depend on resource flags. The method then selects Tab1 by calling
	 * onTabChanged directly, because the listener is registered only afterwards; that order keeps
	 * addTab from triggering the listener while tabs are being added.
	 */
	private void initialiseTabHost(Bundle args) {
		Resources res = getResources();
		mTabHost = (TabHost)findViewById(android.R.id.tabhost);
		// setup is required before addTab when the TabHost comes from findViewById rather than
		// from a TabActivity.
		mTabHost.setup();  

		TabInfo tabInfo = null;

		TabHost.TabSpec tab;
		tab = mTabHost.newTabSpec("Tab1").setIndicator("Actus", res.getDrawable(R.drawable.actus));
		tabInfo = new TabInfo("Tab1", ListeActusFragment.class, "actus");
		MainFragmentActivity.addTab(this, mTabHost, tab, tabInfo);
		this.mapTabInfo.put(tabInfo.tag, tabInfo);

		if ( ! getString(R.string.module_actu_seul).equals("1")) {
			tab = mTabHost.newTabSpec("Tab2").setIndicator("Emploi", res.getDrawable(R.drawable.socialgroup));
			tabInfo = new TabInfo("Tab2", ListeEmploiFragment.class, "emploi");
			MainFragmentActivity.addTab(this, mTabHost, tab, tabInfo);
			this.mapTabInfo.put(tabInfo.tag, tabInfo);
		}

		if (getString(R.string.module_emploi_suppl).equals("1")) {
			tab = mTabHost.newTabSpec("Tab3").setIndicator("Appels d'offre", res.getDrawable(R.drawable.volumeon));
			tabInfo = new TabInfo("Tab3", ListeEmploiFragment.class, "appels_offre");
			MainFragmentActivity.addTab(this, mTabHost, tab, tabInfo);
			this.mapTabInfo.put(tabInfo.tag, tabInfo);
		}  

		if (getString(R.string.module_transactions).equals("1")) {
			tab = mTabHost.newTabSpec("Tab3").setIndicator("Transactions", res.getDrawable(R.drawable.euro));
			tabInfo = new TabInfo("Tab3", ListeEmploiFragment.class, "transactions");
			MainFragmentActivity.addTab(this, mTabHost, tab, tabInfo);
			this.mapTabInfo.put(tabInfo.tag, tabInfo);
		}  

		onTabChanged("Tab1");
		mTabHost.setOnTabChangedListener(this);
	}

	/**
	 * After re-creation the fragment manager may still hold a fragment under this tag. It is
	 * reused and detached, so that onTabChanged alone decides which fragment is attached.
	 * executePendingTransactions applies the detach immediately, so later transactions see the
	 * fragment as detached.
	 */
	private static void addTab(MainFragmentActivity activity, TabHost tabHost, TabHost.TabSpec tabSpec, TabInfo tabInfo) {
		tabSpec.setContent(activity.new TabFactory(activity));
		String tag = tabSpec.getTag();
		tabInfo.fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
		if (tabInfo.fragment != null && !tabInfo.fragment.isDetached()) {
			FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
			ft.detach(tabInfo.fragment);
			ft.commit();
			activity.getSupportFragmentManager().executePendingTransactions(); 
		}       
		tabHost.addTab(tabSpec);
	}

	@Override  
	public void onActivityResult(int requestCode, int resultCode, Intent data) {  
		super.onActivityResult(requestCode, resultCode, data);  
		Log.v(TAG, String.format("onActivityResult : %s", this.getClass().getSimpleName()));
		if (requestCode == REQUEST_VIEW_ACTU) {
			lance_track();
		} 
		if (requestCode == REQUEST_JOBS_PARAMS) {
			// Only an OK result from the filter screen makes the current list recompute its data
			// and refresh its adapter; that screen is opened only from the listing tabs, whose
			// fragment is a ListeEmploiFragment.
			if (resultCode == Activity.RESULT_OK) {
				((ListeEmploiFragment) mLastTab.fragment).calc_data(true);
				((ListeEmploiFragment) mLastTab.fragment).adapter.notifyDataSetChanged();
			} 			
		}
		if (requestCode == REQUEST_VIEW_ANNONCE) {
			lance_track();
		} 
	} 


	// Menu 
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// The menu depends on the current tab kind. Filters are hidden on the "appels_offre" tab,
		// and the clear entry is hidden when app_name has one particular value.
		if (mLastTab.descriptif.equals("emploi") || mLastTab.descriptif.equals("appels_offre") || mLastTab.descriptif.equals("transactions")) {
			inflater.inflate(R.menu.emploi_menu, menu);
			if (mLastTab.descriptif.equals("appels_offre") ) {
				menu.findItem(R.id.filtres).setVisible(false);
			}
			if (getString(R.string.app_name).equals("EspaceInfirmier")) {
				menu.findItem(R.id.clear).setVisible(false);
			}
		} else {
			inflater.inflate(R.menu.actus_menu, menu);
			if (getString(R.string.app_name).equals("EspaceInfirmier")) {
				menu.findItem(R.id.clear).setVisible(false);
			}
		}
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retour = true;
		// Uses the same tab-kind split as onCreateOptionsMenu so each item id is handled by the
		// fragment type that owns it; unhandled ids fall through to super.
		if (mLastTab.descriptif.equals("emploi") || mLastTab.descriptif.equals("appels_offre") || mLastTab.descriptif.equals("transactions")) {
			if (item.getItemId() == R.id.actualiser) {
				((ListeEmploiFragment) mLastTab.fragment).calc_data(true);
			} else if (item.getItemId() == R.id.clear) {
				// This clears the whole PREFS_NAME file, which getGCMPreferences also uses, so the
				// stored registration ID and version are lost and the next onCreate registers
				// again.
				SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
				SharedPreferences.Editor editor = settings.edit();
			    editor.clear();
			    editor.commit();
			    new Alerte(this, "Réinitialisation du compte",  "Compte initialisé.");
			} else if (item.getItemId() == R.id.cache) {
				((ListeEmploiFragment) mLastTab.fragment).clearCache();
				new Alerte(this, "Réinitialisation du cache",  "Cache emploi initialisé.");
			} else if (item.getItemId() == R.id.infos) {
				Intent myIntent = new Intent("com.wolters." + getString(R.string.appli_intent) + ".VIEW",null);  
				startActivity (myIntent);
			} else if (item.getItemId() == R.id.filtres) {
				// The filter screen is told which listing it filters, and its result comes back
				// through REQUEST_JOBS_PARAMS in onActivityResult.
				Intent myIntentParams = new Intent("com.wolters." + getString(R.string.appli_intent) + ".VIEW_PARAMS_JOBS",null);
				myIntentParams.putExtra("onglet", mLastTab.descriptif);  
				startActivityForResult(myIntentParams, REQUEST_JOBS_PARAMS);
			}  else {
				retour = super.onOptionsItemSelected(item);
			}
		} else {
			if (item.getItemId() == R.id.actualiser) {
				((ListeActusFragment) mLastTab.fragment).calc_data(true);
			} else if (item.getItemId() == R.id.clear) {
				SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
				SharedPreferences.Editor editor = settings.edit();
			    editor.clear();
			    editor.commit();
			    new Alerte(this, "Réinitialisation du compte",  "Compte initialisé.");
			} else if (item.getItemId() == R.id.cache) {
				((ListeActusFragment) mLastTab.fragment).clearCache();
				new Alerte(this, "Réinitialisation du cache",  "Cache actus initialisé.");
			} else if (item.getItemId() == R.id.infos) {
				Intent myIntent = new Intent("com.wolters." + getString(R.string.appli_intent) + ".VIEW",null);  
				startActivity (myIntent);
			} else if (item.getItemId() == R.id.params) {
				Intent myIntentParams = new Intent("com.wolters." + getString(R.string.appli_intent) + ".VIEW_PARAMS",null);
				// onActivityResult has no branch for REQUEST_GLOBAL_PARAMS, so this result only
				// reaches super.
				startActivityForResult(myIntentParams, REQUEST_GLOBAL_PARAMS);
			}  else {
				retour = super.onOptionsItemSelected(item);
			}
		}
		return retour;
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.v(TAG, String.format("onStart: %s", this.getClass().getSimpleName()));
	}  

	@Override
	protected void onNewIntent(Intent intent)  {
		super.onNewIntent(intent);
		// Handles a new intent delivered to the running activity: it takes the new URL and tries
		// it right away against the feeds the news fragment already holds. getIntent is not
		// replaced here, so onResume keeps reading the original intent.
		Log.v(TAG, String.format("New Intent : %s", intent.getStringExtra("URL")));
		startURL = intent.getStringExtra("URL");
		ArrayList<Feed> mFeeds = ((ListeActusFragment) mapTabInfo.get("Tab1").fragment).getFeeds();
		loadFirstActu(mFeeds);
	} 


	// OnResume, OnStart ... 
	@Override
	public void onResume()
	{
		super.onResume();
		Log.v(TAG, String.format("onResume : %s", this.getClass().getSimpleName()));

		lance_track();
		checkPlayServices(); 
		// Copies the launch URL and removes it from the intent so a later resume does not open the
		// same item again. If extras exist without a URL, startURL becomes null, which
		// loadFirstActu tolerates.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			startURL = getIntent().getExtras().getString("URL");  
			getIntent().removeExtra("URL");
		}
	}


	@Override
	public void launchTrack(String name) {
		Tracker mTracker = GoogleAnalytics.getInstance(this).getTracker(getString(R.string.ga_api_key));
		// Sends an app view whose screen-name field (&cd) is the debug_prefix resource followed by
		// "ListeActus".
		mTracker.send(MapBuilder.createAppView().set("&cd", String.format("%sListeActus", getString(R.string.debug_prefix))).build());
		
	}

	// GCM 
	private boolean checkPlayServices() {
		// Returns true only on SUCCESS. A recoverable error shows the Play Services dialog, while
		// an unrecoverable one closes the activity; both cases return false.
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Log.i(TAG, "This device is not supported.");
				finish();
			}
			return false;
		}
		return true;
	}

	/**
	 * Returns "" when no ID is stored or when the stored versionCode differs from the current one;
	 * for example, stored 3 and current 4 give "". The MIN_VALUE default makes a missing version
	 * never match.
	 */
	private String getRegistrationId(Context context) {
		SharedPreferences prefs = getGCMPreferences(context);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (registrationId.length() == 0) {
			Log.i(TAG, "Registration not found.");
			return "";
		}
		// Check if app was updated; if so, it must clear the registration ID
		// since the existing regID is not guaranteed to work with the new app version.
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			Log.i(TAG, "App version changed.");
			return "";
		}
		return registrationId;
	}

	private SharedPreferences getGCMPreferences(Context context) {
		// The context argument is not read; the activity's own PREFS_NAME file is returned, the
		// same file the rest of the activity uses.
		return getSharedPreferences(MainFragmentActivity.PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Returns the versionCode of this package; failing to find its own package is turned into an
	 * unchecked exception.
	 */
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}
	
	/**
	 * Background registration: it registers with SENDER_ID, reports the ID to the backend and
	 * stores it only when the reply's "resultat" is "OK". Any other reply is only logged, so the
	 * next launch tries again.
	 */
	private class RegisterTask extends AsyncTask <Void, Void, String> {

		private Context myCtx;
		public RegisterTask (Context ctx)
		{
			myCtx = ctx;
		}

		@Override
		protected String doInBackground(Void... params) {
			String msg = "";
			try {
				// onCreate normally sets gcm before this task starts; this fallback covers the
				// case where it is still null.
				if (gcm == null) {
					gcm = GoogleCloudMessaging.getInstance(myCtx);
				}
				regid = gcm.register(SENDER_ID);
				msg = "Device registered, registration ID=" + regid;
				JSONObject result = sendRegistrationIdToBackend(regid);

				// sendRegistrationIdToBackend returns an empty object on any failure, which lands
				// in the "JSON vide" branch.
				if (result.has("resultat")) {
					try {
						String resultat = result.getString("resultat");
						String message = result.getString("message");
						if (resultat.equals("OK")) {
							storeRegistrationId(myCtx, regid);	
						} else {
							Log.v(TAG, message);
						}
					} catch (JSONException e) {
						Log.v(TAG, Arrays.toString(e.getStackTrace()));

					}
				} else {
					Log.v(TAG, "JSON vide");
				}

			} catch (IOException ex) {
				// An IOException from register or from the backend call ends the task with this
				// message and nothing stored.
				msg = "Error :" + ex.getMessage();
			}
			return msg;
		}

		@Override
		protected void onPostExecute(String msg) {


			// Runs on the UI thread once the task is done, logging either the registration message
			// or the error.
			Log.v(TAG,msg + "\n");
		}

	}

	private void registerInBackground() {
		new RegisterTask(this).execute(null, null, null);
	}

	/**
	 * Sends the ID and the app_push value as query parameters of a GET request, with a 3000 ms
	 * connect timeout and a 5000 ms read timeout. Any failure, including a reply that is not JSON,
	 * is logged and leaves the returned object empty. The connection manager is shut down in every
	 * case.
	 */
	private JSONObject sendRegistrationIdToBackend(String regid) {
		JSONObject json = new JSONObject();
		URI uri;
		try {
			uri = new URI(String.format("http://www.push-backend.example/php/pushapns/android_API/register.php?device_id=%s&app=%s", regid, getString(R.string.app_push)));
			Log.v(TAG,"URL register : " + uri.toString());

			HttpParams httpParameters = new BasicHttpParams();
			int timeoutConnection = 3000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			int timeoutSocket = 5000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			HttpProtocolParams.setContentCharset(httpParameters, "UTF-8");


			DefaultHttpClient client = new DefaultHttpClient(httpParameters);
			HttpGet get = new HttpGet(uri);
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			try {
				final String response = client.execute(get, responseHandler);
				json = new JSONObject(response);
			} catch (ClientProtocolException e) {
				Log.v(TAG, Arrays.toString(e.getStackTrace()));
			} catch (IOException e) {
				Log.v(TAG, Arrays.toString(e.getStackTrace()));
			} catch (Throwable t) {
				Log.v(TAG, Arrays.toString(t.getStackTrace()));
			} finally {
				client.getConnectionManager().shutdown();
			}
		} catch (URISyntaxException e) {
			Log.e(TAG, e.toString(), e);
		}

		return json ;

	}

	/**
	 * The versionCode is stored next to the ID so that getRegistrationId can discard the ID after
	 * an app update.
	 */
	private void storeRegistrationId(Context context, String regId) {
		final SharedPreferences prefs = getGCMPreferences(context);
		int appVersion = getAppVersion(context);
		Log.i(TAG, "Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(MainFragmentActivity.PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		editor.commit();
	}

	@Override
	public void loadFirstActu(ArrayList<Feed> feeds) {
		Log.v(TAG, "URL de départ : " + startURL);
		if (startURL != null && ! startURL.equals("")) {
			int actu = findActu(feeds, startURL);
			if (actu >= 0) {
				gotoActu (feeds, actu, "actus");
			}
			startURL = "";
		}
	}

	@Override
	public void loadFinished(String onglet) {
		if (onglet.equals("actus")) {
			ListeActusFragment listefrag = (ListeActusFragment) this.getSupportFragmentManager().findFragmentByTag("Tab1");
			listefrag.loadFinished();
		}
		if (onglet.equals("emploi")) {
			ListeEmploiFragment listefrag = (ListeEmploiFragment) this.getSupportFragmentManager().findFragmentByTag("Tab2");
			listefrag.loadFinished();
		}
		if (onglet.equals("transactions")) {
			ListeEmploiFragment listefrag = (ListeEmploiFragment) this.getSupportFragmentManager().findFragmentByTag("Tab3");
			listefrag.loadFinished();
		}
		if (onglet.equals("appels_offre")) {
			ListeEmploiFragment listefrag = (ListeEmploiFragment) this.getSupportFragmentManager().findFragmentByTag("Tab3");
			listefrag.loadFinished();
		}
	}

	@Override
	public void loadFailed(String onglet) {
		if (onglet.equals("actus")) {
			ListeActusFragment listefrag = (ListeActusFragment) this.getSupportFragmentManager().findFragmentByTag("Tab1");
			listefrag.loadFailed();
		}
		if (onglet.equals("emploi")) {
			ListeEmploiFragment listefrag = (ListeEmploiFragment) this.getSupportFragmentManager().findFragmentByTag("Tab2");
			listefrag.loadFailed();
		}
		if (onglet.equals("transactions")) {
			ListeEmploiFragment listefrag = (ListeEmploiFragment) this.getSupportFragmentManager().findFragmentByTag("Tab3");
			listefrag.loadFailed();
		}
		if (onglet.equals("appels_offre")) {
			ListeEmploiFragment listefrag = (ListeEmploiFragment) this.getSupportFragmentManager().findFragmentByTag("Tab3");
			listefrag.loadFailed();
		}
	}

}
