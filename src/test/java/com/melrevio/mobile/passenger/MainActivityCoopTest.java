/*
 * Drives MainActivityCoop from launch. The tests cover the six-entry drawer, the fragment and
 * title each entry puts in content_frame, and the options and home items that toggle the drawer.
 * They also cover the GPS-off alert with its settings round trip and the storing of the first fix.
 * Robolectric's LocationManager shadow switches the GPS provider and feeds fixes, and
 * ActivityController runs the lifecycle to its end so the listener cleanup can be checked.
 */
package com.melrevio.mobile.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.MenuItem;
import com.melrevio.mobile.passenger.fragment.AboutFragment;
import com.melrevio.mobile.passenger.fragment.FavoriteAddressFragment;
import com.melrevio.mobile.passenger.fragment.HistoryFragment;
import com.melrevio.mobile.passenger.fragment.MapRequestServiceFragmentURL;
import com.melrevio.mobile.passenger.fragment.ProfileFragment;
import com.melrevio.mobile.passenger.fragment.TutorialContainer;
import com.melrevio.mobile.passenger.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityCoopTest {
	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
	}

	@Test
	public void launchShowsDrawerMapAndGpsAlertThenStoresFirstFix() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// The provider is off before setup, so the launch shows the enable-GPS alert.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		ActivityController<MainActivityCoop> controller = Robolectric.buildActivity(MainActivityCoop.class).setup();
		MainActivityCoop activity = controller.get();
		String[] titles = app.getResources().getStringArray(R.array.menu_array);

		// At launch the title is the first menu_array entry, and content_frame holds the first
		// entry's map fragment.
		assertEquals(titles[0], activity.getSupportActionBar().getTitle().toString());
		ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
		assertEquals(6, drawer.getAdapter().getCount());
		Fragment content = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		assertTrue(content instanceof MapRequestServiceFragmentURL);

		// enablegps_fragment holds the message at 0, the positive label at 1 and the negative
		// label at 2.
		String[] gps = app.getResources().getStringArray(R.array.enablegps_fragment);
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(alert.isShowing());
		assertEquals(gps[0], shadowOf(alert).getMessage().toString());
		assertEquals(gps[2], alert.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		assertEquals(gps[1], alert.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The positive button opens the location source settings for a result with request code 0.
		ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
		assertEquals(0, settings.requestCode);

		// No location is stored before a fix arrives.
		assertNull(Utils.getlocation(activity));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(6.2087);
		fix.setLongitude(-75.5680);
		// The provider is enabled before the simulated fix, and waitFor then polls until the
		// activity has stored it.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).simulateLocation(fix);
		TestSupport.waitFor(() -> Utils.getlocation(activity) != null);
		assertEquals(6.2087, Utils.getlocation(activity).latitude, 1e-9);

		// Back from the settings, a new copy takes this one's place, and GPS updates end with it
		shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
		// A RESULT_CANCELED with no data is enough to trigger the restart.
		assertTrue(activity.isFinishing());
		assertEquals(MainActivityCoop.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		controller.pause().stop().destroy();
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void drawerEntriesShowTheirFragmentsAndMenuAndHomeToggleTheDrawer() throws Exception {
		ActivityController<MainActivityCoop> controller = Robolectric.buildActivity(MainActivityCoop.class).setup();
		MainActivityCoop activity = controller.get();
		String[] titles = activity.getResources().getStringArray(R.array.menu_array);
		ListView list = (ListView) activity.findViewById(R.id.left_drawer);
		// Indexed like the drawer rows and the menu_array titles.
		Class<?>[] fragments = { MapRequestServiceFragmentURL.class, ProfileFragment.class,
				FavoriteAddressFragment.class, HistoryFragment.class, TutorialContainer.class, AboutFragment.class };
		// Clicks rows 5 down to 1; row 0 is the launch fragment, so every click replaces what the
		// previous one showed. Idling the main looper commits each click's transaction before the
		// lookup.
		for (int i = 5; i >= 1; i--) {
			list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			shadowOf(Looper.getMainLooper()).idle();
			Fragment content = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
			assertEquals(fragments[i], content.getClass());
			assertEquals(titles[i], activity.getSupportActionBar().getTitle().toString());
		}

		MenuBuilder menu = new MenuBuilder(activity);
		activity.onCreateOptionsMenu(menu);
		MenuItem mainMenu = menu.findItem(R.id.main_menu);
		// android.R.id.home is added by hand, so the home path of onOptionsItemSelected can be
		// driven like the main_menu item.
		MenuItem home = menu.add(0, android.R.id.home, 0, "home");
		DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		// Each item must open the closed drawer and then close it again, with settle letting the
		// animation finish in between.
		for (MenuItem item : new MenuItem[] { mainMenu, home }) {
			activity.onOptionsItemSelected(item);
			settle(drawer);
			assertTrue(drawer.isDrawerOpen(GravityCompat.START));
			activity.onOptionsItemSelected(item);
			settle(drawer);
			assertFalse(drawer.isDrawerOpen(GravityCompat.START));
		}
		// The fragments that the drawer replaced leave empty slots; a result still reaches the rest
		shadowOf(activity).callOnActivityResult(1, Activity.RESULT_OK, null);
		assertTrue(activity.isFinishing());
		controller.pause().stop().destroy();
	}

	/**
	 * Runs sixty steps of 16 ms, about a second in all. Each step advances the main looper and
	 * calls computeScroll, so the drawer's scroller reaches its end position before isDrawerOpen
	 * is read.
	 */
	private static void settle(DrawerLayout drawer) {
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			drawer.computeScroll();
		}
	}
}
