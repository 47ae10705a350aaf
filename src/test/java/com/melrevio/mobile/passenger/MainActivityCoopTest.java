package com.melrevio.mobile.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.melrevio.mobile.passenger.fragment.MapRequestServiceFragmentURL;
import com.melrevio.mobile.passenger.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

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
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		ActivityController<MainActivityCoop> controller = Robolectric.buildActivity(MainActivityCoop.class).setup();
		MainActivityCoop activity = controller.get();
		String[] titles = app.getResources().getStringArray(R.array.menu_array);

		assertEquals(titles[0], activity.getSupportActionBar().getTitle().toString());
		ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
		assertEquals(6, drawer.getAdapter().getCount());
		Fragment content = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		assertTrue(content instanceof MapRequestServiceFragmentURL);

		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(alert);
		assertTrue(alert.isShowing());

		assertNull(Utils.getlocation(activity));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(6.2087);
		fix.setLongitude(-75.5680);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).simulateLocation(fix);
		TestSupport.waitFor(() -> Utils.getlocation(activity) != null);
		assertEquals(6.2087, Utils.getlocation(activity).latitude, 1e-9);
		controller.pause().stop().destroy();
	}
}
