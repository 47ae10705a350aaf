/*
 * Creates or edits a saved favorite address together with its ride options, checks the form and
 * writes the record through FacadeAddress. When the intent carries an address id, the activity
 * works in edit mode: it loads the stored record and copies it into the fields with
 * populateAddress. The reference text comes from DestinationActivity, which is started with the
 * current address and district as origin. onActivityResult stores the returned text in mReference
 * and destination_text. The save button runs attemptUpdate, which checks the required fields and
 * then calls saveAddress or updateAddress; each builds an Address from the form and shows the
 * outcome in a message.
 */
package com.melrevio.mobile.passenger;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.melrevio.mobile.paisataxi.passenger.bl.MainBL;
import com.melrevio.mobile.passenger.fragment.FavoriteAddressFragment;
import com.melrevio.mobile.passenger.util.Utils;
import com.melrevio.mobile.passengercore.facade.FacadeAddress;
import com.melrevio.mobile.passengercore.log.MelrevioLogger;
import com.melrevio.mobile.passengercore.model.Address;

public class DetailFavoriteAddresActivity  extends SherlockFragmentActivity  {
	
	/**
	 * Extra holding the id of the address to edit; when it is absent the screen creates a new
	 * address.
	 */
	private static final String KEY_FAVORITE_ADDRESS_ID = "com.melrevio.mobile.paisaclassic.passenger.KEY_FAVORITE_ADDRESS_ID";

	Context thiscontext;
	Fragment mFragment;

	private String imei;

	private EditText mEditTextAddress;
	private TextView destination_text;
	private View ButtonDestination;
	private EditText mEditTextReference;
	private EditText mEditTextDistrict;
	private EditText mEditTextCiudad;
	private CheckBox mCheckBoxBabySeat;
	private TextView mEditTextNPassenger;
	private CheckBox mCheckBoxServicePet;
	private CheckBox mCheckBoxServiceCCard;
	private LinearLayout mButtonSaveAddress;

	private String addressId;
	/**
	 * The stored record in edit mode, passed as the old value to updateAddress; it stays null in
	 * create mode.
	 */
	private Address mAddress;
	private String address;
	private String district;
	private String ciudad;
	private String reference;
	private String pais;
	private String c_id;
	private String mPhone;
	private MainBL mainBL;

	/**
	 * The option fields are stored as strings: baby seat and pet as "true" or "false", card
	 * payment as "1" or "0". saveAddress and updateAddress overwrite them from the checkboxes.
	 */
	private String mBabySeat = "true";
	private String mSuitCase ="0";
	private String mPet = "0";
	private String mCCard = "0";
	private String mDistrict;
	/**
	 * Null until a save attempt or a destination result. It is "" when the destination screen
	 * returned nothing usable, and that value blocks saving.
	 */
	private String mReference;
	private String mMaletas = "";
	private String mPasajeros;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_detail_favorite_address);
		// When the activity is opened from the launcher on top of an existing task, it closes at
		// once instead of stacking a second copy.
		if (!isTaskRoot()) {
			Intent intent = getIntent();
			String intentAction = intent.getAction();
			if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
				finish();
				return;
			}
		}
		
		getSupportActionBar().setIcon(R.drawable.paisataxi);
		Drawable d = getResources().getDrawable(R.drawable.head);
		getSupportActionBar().setBackgroundDrawable(d);
		mEditTextAddress = (EditText) findViewById(R.id.favorite_address_address);
		mEditTextDistrict = (EditText) findViewById(R.id.favorite_address_disctrict);
		mEditTextCiudad = (EditText) findViewById(R.id.favorite_address_ciudad);
		if("23314".equalsIgnoreCase("33047")){//Reference field
			mEditTextReference = (EditText) findViewById(R.id.favorite_address_reference);
		}if("23314".equalsIgnoreCase("33380")){//Ciudad
			mEditTextCiudad.setVisibility(View.VISIBLE);
		}
		mCheckBoxBabySeat = (CheckBox) findViewById(R.id.request_service_babyseat);
		mEditTextNPassenger = (EditText) findViewById(R.id.request_service_n_passenger);
		mCheckBoxServicePet = (CheckBox) findViewById(R.id.request_service_pets);
		mCheckBoxServiceCCard = (CheckBox) findViewById(R.id.request_service_c_card);
		if("23314".equalsIgnoreCase("33047")){//Reference field
			mEditTextReference = (EditText) findViewById(R.id.request_service_reference);
		}else{//Destination picker instead of reference field
			destination_text = (TextView) findViewById(R.id.destination_text);
			ButtonDestination = findViewById(R.id.request_service_references);
			ButtonDestination.setOnClickListener(mListenerButtonDestination);
		}	
		
		mButtonSaveAddress = (LinearLayout) findViewById(R.id.btn_save);
		mButtonSaveAddress.setOnClickListener(mListenerSaveChangesButton);
		// A null id selects create mode and the "new address" title.
		addressId = getIntent().getStringExtra(KEY_FAVORITE_ADDRESS_ID);
		if (addressId == null) {
			String mTitle = getResources().getString(R.string.title_detail_fragment_address);
			setTitle(mTitle);
		} else {
			String mTitle = getResources().getString(R.string.title_detail_fragment_edit_address);
			setTitle(mTitle);
			try {
				mAddress = FacadeAddress.findDataForAddress(addressId);
				// A missing record is replaced by an empty Address so that populateAddress has an
				// object to read. Any exception while loading or filling the fields is only
				// logged, and the screen stays open.
				if (mAddress == null) {
					mAddress = new Address();
				}
				populateAddress();
			} catch (Exception e) {
				MelrevioLogger.e("Error al recuperar el contacto", e);
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.fragment_detailfavoriteaddress, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// The close item swaps FavoriteAddressFragment into content_frame with a slide animation
		// before the superclass handles the item.
		if (itemId == R.id.close_detail_favorite_address) {
			Fragment mFragment = new FavoriteAddressFragment();
			Bundle args = new Bundle();
			args.putInt("item_number", 2);
			mFragment.setArguments(args);
			FragmentManager fragmentManager = this.getSupportFragmentManager();
			fragmentManager.beginTransaction().setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left)
					.replace(R.id.content_frame, mFragment).commit();
			getSherlock().setProgressBarVisibility(false);
		}
		return super.onOptionsItemSelected(item);
	}

	private final View.OnClickListener mListenerSaveChangesButton = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			attemptUpdate();
		}
	};

	private void attemptUpdate() {
		// Clears earlier errors so that only the fields failing this attempt get marked.
		mEditTextAddress.setError(null);
		mEditTextDistrict.setError(null);
		mEditTextCiudad.setError(null);
		// cancel and focusView are always set together. Each failed check overwrites focusView, so
		// focus lands on the last failing field in the order address, district, passengers. For
		// example, an empty address and an empty passenger count put the focus on the passenger
		// field.
		boolean cancel = false;
		View focusView = null;

		if("23314".equalsIgnoreCase("33047")){//Reference field
			mEditTextReference.setError(null);
			mReference = mEditTextReference.getText().toString();
			if (TextUtils.isEmpty(mReference)) {
				mEditTextReference.setError(getString(R.string.empty_error_field));
				focusView = mEditTextReference;
				cancel = true;
			}
		}else{//No reference field
			// The text "null" is a non-empty placeholder, so the empty-reference check below lets
			// the save go on. saveAddress and updateAddress then replace it with the text of
			// destination_text. It stands only while no destination was asked for; the empty
			// reference that onActivityResult sets is kept.
			if (mReference == null) {
				mReference = "null";
			}
		}
		// These fields are read later by saveAddress and updateAddress, so those two must run only
		// after this method has read them.
		address = mEditTextAddress.getText().toString();
		district = mEditTextDistrict.getText().toString();
		ciudad = mEditTextCiudad.getText().toString();
		mPasajeros = mEditTextNPassenger.getText().toString();

		if (TextUtils.isEmpty(address)) {
			mEditTextAddress.setError(getString(R.string.empty_error_field));
			focusView = mEditTextAddress;
			cancel = true;
		}
		if (TextUtils.isEmpty(district)) {
			mEditTextDistrict.setError(getString(R.string.empty_error_field));
			focusView = mEditTextDistrict;
			cancel = true;
		}
		
		if (TextUtils.isEmpty(mPasajeros)) {
			mEditTextNPassenger.setError(getString(R.string.empty_error_field));
			focusView = mEditTextNPassenger;
			cancel = true;
		}
		if("23314".equalsIgnoreCase("33380")){//Ciudad
			if (TextUtils.isEmpty(ciudad)) {
				mEditTextCiudad.setError(getString(R.string.empty_error_field));
				focusView = mEditTextCiudad;
				cancel = true;
			}
		}
		if (cancel) {
			focusView.requestFocus();
		} else {
			// An empty reference at this point can only come from onActivityResult clearing it; in
			// that case a message is shown and nothing is saved.
			if (mReference.equalsIgnoreCase("")) {
				Utils.displayMessage(getString(R.string.empty_error_field2), thiscontext, this);
			} else {
				if (addressId == null) {
					saveAddress();
				} else {
					updateAddress();
				}
			}
		}
	}
	
	private void saveAddress() {
		try {
			// The checkbox states are read again at save time, so any defaults in the fields are
			// always replaced.
			if (mCheckBoxBabySeat.isChecked()) {
				mBabySeat = "true";
			} else {
				mBabySeat = "false";
			}
			if (mCheckBoxServicePet.isChecked()) {
				mPet = "true";
			} else {
				mPet = "false";
			}
			if (mCheckBoxServiceCCard.isChecked()) {
				mCCard = "1";
			} else {
				mCCard = "0";
			}
			mPasajeros = mEditTextNPassenger.getText().toString();
			if("23314".equalsIgnoreCase("33047")){//Reference field
			}else{
				mReference = destination_text.getText().toString();
			}
			Address newAddress = new Address(address, district, mReference, mPet, mBabySeat, mPasajeros, mCCard, mMaletas,ciudad,pais);
			// FacadeAddress.create returns -1 on failure, and the message shown follows that
			// result.
			if (FacadeAddress.create(newAddress) != -1) {
				Utils.displayMessage(getString(R.string.success_save_address), this, this);
			} else {
				Utils.displayMessage(getString(R.string.error_save_address), this, this);
			}
		} catch (Exception e) {
			MelrevioLogger.e("Error al crear una nueva direccion", e);
		}
	}
	
	private void updateAddress() {
		try {
			// Same flag encoding as saveAddress, so populateAddress can read the flags back.
			if (mCheckBoxBabySeat.isChecked()) {
				mBabySeat = "true";
			} else {
				mBabySeat = "false";
			}
			if (mCheckBoxServicePet.isChecked()) {
				mPet = "true";
			} else {
				mPet = "false";
			}
			if (mCheckBoxServiceCCard.isChecked()) {
				mCCard = "1";
			} else {
				mCCard = "0";
			}
			mPasajeros = mEditTextNPassenger.getText().toString();	
			if("23314".equalsIgnoreCase("33047")){//Reference field
			}else{
				mReference = destination_text.getText().toString();
			}
			Address newAddress = new Address(address, district, mReference, mPet, mBabySeat, mPasajeros, mCCard, mMaletas,ciudad,pais);
			// The old record is passed with the new one, and the boolean result picks the success
			// or error message.
			if (FacadeAddress.updateAddress(mAddress, newAddress)) {
				Utils.displayMessage(getString(R.string.edited_address), this, this);
			} else {
				Utils.displayMessage(getString(R.string.edited_address_error), this, this);
			}
		} catch (Exception e) {
			MelrevioLogger.e("error al editar la direccion", e);
		}
	}
	
	private void populateAddress() {
		// The stored note fills destination_text, which is the reference text the next save uses.
		mEditTextAddress.setText(mAddress.getAdreess());
		mEditTextDistrict.setText(mAddress.getNeighborhood());		
		if("23314".equalsIgnoreCase("33047")){//Reference field
			mEditTextReference.setText(mAddress.getNote());
		}else{
			destination_text.setText(mAddress.getNote());
		}		
		// These checks only ever tick boxes, never untick them, so the boxes start from their
		// layout state. They read the same "true" and "1" encoding that the save methods write.
		if (mAddress.getBaby_seat().equalsIgnoreCase("true")) {
			mCheckBoxBabySeat.setChecked(true);
		}		
		if (mAddress.getPet().equalsIgnoreCase("true")) {
			mCheckBoxServicePet.setChecked(true);
		}		
		if (mAddress.getTipo_pago().equalsIgnoreCase("1")) {
			mCheckBoxServiceCCard.setChecked(true);
		}		
		mEditTextNPassenger.setText(mAddress.getN_pasajeros());
	}
	
	private final View.OnClickListener mListenerButtonDestination = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			attemptRequestDestination();
		}
	};
	
	private void attemptRequestDestination() {
		// The current address and district are sent as the origin for the price request. Request
		// code 3 ties the reply to onActivityResult.
		Intent intentDestination = new Intent(this,DestinationActivity.class);
		intentDestination.putExtra("ORIGIN", mEditTextAddress.getText().toString());
		intentDestination.putExtra("ORIGIN_SECTOR", mEditTextDistrict.getText().toString());
		startActivityForResult(intentDestination, 3);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A cancelled destination screen returns no data
		if (requestCode == 3 && data != null) {
			String result = data.getStringExtra("addressActivity");
			if(result != null && !result.equalsIgnoreCase("")){
				destination_text.setText(result);
				mReference = result;
			} else {
				// Clearing the reference and restoring the button label makes attemptUpdate refuse
				// to save until a new destination is picked.
				mReference = "";
				destination_text.setText(R.string.btn_reference);
			}
		} 
	}
}
