package com.melrevio.mobile.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.mapbox.mapboxsdk.overlay.ItemizedIconOverlay;
import com.mapbox.mapboxsdk.overlay.Marker;
import com.mapbox.mapboxsdk.views.MapView;
import com.melrevio.mobile.passenger.util.Utils;
import com.melrevio.mobile.passengercore.facade.DataBaseHelper;
import com.melrevio.mobile.passengercore.facade.FacadeMobile;
import com.melrevio.mobile.passengercore.manager.GeneralPreferencesManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Following a taxi, against the stand-in; each test stores a service of its own. */
@RunWith(RobolectricTestRunner.class)
public class TaxiActivityTest {
	/**
	 * The application context serves strings, system services and preferences to every test and
	 * helper.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Set only by open(); activities built with create() alone are not kept here.
	 */
	private ActivityController<TaxiActivity_mapbox> controller;
	private TaxiActivity_mapbox activity;

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// The user's fix, latitude 6.2087, is what taxiLatitude and the one-marker test tell the
		// user's marker by.
		Utils.mainLocation(app, 6.2087, -75.5680);
		SQLiteDatabase db = DataBaseHelper.getDatabase();
		ContentValues user = new ContentValues();
		user.put("name", "Ana");
		user.put("last_name", "Perez");
		user.put("phone", "3105556677");
		// This user row gives the name "Ana Perez" that shows up in the emergency SMS body and the
		// panic payload.
		db.insert("user", null, user);
	}

	@After
	public void tearDown() {
		// Skipped when a test never called open().
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	/** Stores service id with its taxi and driver as the app's request leaves them, and opens the screen. */
	private void store(int id, int status) {
		SQLiteDatabase db = DataBaseHelper.getDatabase();
		ContentValues mobile = new ContentValues();
		mobile.put("service_id", id);
		mobile.put("plate", "TAX" + id);
		mobile.put("time", "5 min");
		mobile.put("status", status);
		mobile.put("mobile", "3001112233");
		mobile.put("id_position", String.valueOf(id));
		db.insert("mobile", null, mobile);
		ContentValues driver = new ContentValues();
		driver.put("id_driver", "77");
		driver.put("service_id", id);
		driver.put("name", "Luis Gomez");
		driver.put("lic", "L-123");
		driver.put("phone", "3009998877");
		driver.put("key_loc", "K" + id);
		db.insert("driver", null, driver);
		GeneralPreferencesManager.getInstance(app).setLastId(id);
	}

	private void open(int id) throws Exception {
		// Status 0 keeps the screen open; status 1 makes it finish, as the first test shows.
		store(id, 0);
		// setup() takes the activity through create, start and resume, so its views are laid out
		// and its polls begin.
		controller = Robolectric.buildActivity(TaxiActivity_mapbox.class).setup();
		activity = controller.get();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private AlertDialog dialog() {
		// Null until some dialog has been shown, which the waits below check for.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling lets the button's handler and anything it posts run before the test asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<Marker> markers() {
		List<Marker> markers = new ArrayList<Marker>();
		// Walks every itemized overlay on the map and collects each item, so the count covers both
		// the user and the taxi markers.
		for (ItemizedIconOverlay overlay : ((MapView) activity.findViewById(R.id.mapSpace)).getItemizedOverlays()) {
			for (int i = 0; i < overlay.size(); i++) {
				markers.add((Marker) overlay.getItem(i));
			}
		}
		return markers;
	}

	private int status(int id) {
		// Reads the first mobile row stored for the service, which store() inserted.
		return FacadeMobile.readMobilesForServiceId(id).get(0).getStatus();
	}

	@Test
	public void opensForTheStoredServiceAndClosesWhenFinalizedOrMissing() throws Exception {
		open(801);
		// For id 801 the plate view reads the plate label, a space, then "TAX801".
		assertEquals(app.getString(R.string.plate_service) + " TAX801", text(R.id.plate));
		assertEquals(app.getString(R.string.default_time_service) + " 5 min", text(R.id.time));
		assertTrue(text(R.id.phonedrivertext).endsWith(" 3009998877"));
		assertFalse(activity.isFinishing());

		store(802, 1);
		// With status 1 the activity finishes during create() alone and shows the
		// already-finalized toast.
		TaxiActivity_mapbox finalized = Robolectric.buildActivity(TaxiActivity_mapbox.class).create().get();
		assertTrue(finalized.isFinishing());
		assertEquals(app.getString(R.string.message_service_already_finalize), ShadowToast.getTextOfLatestToast());

		// With last id 0 no service is found, so the screen finishes as well.
		GeneralPreferencesManager.getInstance(app).setLastId(0);
		assertTrue(Robolectric.buildActivity(TaxiActivity_mapbox.class).create().get().isFinishing());
	}

	@Test
	public void turningThePhoneOrRecreatingKeepsTheScreenAndItsService() throws Exception {
		open(806);
		for (int orientation : new int[] {Configuration.ORIENTATION_LANDSCAPE, Configuration.ORIENTATION_PORTRAIT}) {
			Configuration turned = new Configuration(activity.getResources().getConfiguration());
			turned.orientation = orientation;
			controller.configurationChange(turned);
			// The same instance after each change means the activity handled the rotation itself
			// instead of being rebuilt.
			assertSame(activity, controller.get());
		}
		assertEquals(app.getString(R.string.plate_service) + " TAX806", text(R.id.plate));
		assertEquals(app.getString(R.string.default_time_service) + " 5 min", text(R.id.time));
		assertTrue(text(R.id.phonedrivertext).endsWith(" 3009998877"));

		// Android recreates the screen, as after its process was ended in the background
		controller.recreate();
		// recreate() yields a new instance, so the field must be read again before looking up
		// views.
		activity = controller.get();
		assertEquals(app.getString(R.string.plate_service) + " TAX806", text(R.id.plate));
		assertTrue(text(R.id.phonedrivertext).endsWith(" 3009998877"));
	}

	@Test
	public void positionPollDrawsTaxiAndUserAndMovesTheTaxiBetweenFixes() throws Exception {
		// The answer is posted before open() so the first position poll already carries the taxi's
		// fix.
		TestSupport.standIn("/driver", "SERVICEID=803&STATUS=3&LAT=6.2120&LNG=-75.5700");
		open(803);
		// Two markers: the user's fix and the taxi at latitude 6.2120.
		TestSupport.waitFor(() -> markers().size() == 2);
		MapView mv = (MapView) activity.findViewById(R.id.mapSpace);
		assertTrue(mv.getBoundingBox().contains(new com.mapbox.mapboxsdk.geometry.LatLng(6.2087, -75.5680)));

		// Moves the taxi to 6.2200 for the next poll.
		TestSupport.standIn("/driver", "SERVICEID=803&LAT=6.2200&LNG=-75.5700");
		// The second fix comes with the next poll, ten seconds on; the marker then moves frame by frame
		TestSupport.waitFor(() -> {
			// Each try moves the looper clock 100 ms while waitFor also sleeps 50 ms of real time;
			// the extra 10000 ms stretch the limit to 20 seconds.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// 6.2121 sits just above the first fix 6.2120, so any step toward the new fix ends the
			// wait.
			return taxiLatitude() > 6.2121;
		}, 10000);
		double moving = taxiLatitude();
		TestSupport.advance(Duration.ofSeconds(11));
		// A latitude caught below 6.2200 shows the marker is drawn moving, not jumping; after 11
		// more seconds it has to sit at 6.2200.
		assertTrue(moving < 6.2200);
		assertEquals(6.2200, taxiLatitude(), 1e-6);
	}

	/** The taxi is the marker that is not at the user's fix. */
	private double taxiLatitude() {
		for (Marker marker : markers()) {
			// Any marker whose latitude is more than 1e-6 from the user's 6.2087 counts as the
			// taxi; with none, 0 keeps the wait above false.
			if (Math.abs(marker.getPoint().getLatitude() - 6.2087) > 1e-6) {
				return marker.getPoint().getLatitude();
			}
		}
		return 0;
	}

	@Test
	public void withoutTaxiPositionOnlyTheUserIsDrawn() throws Exception {
		// No LAT or LNG in the answer, so no taxi position reaches the map.
		TestSupport.standIn("/driver", "SERVICEID=804&STATUS=3");
		open(804);
		// Two extra seconds make the limit twelve.
		TestSupport.waitFor(() -> markers().size() == 1, 2000);
		assertEquals(6.2087, markers().get(0).getPoint().getLatitude(), 1e-6);
	}

	@Test
	public void withoutUserLocationATaxiFixDrawsNothing() throws Exception {
		// Clearing these preferences leaves the screen with no user fix before it opens.
		app.getSharedPreferences("main_location", Context.MODE_PRIVATE).edit().clear().commit();
		open(811);
		android.location.Address taxi = new android.location.Address(java.util.Locale.getDefault());
		taxi.setLatitude(6.2120);
		taxi.setLongitude(-75.5700);
		taxi.setUrl("3");
		// The position is handed straight to the activity, bypassing the poll, to check that
		// nothing is drawn without the user's fix.
		activity.TaxiPositionSend(taxi);
		assertTrue(markers().isEmpty());
	}

	@Test
	public void statusPollShowsArrivalThenTheDriverAndCentralFinalizing() throws Exception {
		// The device's media player knows the arrival sound
		ShadowMediaPlayer.addMediaInfo(
				DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.arrived_taxi),
				new ShadowMediaPlayer.MediaInfo(500, 0));
		// The first status poll for 805 answers with this status, after which the driver's data
		// and the notification are expected.
		TestSupport.standIn("/driver", "SERVICEID=805&STATUS=38");
		open(805);
		// Five extra seconds make the limit fifteen.
		TestSupport.waitFor(() -> "Luis Gomez".equals(text(R.id.driverName)), 5000);
		assertEquals("77", text(R.id.driveridd));
		assertEquals("L-123", text(R.id.driverlicc));
		assertEquals("3009998877", text(R.id.driverPhone));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.taxiDriverContainer).getVisibility());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(app.getString(R.string.app_name), shadowOf(notification).getContentTitle().toString());
		assertTrue(shadowOf(notification).getContentText().toString().contains("TAX805"));
		final ImageView picture = (ImageView) activity.findViewById(R.id.image_driver);
		// The driver's picture arrives later than the texts, so it gets its own wait until a
		// bitmap is set.
		TestSupport.waitFor(() -> picture.getDrawable() instanceof BitmapDrawable);

		TestSupport.standIn("/driver", "SERVICEID=805&STATUS=4");
		activity.SendStatusRest("4");
		TestSupport.waitFor(() -> dialog() != null && shadowOf(dialog()).getMessage().toString()
				.equals(app.getString(R.string.driver_finalize_service)));
		TestSupport.standIn("/driver", "SERVICEID=805&STATUS=6");
		activity.SendStatusRest("6");
		TestSupport.waitFor(() -> shadowOf(dialog()).getTitle().toString()
				.equals(app.getString(R.string.central_finalize_service_title)));
		// Confirming the central's finalize dialog is what finishes the activity.
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void cancelIsRefusedByTheServerThenAccepted() throws Exception {
		// Nothing is posted for 806 before this first cancel, and the test expects the server's
		// answer to end in the error toast.
		open(806);
		activity.findViewById(R.id.cancelContainer).performClick();
		assertEquals(app.getString(R.string.message_dialog_cancel_taxi_service),
				shadowOf(dialog()).getMessage().toString());
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		String refused = app.getString(R.string.message_error_cancel_taxi);
		TestSupport.waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.isFinishing());

		// After status 3 is posted for 806, the same cancel goes through.
		TestSupport.standIn("/driver", "SERVICEID=806&STATUS=3");
		activity.findViewById(R.id.cancelContainer).performClick();
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		TestSupport.waitFor(() -> activity.isFinishing());
		assertEquals(app.getString(R.string.message_success_cancel_service), ShadowToast.getTextOfLatestToast());
		// A cancel leaves status 2 and clears the last id; the finalize test below leaves status
		// 1.
		assertEquals(2, status(806));
		assertEquals(0, GeneralPreferencesManager.getInstance(app).getLastId());
	}

	@Test
	public void finalizeRatesTheDriverThenConfirms() throws Exception {
		TestSupport.standIn("/driver", "SERVICEID=807&STATUS=3");
		open(807);
		activity.findViewById(R.id.finalizeContainer).performClick();
		// The first dialog confirms finishing; confirming it opens the rating dialog.
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		AlertDialog rating = dialog();
		assertEquals(app.getString(R.string.rate_driver), shadowOf(rating).getTitle().toString());
		// The rating bar is found inside the dialog's own view tree, as it has no id used here.
		find(rating.getWindow().getDecorView(), RatingBar.class).setRating(4);
		click(rating, AlertDialog.BUTTON_POSITIVE);
		TestSupport.waitFor(() -> activity.isFinishing());
		assertEquals(app.getString(R.string.message_comfirm_finalize_service), ShadowToast.getTextOfLatestToast());
		assertEquals(1, status(807));
		assertEquals(0, GeneralPreferencesManager.getInstance(app).getLastId());
		assertTrue(TestSupport.standIn("/state", "SERVICEID=807").contains("\"SCORE\":\"4.0\""));
	}

	/**
	 * Depth-first search that returns the view itself when it matches, else the first match among
	 * its children in order, or null; a view that is no ViewGroup ends the loop at once.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void emergencyAlertsTheCheckedContactsBySmsAndMail() throws Exception {
		TestSupport.standIn("/driver", "SERVICEID=808&STATUS=3");
		open(808);
		// A contact that is not checked gets no alert
		String[][] contacts = { { "3102", "b@x.co", "0" }, { "3101", "a@x.co", "1" }, { "3103", "c@x.co", "1" } };
		for (String[] contact : contacts) {
			ContentValues values = new ContentValues();
			values.put("phone", contact[0]);
			values.put("email", contact[1]);
			values.put("checked", Integer.parseInt(contact[2]));
			DataBaseHelper.getDatabase().insert("contact", null, values);
			// Matches by reference, so the press happens once, right after the unchecked contact
			// is stored, when no checked contact exists yet.
			if (contact == contacts[0]) {
				activity.findViewById(R.id.EmergencyContainer).performClick();
				assertEquals(app.getString(R.string.no_exists_emergency_contacts), ShadowToast.getTextOfLatestToast());
			}
		}
		activity.findViewById(R.id.EmergencyContainer).performClick();
		Intent sms = shadowOf(activity).getNextStartedActivity();
		// The checked phones join the sms URI in the order stored, comma separated.
		assertEquals("sms:3101,3103", sms.getDataString());
		assertEquals("Ana Perez " + app.getString(R.string.first_part_sms) + " TAX808 "
				+ app.getString(R.string.second_part_sms), sms.getStringExtra("sms_body"));
		// The panic entry is checked emails, then the user's fix as "6.2087,-75.568", the plate
		// and the user's name, separated by "|".
		TestSupport.waitFor(() -> TestSupport.standIn("/state", "SERVICEID=808")
				.contains("\"PANIC\":\"a@x.co,c@x.co|6.2087,-75.568|TAX808|Ana Perez\""));
	}

	@Test
	public void sharePlateSharesTheTrackingLink() throws Exception {
		open(809);
		MenuBuilder menu = new MenuBuilder(activity);
		// The menu is built by hand and passed to onCreateOptionsMenu, so the share provider is
		// set up without a real action bar.
		activity.onCreateOptionsMenu(menu);
		// ShareActionProvider hands the intent to its package-private chooser model, kept by history file
		Class<?> model = Class.forName("com.actionbarsherlock.widget.ActivityChooserModel");
		java.lang.reflect.Method get = model.getMethod("get", Context.class, String.class);
		get.setAccessible(true);
		// The chooser model is looked up by the context and history file name; its intent is the
		// one the provider was handed.
		Object chooser = get.invoke(null, activity, "share_history.xml");
		java.lang.reflect.Method getIntent = model.getMethod("getIntent");
		getIntent.setAccessible(true);
		Intent share = (Intent) getIntent.invoke(chooser);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// For service 809 the link ends in "&tf=K809", the key_loc that store() saved.
		assertEquals(app.getString(R.string.sms_link_p2) + "\n" + app.getString(R.string.sms_link_p1)
				+ "YOUR_CLIENT_ID&tf=K809", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void panelsSwapBackIsRefusedAndGpsOffIsReported() throws Exception {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// GPS is turned off before the screen opens, so its first dialog reports it with the first
		// string of that array.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		open(810);
		String[] gps = app.getResources().getStringArray(R.array.enablegps_fragment);
		assertEquals(gps[0], shadowOf(dialog()).getMessage().toString());
		View info = activity.findViewById(R.id.info_container);
		View driver = activity.findViewById(R.id.driver_container);
		View close = activity.findViewById(R.id.bottom);

		// Touching the driver container swaps the info panel for the driver panel.
		activity.findViewById(R.id.taxiDriverContainer).performClick();
		assertEquals(View.GONE, info.getVisibility());
		assertEquals(View.VISIBLE, driver.getVisibility());
		// A map tap hides the driver panel and shows the close bar; pressing close brings the
		// panel back.
		tapMap();
		assertEquals(View.GONE, driver.getVisibility());
		assertEquals(View.VISIBLE, close.getVisibility());
		close.performClick();
		assertEquals(View.VISIBLE, driver.getVisibility());
		assertEquals(View.GONE, close.getVisibility());
		activity.findViewById(R.id.back_container).performClick();
		assertEquals(View.VISIBLE, info.getVisibility());
		assertEquals(View.GONE, driver.getVisibility());
		tapMap();
		assertEquals(View.GONE, info.getVisibility());

		// Back is refused while a service is running: a toast, and the activity stays.
		activity.onBackPressed();
		assertEquals(app.getString(R.string.please_finalize_or_cancel_your_service),
				ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}

	private void tapMap() {
		MapView mv = (MapView) activity.findViewById(R.id.mapSpace);
		long now = SystemClock.uptimeMillis();
		float x = mv.getWidth() / 2f, y = mv.getHeight() / 2f;
		// Down and up at the map's centre, 50 ms apart, make a tap.
		mv.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		mv.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		// One second of looper time lets any handling the tap posts run before the panels are
		// checked.
		TestSupport.advance(Duration.ofSeconds(1));
	}
}
