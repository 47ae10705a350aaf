package com.melrevio.mobile.passenger;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app in its host here, as README says: Robolectric opens MainActivityCoop as a launcher
 * would, with the stand-in server running and the device's GPS on; the GPS then gives a fix, the passenger taps
 * "locate me", and the screen is printed. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		TestSupport.setUp();
		Context app = RuntimeEnvironment.getApplication();
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		ActivityController<MainActivityCoop> controller = Robolectric.buildActivity(MainActivityCoop.class, launcher)
				.setup();
		MainActivityCoop activity = controller.get();
		print(activity, "started");

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(6.2010);
		fix.setLongitude(-75.5720);
		shadowOf(lm).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.locateme_button).performClick();
		final EditText field = (EditText) activity.findViewById(R.id.address_user_edit);
		TestSupport.waitFor(() -> field.getText().length() > 0);
		print(activity, "GPS fix at 6.2010,-75.5720, locate me tapped");
		controller.pause().stop().destroy();
	}

	private static void print(MainActivityCoop activity, String when) {
		System.out.println("== " + when);
		System.out.println("title: " + activity.getSupportActionBar().getTitle());
		ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
		for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
			System.out.println("drawer " + i + ": "
					+ ((TextView) drawer.getAdapter().getView(i, null, drawer)).getText());
		}
		System.out.println("address field: '" + ((TextView) activity.findViewById(R.id.address_user_edit)).getText()
				+ "'");
	}
}
