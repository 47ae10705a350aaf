/*
 * Drives DestinationActivity under Robolectric. Each test opens it with ORIGIN and ORIGIN_SECTOR
 * extras, types into the address field, presses the search button and waits for the results
 * adapter to fill, since the search answers off the main thread. Accepting a chosen address asks
 * for a price, and the dialog's buttons decide the result the activity finishes with.
 */
package com.melrevio.mobile.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Destination search and price, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DestinationActivityTest {
	private DestinationActivity activity;
	private EditText field;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
	}

	private void open(String origin) {
		Intent intent = new Intent().putExtra("ORIGIN", origin).putExtra("ORIGIN_SECTOR", "El Poblado");
		// setup() takes the activity through create, start and resume, so its views exist before
		// they are looked up.
		activity = Robolectric.buildActivity(DestinationActivity.class, intent).setup().get();
		field = (EditText) activity.findViewById(R.id.request_service_address);
		list = (ListView) activity.findViewById(R.id.found_address);
	}

	private void search(String text) {
		field.setText(text);
		activity.findViewById(R.id.searchaddress).performClick();
	}

	/** Opens from origin, searches a text that finds one address, and accepts it. */
	private void acceptOnlyResult(String origin, String text) throws Exception {
		open(origin);
		search(text);
		// Polls until the adapter exists with exactly one row before the accept click.
		TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		activity.findViewById(R.id.searchaddressacept).performClick();
	}

	/** Gives a request time to answer, where no answer is to change the screen. */
	private void settle() throws InterruptedException {
		// The first idle runs main-looper work due in the next two seconds, the sleep lets a
		// background thread finish, and the last idle delivers what it posted. waitFor cannot
		// serve here, because the expected outcome is that nothing appears.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String row(int position, int id) {
		// Builds the row at position afresh, with no view to recycle, and reads the TextView with
		// the given id from it.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void searchChooseAndAcceptThePriceReturnsTheAddress() throws Exception {
		open("Calle 10 # 40-20");
		// Accepting before any address is chosen only shows the empty_error_field2 toast.
		activity.findViewById(R.id.searchaddressacept).performClick();
		assertEquals(activity.getString(R.string.empty_error_field2), ShadowToast.getTextOfLatestToast());
		// An empty search sets an error on the field instead of searching.
		search("");
		assertEquals(activity.getString(R.string.empty_error_field), field.getError().toString());

		search("Cra");
		TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals("Cra 43A # 1-50", row(0, R.id.destination_address));
		// The neighbourhood text is shown with a leading space.
		assertEquals(" El Poblado", row(0, R.id.destination_neighbourhood));
		search("Calle 50");
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("Calle 50 # 46-36", row(0, R.id.destination_address));
		// A search with no match leaves the earlier single row in place, so the count is still 1
		// after settling.
		search("Avenida");
		settle();
		assertEquals(1, list.getAdapter().getCount());

		search("Cra");
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
		// Choosing row 1 writes its address and its neighbourhood, joined by a comma, into the
		// field.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertEquals("Cra 70 # 44-10, Laureles", field.getText().toString());
		activity.findViewById(R.id.searchaddressacept).performClick();
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		AlertDialog price = (AlertDialog) ShadowDialog.getLatestDialog();
		String message = shadowOf(price).getMessage().toString();
		// The price dialog lists the trip time in minutes and the price, each after its label.
		assertTrue(message, message.contains(activity.getString(R.string.rest_value_time) + " 12 min"));
		assertTrue(message, message.contains(activity.getString(R.string.rest_value_price) + " $ 10000"));
		price.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("Cra 70 # 44-10, Laureles", shadowOf(activity).getResultIntent().getStringExtra("addressActivity"));
	}

	@Test
	public void priceCancelHelpAndCancelButton() throws Exception {
		acceptOnlyResult("Cra 43A # 1-50", "Calle 10");
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// The negative button still finishes with RESULT_OK, but with "0" in place of an address.
		assertEquals("0", shadowOf(activity).getResultIntent().getStringExtra("addressActivity"));

		open("Cra 43A # 1-50");
		// The options menu is built by hand on a MenuBuilder, so the help item can be passed
		// straight to onOptionsItemSelected.
		MenuBuilder menu = new MenuBuilder(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onOptionsItemSelected(menu.findItem(R.id.help_address));
		assertEquals(activity.getString(R.string.aprox_values), ShadowToast.getTextOfLatestToast());
		activity.findViewById(R.id.searchaddresscancel).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}

	@Test
	public void unknownOriginGetsNoPrice() throws Exception {
		acceptOnlyResult("Avenida Desconocida 1", "Cra 70");
		settle();
		// With an origin the pricing does not know, no dialog opens and the activity stays open.
		assertNull(ShadowDialog.getLatestDialog());
		assertTrue(!activity.isFinishing());
	}
}
