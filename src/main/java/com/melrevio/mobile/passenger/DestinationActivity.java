/*
 * Lets the passenger search for a destination by text, pick one of the matches and see a price
 * estimate, then returns the choice to the caller. The origin and its sector arrive as the ORIGIN
 * and ORIGIN_SECTOR extras. The search button sends a GETADDRESS request through MainBL, and
 * onRestResponse sends an ITEM reply to requestServiceSendBool, which fills the list, and a
 * TOOLTIPHTML reply to getPriceWindow. Tapping a row copies its text into itemValue, and the
 * accept button splits that text into reference and sector for a GETPRICE request. The price
 * dialog ends the activity with RESULT_OK and either the chosen text or "0" under addressActivity.
 */
package com.melrevio.mobile.passenger;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.melrevio.mobile.android.tools.ConnectionDetector;
import com.melrevio.mobile.paisataxi.passenger.bl.MainBL;
import com.melrevio.mobile.passenger.adapter.DestinationAdapter;
import com.melrevio.mobile.passenger.util.Utils;
import com.melrevio.mobile.passengercore.restAll.GenericResponse;
import com.melrevio.mobile.passengercore.restAll.MainSpResponse;

import java.util.ArrayList;

public class DestinationActivity  extends SherlockFragmentActivity implements MainBL.MainBListener {
	/**
	 * UI references.
	 */
	private EditText textaddress;
	private Button searchaddress;
	private Button searchaddressacept;
	private Button searchaddresscancel;
	private ListView found_address;

	/**
	 * Starts empty, so accept shows an error until results arrive. requestServiceSendBool then
	 * sets it to the last result's text, and a tap replaces that with the tapped row.
	 */
	private String itemValue="";
	/**
	 * Raw result strings, kept in the same order as the adapter rows so a click position indexes
	 * them directly.
	 */
	private String[] destinationList;
	private String mAddress;
	private String mSector="";
	private String mReference="";
	private String mDestination;
	private String valor;
	private String tiempo_promedio;
	private String origin;
	private String origin_sector;

	private ConnectionDetector mConnection;
	private MainBL mainBL;
	DestinationAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_destination);
		// When the activity is opened from the launcher on top of an existing task, it closes at
		// once, so the existing task is shown instead of a second copy.
		if (!isTaskRoot()) {
			Intent intent = getIntent();
			String intentAction = intent.getAction();
			if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
				finish();
				return;
			}
		}

		mConnection = new ConnectionDetector(this);
		mainBL = new MainBL();
		mainBL.setListener(this);
		textaddress = (EditText) findViewById(R.id.request_service_address);
		searchaddress = (Button) findViewById(R.id.searchaddress);
		found_address = (ListView) findViewById(R.id.found_address);
		searchaddressacept = (Button) findViewById(R.id.searchaddressacept);
		searchaddresscancel = (Button) findViewById(R.id.searchaddresscancel);
		searchaddress.setOnClickListener(mListenerButtonContinue);
		searchaddressacept.setOnClickListener(mListenerButtonAcept);
		searchaddresscancel.setOnClickListener(mListenerButtonCancel);

		Intent iin= getIntent();
	    Bundle b = iin.getExtras();
	    // Without extras, origin and origin_sector stay null and go into the GETPRICE request as
	    // null values.
	    if(b!=null)
	    {
	        origin =(String) b.get("ORIGIN");
	        origin_sector =(String) b.get("ORIGIN_SECTOR");
	    }

		this.found_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// destinationList and the adapter lists are built in one loop, so the row position
				// picks the matching string.
				itemValue= destinationList[position];
				textaddress.setText(itemValue);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.help, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.help_address:
			// The help item shows the approximate-values message and then still passes the item on
			// to the superclass.
			Utils.displayMessage(getString(R.string.aprox_values), getApplicationContext(), this);
			return super.onOptionsItemSelected(item);

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private final View.OnClickListener mListenerButtonContinue = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			attemptRequestAddress();
		}
	};

	private final View.OnClickListener mListenerButtonAcept = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(itemValue.equalsIgnoreCase("")){
	    		Utils.displayMessage(getString(R.string.empty_error_field2), getApplicationContext(), DestinationActivity.this);
			}else{
				mDestination= itemValue;
				
				// The reference is the text before the first comma and the sector is everything
				// after it. Example: for "Calle 10, Centro", dir[0] is "Calle 10" with length 8,
				// so sectorStart is 9 and the sector is " Centro" with its leading space. With no
				// text after the comma, as in "Calle 10" or "Calle 10,", the length is not greater
				// than 9 and the sector is empty.
				String[] dir = mDestination.split(",");
				 String mReference = dir[0];
				 int sectorStart = dir[0].length() + 1;
				 
				String mSector;
				if(itemValue.length()>sectorStart){
					mSector= mDestination.substring(sectorStart);
				}else{
					mSector="";
				}
				String[] name = {"USR","PASS","METHOD","CLIENTEID","ORIGIN","ORIGIN_SECTOR","DESTINATION","DESTINATION_SECTOR"};
				String[] value = {"taxi","YOUR_PASSWORD","GETPRICE","23314",origin,origin_sector,mReference,mSector};
				// The reply arrives in onRestResponse, where a TOOLTIPHTML first item opens the
				// price dialog.
				mainBL.sendRestRequest(name, value);
			}
		}
	};

	private final View.OnClickListener mListenerButtonCancel = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			setResult(RESULT_CANCELED);
			finish();
		}
	};

	private void attemptRequestAddress() {
		// Clears an earlier error so that a successful search does not keep showing it.
		textaddress.setError(null);
		View focusView = null;
		mAddress = textaddress.getText().toString();

		if (TextUtils.isEmpty(mAddress)) {
			textaddress.setError(getString(R.string.empty_error_field));
			focusView = textaddress;
		} else {
			sendRestfAddress();
		}
	}

	private void sendRestfAddress() {
		String[] name = { "USR", "PASS", "METHOD", "KEY","POSITION" };
		// The typed text goes as KEY, and the reply comes back through onRestResponse.
		String[] value = { "taxi", "YOUR_PASSWORD", "GETADDRESS", mAddress,"LAT,LNG" };
		mainBL.sendRestRequest(name, value);
	}

	@Override
	public void onResponseVehicles(GenericResponse result) {

	}

	@Override
	public void requestServiceSendBool(Boolean status, MainSpResponse result) {

		// Each result string is split the same way as in the accept listener: the part before the
		// first comma goes to aListdireccion and the remainder to aListbarrio, with "" when
		// nothing follows.
		destinationList= new String[result.getGP().size()];
		ArrayList<String> aListdireccion= new ArrayList<String>();
		ArrayList<String> aListbarrio= new ArrayList<String>();
		for (int i = 0; i < result.getGP().size(); i++) {
			
			 destinationList[i] = result.getGP().get(i).getValue();

			 // Overwritten on every pass, so after the loop it holds the last result's text.
			 itemValue = result.getGP().get(i).getValue();
			 String[] dir = itemValue.split(",");
	         aListdireccion.add(dir[0]);
	         int sectorStart = dir[0].length() + 1;
	         if(destinationList[i].length()>sectorStart){
	          String barrio = itemValue.substring(sectorStart);
	          aListbarrio.add(barrio);
	         }else {
	          aListbarrio.add("");
	         }
		}
		  // A new adapter replaces the list shown by any earlier search.
		  adapter = new DestinationAdapter(this,  aListdireccion, aListbarrio);
		  found_address.setAdapter(adapter);
	}

	@Override
	public void error(String message) {

	}

	@Override
	public void onRestResponse(MainSpResponse result) {
		// Replies without a code are ignored. The name of the first GP item decides the handling,
		// so a reply needs at least one item, and a TOOLTIPHTML reply also needs a second item
		// carrying the average time.
		if (result.get_Response().getCode() != null) {
			
			if(result.getGP().get(0).getName().equals("ITEM")){
				requestServiceSendBool(true, result);
			}
			if(result.getGP().get(0).getName().equals("TOOLTIPHTML")){
				valor= result.getGP().get(0).getValue();
				tiempo_promedio = result.getGP().get(1).getValue();
				getPriceWindow(tiempo_promedio,valor);
			}
		}
	}

	//Pop Up menu tarifas
		public void getPriceWindow(String tiempo, String precio) {
			// Builds a three-line message: a heading line, then the time and the price, each after
			// its label.
			String msg = getString(R.string.rest_value)+"\n"+getString(R.string.rest_value_time)+" "+tiempo+"\n"+getString(R.string.rest_value_price)+" "+precio;
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.PaisaClassic_AlertDialog)); 
			builder.setIcon(getResources().getDrawable(R.drawable.ic_launcher_paisataxi));
			builder.setTitle(getString(R.string.rest_value_x));				
			// The dialog cannot be cancelled, so the user has to press one of its two buttons to
			// leave.
			builder.setMessage(msg)
			.setCancelable(false)
			.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
									
					// Returns the whole selected text, including the sector part.
					Intent returnIntent = new Intent();
					returnIntent.putExtra("addressActivity", itemValue);
					setResult(RESULT_OK, returnIntent);
					dialog.cancel();
					finish();
				}
			})
			.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Cancel also reports RESULT_OK, so callers have to look at the "0" value, not
					// the result code, to tell it apart from a real choice.
					Intent returnIntent = new Intent();
					returnIntent.putExtra("addressActivity", "0");
					setResult(RESULT_OK, returnIntent);
					dialog.cancel();
					finish();
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
		}
}
