/*
 * Drives DetailFavoriteAddresActivity in its two modes. Without the KEY_ID extra it creates a
 * favourite address, and with the extra it edits the stored address of that id. Each save is
 * checked through the toast it shows and through FacadeAddress.findDataForAddress. The destination
 * comes from DestinationActivity, whose result is fed back with receiveResult.
 */
package com.melrevio.mobile.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.melrevio.mobile.passenger.fragment.FavoriteAddressFragment;
import com.melrevio.mobile.passengercore.facade.FacadeAddress;
import com.melrevio.mobile.passengercore.model.Address;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** A favourite address, new and edited. */
@RunWith(RobolectricTestRunner.class)
public class DetailFavoriteAddresActivityTest {
	/**
	 * This extra names the stored address to edit; open(null) leaves it out to get the new-address
	 * mode.
	 */
	private static final String KEY_ID = "com.melrevio.mobile.paisaclassic.passenger.KEY_FAVORITE_ADDRESS_ID";
	private DetailFavoriteAddresActivity activity;

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
	}

	private void open(String id) {
		Intent intent = new Intent();
		if (id != null) {
			intent.putExtra(KEY_ID, id);
		}
		activity = Robolectric.buildActivity(DetailFavoriteAddresActivity.class, intent).setup().get();
	}

	private EditText edit(int id) {
		return (EditText) activity.findViewById(id);
	}

	private void save() {
		activity.findViewById(R.id.btn_save).performClick();
	}

	@Test
	public void newAddressIsCheckedPicksItsDestinationAndIsSavedThenEdited() throws Exception {
		open(null);
		assertEquals(activity.getString(R.string.title_detail_fragment_address), activity.getTitle().toString());
		// Saving with every field empty gives the address, the district and the passenger count
		// each their own empty_error_field error.
		save();
		String empty = activity.getString(R.string.empty_error_field);
		assertEquals(empty, edit(R.id.favorite_address_address).getError().toString());
		assertEquals(empty, edit(R.id.favorite_address_disctrict).getError().toString());
		assertEquals(empty, edit(R.id.request_service_n_passenger).getError().toString());

		edit(R.id.favorite_address_address).setText("Calle 10 # 40-20");
		edit(R.id.favorite_address_disctrict).setText("El Poblado");
		edit(R.id.request_service_n_passenger).setText("2");
		((CheckBox) activity.findViewById(R.id.request_service_pets)).setChecked(true);
		// The references button asks DestinationActivity for a result with request code 3. It
		// passes the typed address as ORIGIN and the district as ORIGIN_SECTOR.
		activity.findViewById(R.id.request_service_references).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(DestinationActivity.class.getName(), pick.intent.getComponent().getClassName());
		assertEquals(3, pick.requestCode);
		assertEquals("Calle 10 # 40-20", pick.intent.getStringExtra("ORIGIN"));
		assertEquals("El Poblado", pick.intent.getStringExtra("ORIGIN_SECTOR"));
		// The destination screen comes back without an address: no save
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("addressActivity", ""));
		// The save answers with the empty_error_field2 toast, and findDataForAddress("1") stays
		// null.
		save();
		assertEquals(activity.getString(R.string.empty_error_field2), ShadowToast.getTextOfLatestToast());
		assertNull(FacadeAddress.findDataForAddress("1"));
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().putExtra("addressActivity", "Cra 70 # 44-10, Laureles"));
		// A non-empty addressActivity result is shown in destination_text.
		assertEquals("Cra 70 # 44-10, Laureles",
				((TextView) activity.findViewById(R.id.destination_text)).getText().toString());
		save();
		assertEquals(activity.getString(R.string.success_save_address), ShadowToast.getTextOfLatestToast());
		// The first address saved gets id "1". The destination is stored as its note, the check
		// boxes as "true" or "false", and an unchecked card box as payment type "0".
		Address stored = FacadeAddress.findDataForAddress("1");
		assertEquals("Calle 10 # 40-20", stored.getAdreess());
		assertEquals("Cra 70 # 44-10, Laureles", stored.getNote());
		assertEquals("true", stored.getPet());
		assertEquals("false", stored.getBaby_seat());
		assertEquals("0", stored.getTipo_pago());

		// Reopening with id "1" switches to the edit title and refills every field from the stored
		// record.
		open("1");
		assertEquals(activity.getString(R.string.title_detail_fragment_edit_address), activity.getTitle().toString());
		assertEquals("El Poblado", edit(R.id.favorite_address_disctrict).getText().toString());
		assertEquals("2", edit(R.id.request_service_n_passenger).getText().toString());
		assertTrue(((CheckBox) activity.findViewById(R.id.request_service_pets)).isChecked());
		edit(R.id.request_service_n_passenger).setText("3");
		((CheckBox) activity.findViewById(R.id.request_service_c_card)).setChecked(true);
		save();
		assertEquals(activity.getString(R.string.edited_address), ShadowToast.getTextOfLatestToast());
		assertEquals("3", FacadeAddress.findDataForAddress("1").getN_pasajeros());
		// Checking the card box turns the payment type into "1", and the note from the first save
		// survives the edit.
		assertEquals("1", FacadeAddress.findDataForAddress("1").getTipo_pago());
		assertEquals("Cra 70 # 44-10, Laureles", FacadeAddress.findDataForAddress("1").getNote());
	}

	@Test
	public void editingAMissingAddressFailsAndCloseShowsTheFavourites() {
		// No address is stored under "42", so saving valid fields ends in edited_address_error.
		open("42");
		edit(R.id.favorite_address_address).setText("Cra 43A # 1-50");
		edit(R.id.favorite_address_disctrict).setText("El Poblado");
		edit(R.id.request_service_n_passenger).setText("1");
		save();
		assertEquals(activity.getString(R.string.edited_address_error), ShadowToast.getTextOfLatestToast());

		MenuBuilder menu = new MenuBuilder(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onOptionsItemSelected(menu.findItem(R.id.close_detail_favorite_address));
		// The close item's fragment replacement is committed only when the main looper runs, hence
		// the idle before the lookup.
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame));
		assertEquals(FavoriteAddressFragment.class,
				activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass());
	}
}
