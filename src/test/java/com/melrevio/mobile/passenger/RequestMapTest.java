/*
 * Drives the request screens of MainActivityCoop: the map fragment in content_frame and the
 * address field it fills by reverse geocoding the map centre. The tests also cover the zoom and
 * locate buttons, the fleet markers, the find-taxi button and a Mapbox map fragment put in by
 * hand. Each test stores a starting location with Utils.mainLocation before launch. waitFor polls
 * for text or marker counts that arrive from background work.
 */
package com.melrevio.mobile.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.mapbox.mapboxsdk.overlay.ItemizedIconOverlay;
import com.mapbox.mapboxsdk.views.MapView;
import com.melrevio.mobile.passenger.fragment.MapBoxRequestServiceFragment;
import com.melrevio.mobile.passenger.util.Utils;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The request maps, as MainActivityCoop shows them, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RequestMapTest {
	/**
	 * Kept as a field so tearDown can end the lifecycle of whichever activity the test launched.
	 */
	private ActivityController<MainActivityCoop> controller;
	private MainActivityCoop activity;

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
	}

	@After
	public void tearDown() throws Exception {
		controller.pause().stop().destroy();
		// Puts back the /driver answer that googleMapFollowsCentreZoomsLocatesAndDrawsFreeFleet
		// changes, so the next test sees the original fleet.
		TestSupport.standIn("/driver", "VEHICLE=3&STATE=5");
	}

	private EditText open(double latitude, double longitude) {
		// The location is stored before setup, so the map starts centred there.
		Utils.mainLocation(RuntimeEnvironment.getApplication(), latitude, longitude);
		controller = Robolectric.buildActivity(MainActivityCoop.class).setup();
		activity = controller.get();
		return (EditText) activity.findViewById(R.id.address_user_edit);
	}

	private GoogleMap map() {
		Fragment request = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		return ((SupportMapFragment) request.getChildFragmentManager().findFragmentById(R.id.content_map)).getMap();
	}

	@Test
	public void googleMapFollowsCentreZoomsLocatesAndDrawsFreeFleet() throws Exception {
		final EditText field = open(6.2087, -75.5680);
		TestSupport.waitFor(() -> "Calle 10-".equals(field.getText().toString()));
		CameraPosition camera = map().getCameraPosition();
		assertEquals(6.2087, camera.target.latitude, 1e-6);
		// The map opens at zoom 17 on the stored latitude.
		assertEquals(17f, camera.zoom, 0);

		ToolTipRelativeLayout tooltips = (ToolTipRelativeLayout) activity
				.findViewById(R.id.request_service_tooltipframelayout);
		// After a click on the field and two seconds, no tooltip is left in the tooltip layout.
		field.performClick();
		TestSupport.advance(Duration.ofSeconds(2));
		assertEquals(0, tooltips.getChildCount());

		// Each zoom button moves one level: 17 to 18, then two zoom-outs give 16.
		activity.findViewById(R.id.zoomin_button).performClick();
		assertEquals(18f, map().getCameraPosition().zoom, 0);
		activity.findViewById(R.id.zoomout_button).performClick();
		activity.findViewById(R.id.zoomout_button).performClick();
		assertEquals(16f, map().getCameraPosition().zoom, 0);

		Utils.mainLocation(activity, 6.2480, -75.5890);
		// locateme reads the newly stored location, recentres the map and geocodes the new centre.
		activity.findViewById(R.id.locateme_button).performClick();
		TestSupport.waitFor(() -> "Carrera 70-".equals(field.getText().toString()));
		assertEquals(-75.5890, map().getCameraPosition().target.longitude, 1e-6);

		// Far from every street of the data: the field keeps the last address
		Utils.mainLocation(activity, 6.3000, -75.5000);
		activity.findViewById(R.id.locateme_button).performClick();
		// Three seconds of idling give the geocoder time to answer; the check is that the text
		// stays the same.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("Carrera 70-", field.getText().toString());

		// Two fleet markers are drawn, each titled with app_name.
		TestSupport.waitFor(() -> map().getMarkers().size() == 2);
		for (Marker marker : map().getMarkers()) {
			assertEquals(activity.getString(R.string.app_name), marker.getTitle());
		}
		TestSupport.standIn("/driver", "VEHICLE=3&STATE=8");
		// After the /driver answer changes, 40 seconds of main-looper time let the fleet be asked
		// again, and a third marker appears.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
		TestSupport.waitFor(() -> map().getMarkers().size() == 3);
	}

	@Test
	public void findTaxiChecksTheFieldAndTheConnectionThenOpensTheRequestForm() throws Exception {
		final EditText field = open(6.2010, -75.5720);
		TestSupport.waitFor(() -> "Carrera 43A-".equals(field.getText().toString()));

		// With a filled field and a connection, the bottom button starts RequestServiceActivity
		// with the address, district, zip, city and country as extras. The zip extra repeats the
		// district here.
		activity.findViewById(R.id.bottom).performClick();
		Intent form = shadowOf(activity).getNextStartedActivity();
		assertEquals(RequestServiceActivity.class.getName(), form.getComponent().getClassName());
		Bundle extras = form.getExtras();
		assertEquals("Carrera 43A-", extras.getString("address_service"));
		assertEquals("El Poblado", extras.getString("district_service"));
		assertEquals("El Poblado", extras.getString("zip_service"));
		assertEquals("Medellín", extras.getString("ciudad_service"));
		assertEquals("Colombia", extras.getString("pais_service"));
		// The form is built from that intent to check that the first child of its content view
		// shows the address, the city and the country.
		RequestServiceActivity shown = Robolectric.buildActivity(RequestServiceActivity.class, form).setup().get();
		String text = ((TextView) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0)).getText()
				.toString();
		assertTrue(text, text.contains("Carrera 43A-") && text.contains("Medellín") && text.contains("Colombia"));

		ConnectivityManager connectivity = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network gives the warning_net_connection toast and starts nothing.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		activity.findViewById(R.id.bottom).performClick();
		assertEquals(activity.getString(R.string.warning_net_connection), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// An empty field gets empty_error_field and also starts nothing.
		field.setText("");
		activity.findViewById(R.id.bottom).performClick();
		assertEquals(activity.getString(R.string.empty_error_field), field.getError().toString());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/** Shows the Mapbox map in content_frame as MainActivityCoop's default case does. */
	private Fragment showMapbox() {
		controller = Robolectric.buildActivity(MainActivityCoop.class).setup();
		activity = controller.get();
		Fragment mapbox = new MapBoxRequestServiceFragment();
		Bundle args = new Bundle();
		args.putInt(MainActivityCoop.ARG_ITEM_NUMBER, 0);
		mapbox.setArguments(args);
		// The replacement is committed only when the main looper idles, so the idle must follow
		// it.
		activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mapbox).commit();
		shadowOf(Looper.getMainLooper()).idle();
		return mapbox;
	}

	@Test
	public void mapboxMapWithoutFixSaysSo() {
		showMapbox();
		// With no stored location, the Mapbox fragment shows lbl_no_location.
		assertEquals(activity.getString(R.string.lbl_no_location), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void mapboxMapCentresOnTheFixGeocodesScrollsAndDrawsFleet() throws Exception {
		Utils.mainLocation(RuntimeEnvironment.getApplication(), 6.2490, -75.5670);
		Fragment mapbox = showMapbox();
		final MapView mv = (MapView) activity.findViewById(R.id.altMapView);
		final EditText mapboxField = (EditText) mapbox.getView().findViewById(R.id.address_user_edit);
		// The Mapbox map opens at zoom 18.
		assertEquals(18f, mv.getZoomLevel(), 0.01);
		TestSupport.waitFor(() -> "Calle 50-".equals(mapboxField.getText().toString()));
		// Fleet markers are summed over every itemized overlay of the map, and three are expected.
		TestSupport.waitFor(() -> markers(mv) == 3);

		// Moving the centre alone, with no button pressed, geocodes the new centre into the field.
		mv.setCenter(new com.mapbox.mapboxsdk.geometry.LatLng(6.2010, -75.5720));
		TestSupport.waitFor(() -> "Carrera 43A-".equals(mapboxField.getText().toString()));
	}

	private static int markers(MapView mv) {
		int count = 0;
		for (ItemizedIconOverlay overlay : mv.getItemizedOverlays()) {
			count += overlay.size();
		}
		return count;
	}
}
