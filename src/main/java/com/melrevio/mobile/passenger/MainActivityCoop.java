/*
 * Hosts the passenger app's main screen: a navigation drawer whose six entries swap fragments into
 * a content frame, with an action-bar toggle kept in step with the drawer. At creation it builds
 * the drawer and shows the first entry on a fresh start. It then checks Google Play Services and
 * the GPS provider, and starts a GPSManager whose first fix is stored through Utils. MainBL
 * reports back through the listener methods, and onRestResponse hands parsed vehicle types to the
 * application object. Any activity result is forwarded to attached fragments and then restarts the
 * activity.
 */
package com.melrevio.mobile.passenger;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.antonioleiva.navigationdrawercompat.ActionBarDrawerToggleCompat;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.MapsInitializer;
import com.melrevio.mobile.paisataxi.passenger.bl.MainBL;
import com.melrevio.mobile.passenger.adapter.DrawerLayoutAdapter;
import com.melrevio.mobile.passenger.application.PaisaTaxiApplication;
import com.melrevio.mobile.passenger.fragment.AboutFragment;
import com.melrevio.mobile.passenger.fragment.FavoriteAddressFragment;
import com.melrevio.mobile.passenger.fragment.HistoryFragment;
import com.melrevio.mobile.passenger.fragment.MapBoxRequestServiceFragment;
import com.melrevio.mobile.passenger.fragment.MapRequestServiceFragmentURL;
import com.melrevio.mobile.passenger.fragment.ProfileFragment;
import com.melrevio.mobile.passenger.fragment.TutorialContainer;
import com.melrevio.mobile.passenger.ui.Item;
import com.melrevio.mobile.passenger.util.GPSCallback;
import com.melrevio.mobile.passenger.util.GPSManager;
import com.melrevio.mobile.passenger.util.Utils;
import com.melrevio.mobile.passengercore.log.MelrevioLogger;
import com.melrevio.mobile.passengercore.model.CarsType;
import com.melrevio.mobile.passengercore.restAll.GenericResponse;
import com.melrevio.mobile.passengercore.restAll.MainSp;
import com.melrevio.mobile.passengercore.restAll.MainSpResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Acts as GPSCallback for GPSManager and as MainBListener for MainBL; onCreate registers this
 * instance with both.
 */
public class MainActivityCoop extends SherlockFragmentActivity implements
		GPSCallback, MainBL.MainBListener {
	/**
	 * Bundle key under which selectItem stores the drawer position in each new fragment's
	 * arguments.
	 */
	public static final String ARG_ITEM_NUMBER = "item_number";

	/**
	 * Request code used when opening the location settings screen; onActivityResult does not check
	 * it, so the relaunch follows any result.
	 */
	protected static final int GPS_REQUEST = 0;
	private GPSManager gpsManager = null;
	private DrawerLayout mDrawerLayout;
	private DrawerLayoutAdapter mAdapter;
	private ActionBarDrawerToggleCompat mDrawerToggle;
	private ListView mDrawerList;
	private CharSequence mDrawerTitle;
	/**
	 * Title last passed to setTitle; the drawer callbacks reapply it when the drawer opens or
	 * closes.
	 */
	private CharSequence mTitle;
	private String[] mFragmentTitles;
	private List<Item> mItems;
	private MainBL mainBL;
	private String newmsg2;
	private String newmsg;
	private String c_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When the app's task already exists and this launch came from the launcher icon, the new
		// instance closes at once, so the running stack is resumed instead of a second main screen
		// appearing on top.
		if (!isTaskRoot()) {
			Intent intent = getIntent();
			String intentAction = intent.getAction();
			if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null
					&& intentAction.equals(Intent.ACTION_MAIN)) {
				finish();
				return;
			}
		}
		
		
		setContentView(R.layout.activity_main);
		getSupportActionBar().setIcon(R.drawable.paisataxi);
		Drawable d = getResources().getDrawable(R.drawable.head);
		getSupportActionBar().setBackgroundDrawable(d);
		mTitle = mDrawerTitle = getTitle();
		// The menu array must hold at least six entries: the drawer items below use indexes 0 to
		// 5, and selectItem's title lookup indexes it by position.
		mFragmentTitles = getResources().getStringArray(R.array.menu_array);
		mainBL = new MainBL();
		mainBL.setListener(this);
		// CARGA DE ITEMS PARA EL NAVIGATION DRAWER
		mItems = new ArrayList<Item>();	
		

		mItems.add(new Item(mFragmentTitles[0], R.drawable.ic_drawer_service));
		mItems.add(new Item(mFragmentTitles[1], R.drawable.ic_drawer_login));
		mItems.add(new Item(mFragmentTitles[2], R.drawable.ic_drawer_address));
		mItems.add(new Item(mFragmentTitles[3], R.drawable.ic_drawer_history));
		mItems.add(new Item(mFragmentTitles[4], R.drawable.ic_drawer_tutorial));
		mItems.add(new Item(mFragmentTitles[5], R.drawable.ic_drawer_about));

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		mAdapter = new DrawerLayoutAdapter(mItems, this);

		mDrawerList.setAdapter(mAdapter);

		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
		// Layouts without a drawer_layout view get no toggle, which is why every later use of
		// mDrawerToggle first checks mDrawerLayout.
		if (mDrawerLayout != null) {
			mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
					GravityCompat.START);

			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);

			mDrawerToggle = new ActionBarDrawerToggleCompat(this, mDrawerLayout,
					R.drawable.ic_navigation_drawer, R.string.drawer_open,
					R.string.drawer_close) {
				

				@Override
				@SuppressLint("NewApi")
				public void onDrawerClosed(View view) {
					// cr is fixed and matches none of the four listed values, so only the final
					// branch runs and the title is set without colour markup.
					String cr = "23314";
					if (cr.equalsIgnoreCase("31967")) {
						getSupportActionBar().setTitle(
								Html.fromHtml("<font color='#bd1e2c'>"
										+ mTitle + "</font>"));
					} else if (cr.equalsIgnoreCase("33047")) {
						getSupportActionBar().setTitle(
								Html.fromHtml("<font color='#09bb00'>"
										+ mTitle + "</font>"));
					} else if (cr.equalsIgnoreCase("32805")) {
						getSupportActionBar().setTitle(
								Html.fromHtml("<font color='#212121'>"
										+ mTitle + "</font>"));
					} else if (cr.equalsIgnoreCase("33380")) {
						getSupportActionBar().setTitle(
								Html.fromHtml("<font color='#09bb00'>"
										+ mTitle + "</font>"));
					} else
						getSupportActionBar().setTitle(mTitle);

					// Rebuilding the options menu lets it reflect the drawer's new open or closed
					// state.
					MainActivityCoop.this.invalidateOptionsMenu();
				}

				@Override
				@SuppressLint("NewApi")
				public void onDrawerOpened(View drawerView) {
					String cr = "23314";
					if (cr.equalsIgnoreCase("31967")) {
						getSupportActionBar().setTitle(
								Html.fromHtml("<font color='#bd1e2c'>"
										+ mTitle + "</font>"));
					} else if (cr.equalsIgnoreCase("33047")) {
						getSupportActionBar().setTitle(
								Html.fromHtml("<font color='#09bb00'>"
										+ mTitle + "</font>"));
					} else if (cr.equalsIgnoreCase("32805")) {
						getSupportActionBar().setTitle(
								Html.fromHtml("<font color='#212121'>"
										+ mTitle + "</font>"));
					} else if (cr.equalsIgnoreCase("33380")) {
						getSupportActionBar().setTitle(
								Html.fromHtml("<font color='#09bb00'>"
										+ mTitle + "</font>"));
					} else
						getSupportActionBar().setTitle(mTitle);

					MainActivityCoop.this.invalidateOptionsMenu();

				}
			};
			mDrawerLayout.setDrawerListener(mDrawerToggle);
		}

		// Only a fresh start shows the first entry; after recreation the fragment manager restores
		// the fragment that was already shown.
		if (savedInstanceState == null) {
			selectItem(0);
		}
		MelrevioLogger.d("lenguaje configurado en el dispositivo: "
				+ Locale.getDefault().getLanguage());
		// The GPS check runs before the manager starts listening, but the GPSManager starts
		// whether or not the provider is on.
		validarGPS();

		gpsManager = new GPSManager();
		gpsManager.startListening(getApplicationContext());
		gpsManager.setGPSCallback(this);
		SendRequestRestCar();
	}

	public void validarGPS() {
		// Maps are initialized and the GPS provider checked only when Play Services report
		// SUCCESS; otherwise the error dialog from checkGooglePlayServices is the only prompt.
		if (checkGooglePlayServices()) {
			MapsInitializer.initialize(getApplicationContext());
			LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			boolean enabled = locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);

			if (!enabled)
				showGPSDisabledAlertToUser();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean valor;

		if (mDrawerLayout != null) {
			// The toggle consumes the home/up tap. The main_menu item opens or closes the drawer
			// by hand, and other items fall back to the default handling.
			if (mDrawerToggle.onOptionsItemSelected(item)) {
				valor = true;
			} else {
				if (item.getItemId() == R.id.main_menu) {
					if (mDrawerLayout.isDrawerOpen(mDrawerList))
						mDrawerLayout.closeDrawer(mDrawerList);
					else
						mDrawerLayout.openDrawer(mDrawerList);
					valor = super.onOptionsItemSelected(item);
				} else {
					valor = super.onOptionsItemSelected(item);
				}
			}
		} else {
			valor = super.onOptionsItemSelected(item);
		}

		return valor;
	}

	@Override
	public void setTitle(CharSequence title) {
		// mTitle is stored before display so the drawer callbacks can reapply the same title
		// later.
		mTitle = title;
		
		String cr = "23314";
		if (cr.equalsIgnoreCase("31967")) {
			getSupportActionBar().setTitle(
					Html.fromHtml("<font color='#bd1e2c'>" + mTitle + "</font>"));
		} else if (cr.equalsIgnoreCase("33047")) {
			getSupportActionBar().setTitle(
					Html.fromHtml("<font color='#09bb00'>" + mTitle + "</font>"));
		} else if (cr.equalsIgnoreCase("32805")) {
			getSupportActionBar().setTitle(
					Html.fromHtml("<font color='#212121'>" + mTitle + "</font>"));
		} else if (cr.equalsIgnoreCase("33380")) {
			getSupportActionBar().setTitle(
					Html.fromHtml("<font color='#09bb00'>" + mTitle + "</font>"));
		} else
			getSupportActionBar().setTitle(mTitle);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Syncing after restore makes the toggle icon match whether the drawer is currently open.
		if (mDrawerLayout != null)
			mDrawerToggle.syncState();
	}

	private class DrawerItemClickListener implements
			ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			selectItem(position);
		}
	}

	/**
	 * Maps drawer positions 0 to 5 to their fragments, and any other position to
	 * MapBoxRequestServiceFragment. position must still fall within mFragmentTitles, since
	 * setTitle below indexes it.
	 */
	private void selectItem(int position) {
		Fragment mFragment;
		switch (position) {
		case 0:
			mFragment = new MapRequestServiceFragmentURL();
			break;
		case 1:
			mFragment = new ProfileFragment();
			break;
		case 2:
			mFragment = new FavoriteAddressFragment();
			break;
		case 3:
			mFragment = new HistoryFragment();
			break;
		case 4:
			mFragment = new TutorialContainer();
			break;
		case 5:
			mFragment = new AboutFragment();
			break;
		default:
			mFragment = new MapBoxRequestServiceFragment();
			break;
		}

		Bundle args = new Bundle();
		args.putInt(ARG_ITEM_NUMBER, position);
		mFragment.setArguments(args);
		FragmentManager fragmentManager = getSupportFragmentManager();
		// replace drops whatever fragment sat in content_frame, so each drawer tap builds a fresh
		// fragment with none of the previous one's state.
		fragmentManager
				.beginTransaction()
				.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left)
				.replace(R.id.content_frame, mFragment).commit();

		// Marks the tapped row as checked and closes the drawer when the layout has one.
		mDrawerList.setItemChecked(position, true);
		if (mDrawerLayout != null)
			mDrawerLayout.closeDrawer(mDrawerList);
		setTitle(mFragmentTitles[position]);

		this.getSherlock().setProgressBarVisibility(false);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (mDrawerLayout != null) {
			mDrawerToggle.onConfigurationChanged(newConfig);
		}
	}

	public boolean checkGooglePlayServices() {
		// Returns true only for SUCCESS; any other code asks Google Play Services for an error
		// dialog and shows it when one is available.
		int errorCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);
		boolean playServicesAvailable = false;
		if (errorCode == ConnectionResult.SUCCESS) {
			playServicesAvailable = true;
		} else {
			Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(
					errorCode, this, CONNECTION_FAILURE_RESOLUTION_REQUEST);
			if (errorDialog != null) {

				Dialog dialog = GooglePlayServicesUtil.getErrorDialog(
						errorCode, this, 10);
				dialog.show();

				ErrorDialogFragment errorFragment = new ErrorDialogFragment();
				errorFragment.setDialog(errorDialog);

				errorFragment.show(getSupportFragmentManager(),
						"Por favor actualice el Google Play Service");
			}
		}
		return playServicesAvailable;
	};

	private void showGPSDisabledAlertToUser() {
		// GPSData is read by index: 0 is the message, 1 is the button that opens location settings
		// and 2 is the dismiss button, so the array needs three entries.
		String[] GPSData = getResources().getStringArray(
				R.array.enablegps_fragment);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		// With setCancelable(false), back does not dismiss the alert; one of the two buttons must
		// be tapped.
		alertDialogBuilder
				.setMessage(GPSData[0])
				.setCancelable(false)
				.setPositiveButton(GPSData[1],
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								Intent callGPSSettingIntent = new Intent(
										android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								// Returning from settings lands in onActivityResult, which
								// restarts the activity, so onCreate runs the GPS check again.
								startActivityForResult(callGPSSettingIntent,
										GPS_REQUEST);
							}
						});
		alertDialogBuilder.setNegativeButton(GPSData[2],
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = alertDialogBuilder.create();
		alert.show();
	}

	/**
	 * Request code handed to getErrorDialog for the Play Services resolution.
	 */
	private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 0;

	/**
	 * DialogFragment holding a Google Play Services error dialog
	 */
	public static class ErrorDialogFragment extends DialogFragment {
		// Holds the error dialog
		private Dialog mDialog;

		// Default constructor. Sets the dialog field to null
		public ErrorDialogFragment() {
			super();
			mDialog = null;
		}

		// Set the dialog to display
		public void setDialog(Dialog dialog) {
			mDialog = dialog;
		}

		@Override
		public void show(FragmentManager supportFragmentManager, String string) {

		}

		// Return a Dialog to the DialogFragment.
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			return mDialog;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are passed on to every attached fragment before the relaunch below. The list
		// keeps an empty slot for each fragment that the drawer replaced.
		for (Fragment fragment : getSupportFragmentManager().getFragments()) {
			if (fragment != null) {
				fragment.onActivityResult(requestCode, resultCode, data);
			}
		}
		// Relaunch the activity so it picks up the new state; the new copy takes this one's place
		Intent i = new Intent(MainActivityCoop.this, MainActivityCoop.class);
		startActivity(i);
		finish();

	};

	@Override
	protected void onDestroy() {
		// Location updates end with the screen. A copy that closed at once never started them.
		if (gpsManager != null) {
			gpsManager.stopListening(getApplicationContext());
		}
		super.onDestroy();
	}

	@Override
	public void onGPSUpdate(Location location) {
		// The fix is passed on as latitude and longitude, and then this activity unregisters
		// itself as callback, so only the first location it receives is saved this way.
		Utils.mainLocation(this, location.getLatitude(), location.getLongitude());
		gpsManager.setGPSCallback(null);
	}

	/**
	 * Builds a GETVEHICLETYPE call for MainBL with user, password, method and client id fields,
	 * paired by position in the two arrays. The call is made only when the client id test passes.
	 */
	private void SendRequestRestCar() {
		c_id = "23314";
		String a = "31693";
		String b = "31971";
		if(c_id==a || c_id ==b){
		String lsCamposNames[] = { "USR", "PASS", "METHOD","CLIENTEID" };
		String lsCamposValues[] = {"API_USER","API_PASSWORD","GETVEHICLETYPE",c_id };
		mainBL.sendRestRequest(lsCamposNames, lsCamposValues);
		}
	
	}
	
	@Override
	public void requestServiceSendBool(Boolean result, MainSpResponse receibe) {
		
	}

	@Override
	public void error(String error) {
		
	}
		
	@Override
	public void onRestResponse(MainSpResponse receibe) {
	// A null code stores nothing. Code "0" builds one CarsType per getGP entry, copying its name
	// and value, and hands the list to setTypeCar. An empty getGP gives an empty list, and any
	// other code leaves the application's earlier list untouched.
	if (receibe.get_Response().getCode() != null) {
		ArrayList<CarsType> ArrayCar =new ArrayList<CarsType>() ;
			if (receibe.get_Response().getCode().equals("0")) {
				List<MainSp> list =receibe.getGP();
				for (int i = 0; i < list.size(); i++) {
					CarsType typeCar = new CarsType();
					typeCar.setNameCar(receibe.getGP().get(i).getName());
					typeCar.setValueCar(receibe.getGP().get(i).getValue());
					ArrayCar.add(typeCar);
				}
				PaisaTaxiApplication PTA = (PaisaTaxiApplication) getApplication();
				PTA.setTypeCar(ArrayCar);
				
			}
		}
	}

	
	@Override
	public void onResponseVehicles(GenericResponse receibe) {
		
	}
}
