/*
 * Shows a map centred on the location from Utils.getlocation, keeps the address field filled with
 * the reverse-geocoded address of the map centre, and draws the vehicles returned by a fleet
 * query. Camera movement drives the flow: each change reaches onCameraChange, which turns the
 * screen centre into coordinates and starts a reverse-geocode task. That task's callback writes
 * the address text, city, country and neighbourhood fields. A Handler repeats the vehicle query
 * every 40 seconds from onActivityCreated until onDestroyView, and each successful response
 * replaces the markers. Submitting the address, by button or keyboard, checks it and connectivity,
 * then passes the stored fields to RequestServiceActivity.
 */
package com.melrevio.mobile.passenger.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.nhaarman.supertooltips.ToolTip;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;
import com.nhaarman.supertooltips.ToolTipView;
import com.melrevio.mobile.android.task.RequestGeoReverseEncodeTaskURL;
import com.melrevio.mobile.android.tools.ConnectionDetector;
import com.melrevio.mobile.paisataxi.passenger.bl.MainBL;
import com.melrevio.mobile.passenger.R;
import com.melrevio.mobile.passenger.RequestServiceActivity;
import com.melrevio.mobile.passenger.application.PaisaTaxiApplication;
import com.melrevio.mobile.passenger.util.Utils;
import com.melrevio.mobile.passengercore.log.MelrevioLogger;
import com.melrevio.mobile.passengercore.restAll.DataList;
import com.melrevio.mobile.passengercore.restAll.GenericResponse;
import com.melrevio.mobile.passengercore.restAll.MainSpResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the reverse-geocode responder, camera listener and business-layer listener at once, so
 * every callback runs on this fragment's state.
 */
public class MapRequestServiceFragmentURL extends Fragment implements
		RequestGeoReverseEncodeTaskURL.RequestGeoReverseEncodeResponderURL,
		GoogleMap.OnCameraChangeListener, MainBL.MainBListener {
	public PaisaTaxiApplication globalVariable;
	/**
	 * Map object
	 */
	private GoogleMap mMap;
	/**
	 * Map fragment
	 */
	private SupportMapFragment mMapFragment;
	/**
	 * Map UI
	 */
	private UiSettings mUiSettings;
	/**
	 * Relative layout acting as the find-taxi button
	 */
	private RelativeLayout mButtonFindTaxi;
	/**
	 * Edit text where the user can write address
	 */
	private EditText mEditTextAddress;
	/**
	 * Address written by the user
	 */
	private String mAddress;
	/**
	 * Last camera position built for the map
	 */
	private CameraPosition mCameraPosition;
	/**
	 * View wrapper of Tool Tip
	 */
	private ToolTipRelativeLayout mToolTipFrameLayout;
	/**
	 * Button to zoom in the camera
	 */
	private ImageButton mButtonZoomIn;
	/**
	 * Button to zoom out the camera
	 */
	private ImageButton mButtonZoomOut;
	/**
	 * Button to locate me
	 */
	private ImageButton mButtonLocateme;
	/**
	 * Tool Tip View
	 */
	private ToolTipView mToolTipView;
	/**
	 * Default zoom level for camera
	 */
	private static final float DEFAULT_ZOOM = 17f;

	private Context context;

	private double latitudex = 0.0;
	private double longitudx = 0.0;

	private String ciudad;
	private String pais;

	/**
	 * Starts empty so the district extra is never null, even before any geocode result arrives;
	 * ciudad and pais stay null until then.
	 */
	private String district = "";

	private MainBL mainBL;

	/**
	 * Created in onActivityCreated and used for the repeating vehicle query; its callbacks are
	 * removed in onDestroyView.
	 */
	private Handler handler;
	private int count;

	boolean status = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept for the offline Toast in attemptAddress.
		context = container.getContext();
		View rootView = inflater.inflate(R.layout.fragment_request_service,
				container, false);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		// Stops the 40-second cycle so no vehicle query is posted after the view is gone.
		handler.removeCallbacks(movingMarkers);
		super.onDestroyView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		globalVariable = (PaisaTaxiApplication) getActivity()
				.getApplicationContext();

		FragmentManager fm = getChildFragmentManager();
		mMapFragment = (SupportMapFragment) fm.findFragmentById(R.id.map);

		mButtonFindTaxi = (RelativeLayout) getView().findViewById(R.id.bottom);

		mEditTextAddress = (EditText) getView().findViewById(
				R.id.address_user_edit);
		mEditTextAddress.setOnClickListener(mListenerClickEditTextAddress);
		mEditTextAddress.setOnEditorActionListener(mListenerDoneAction);
		mButtonFindTaxi.setOnClickListener(mListenerFindTaxiButton);

		mButtonLocateme = (ImageButton) getView().findViewById(
				R.id.locateme_button);
		mButtonZoomIn = (ImageButton) getView().findViewById(R.id.zoomin_button);
		mButtonZoomOut = (ImageButton) getView().findViewById(
				R.id.zoomout_button);

		mButtonLocateme.setOnClickListener(mListenerButtonLocateme);
		mButtonZoomIn.setOnClickListener(mListenerButtonZoomIn);
		mButtonZoomOut.setOnClickListener(mListenerButtonZoomOut);

		mToolTipFrameLayout = (ToolTipRelativeLayout) getView().findViewById(
				R.id.request_service_tooltipframelayout);
		// When the layout holds no map fragment under R.id.map, a new one is created and placed in
		// R.id.content_map.
		if (mMapFragment == null) {
			mMapFragment = SupportMapFragment.newInstance();
			fm.beginTransaction().replace(R.id.content_map, mMapFragment)
					.commit();
		}

		// Set the title according to selected item
		if (getActivity() != null) {
			// The title is picked from menu_array by the "item_number" argument, so that index
			// must lie within the array.
			int itemNumber = getArguments().getInt("item_number");
			String title = getResources().getStringArray(R.array.menu_array)[itemNumber];
			getActivity().setTitle(title);
			addToolTipView();
			mainBL = new MainBL();
			mainBL.setListener(this);
			handler = new Handler();

			// The map is set up before the first vehicle query. The response handler skips drawing
			// while mMap is still null.
			setUpMapIfNeeded();
			// Consult the vehicles available when the app query the Google
			// Maps
			consultVehiclesInZone();
			// The call just above covers startup, so the first repeat comes 40000 ms later.
			handler.postDelayed(movingMarkers, 40000);
		}

	}

	@Override
	public void onResume() {
		// On the first resume mMap is already set by onActivityCreated, so this recentres again;
		// if getMap had returned null earlier, this retries the setup.
		setUpMapIfNeeded();
		super.onResume();
	}

	private final View.OnClickListener mListenerFindTaxiButton = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			attemptAddress();
		}
	};

	private final View.OnClickListener mListenerClickEditTextAddress = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Tapping the field dismisses the tooltip; nulling it makes later taps do nothing.
			if (mToolTipView != null) {
				mToolTipView.remove();
				mToolTipView = null;
			}
		}
	};

	private final TextView.OnEditorActionListener mListenerDoneAction = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Either the Enter key, once on its press, or the IME Done action submits. Returning
			// false leaves the event unconsumed, so default editor handling still runs.
			if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
					&& event.getAction() == KeyEvent.ACTION_DOWN
					|| actionId == EditorInfo.IME_ACTION_DONE)
				attemptAddress();
			return false;
		}
	};

	private View.OnClickListener mListenerButtonLocateme = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Recentres the map, or finishes the first setup, and refreshes the vehicles at once
			// instead of waiting for the next 40-second run.
			setUpMapIfNeeded();
			consultVehiclesInZone();
		}
	};

	private View.OnClickListener mListenerButtonZoomIn = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// One animated zoom step; the resulting camera change reverse-geocodes the new centre.
			changeCamera(CameraUpdateFactory.zoomIn());

		}
	};

	private View.OnClickListener mListenerButtonZoomOut = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			changeCamera(CameraUpdateFactory.zoomOut());

		}
	};

	/**
	 * Obtains the map and sets it up the first time it is available. Once the
	 * map object exists, it recenters the camera by calling locateMe
	 */
	private void setUpMapIfNeeded() {

		// getMap can return null while the map is not ready; mMap then stays null and the next
		// call tries again.
		if (mMap == null) {
			mMap = mMapFragment.getMap();
			if (mMap != null) {
				setUpMap();
			}
		} else {
			locateMe(DEFAULT_ZOOM);
		}

	}

	/**
	 * Moves the camera to the latest cached location with the given zoom and
	 * requests the address of that location
	 * */
	private void locateMe(float zoom) {
		// A zoom of exactly 2 is replaced by a fixed level; DEFAULT_ZOOM (17) passes through
		// unchanged.
		if (zoom == 2) {
			zoom = 18.054235f;
		}

		LatLng mLoc = Utils.getlocation(getActivity());

		VisibleRegion visibleRegion = mMap.getProjection().getVisibleRegion();

		Point x = mMap.getProjection().toScreenLocation(
				visibleRegion.farRight);
		Point y = mMap.getProjection().toScreenLocation(
				visibleRegion.nearLeft);
		Point centerPoint = new Point(x.x / 2, y.y / 2);
		mMap.getProjection().fromScreenLocation(centerPoint);
		// Registering again keeps camera updates flowing into onCameraChange.
		mMap.setOnCameraChangeListener(this);
		// With no location, the camera and address field stay as they were.
		if (mLoc != null) {
			// This geocode request starts before the animation. The animation's own camera change
			// then sends another request for the new centre.
			obtainLocation(mLoc.latitude, mLoc.longitude);
			mCameraPosition = buildCamera(mLoc, zoom);
			changeCamera(CameraUpdateFactory.newCameraPosition(mCameraPosition));
		}
	}

	/**
	 * This method is executed one time at the beginning. Set up the maps
	 * setting
	 */
	private void setUpMap() {
		// The user cannot use her own location button
		mMap.setMyLocationEnabled(false);

		// The built-in zoom and location controls are turned off, while the fragment's own buttons
		// provide them; all gestures stay enabled.
		mUiSettings = mMap.getUiSettings();
		mUiSettings.setAllGesturesEnabled(true);
		mUiSettings.setCompassEnabled(false);
		mUiSettings.setMyLocationButtonEnabled(false);
		mUiSettings.setZoomControlsEnabled(false);
		mMap.setOnCameraChangeListener(this);

		locateMe(DEFAULT_ZOOM);
		LatLng mLoc = Utils.getlocation(getActivity());
		VisibleRegion visibleRegion = mMap.getProjection().getVisibleRegion();

		Point x = mMap.getProjection().toScreenLocation(
				visibleRegion.farRight);
		Point y = mMap.getProjection().toScreenLocation(
				visibleRegion.nearLeft);
		Point centerPoint = new Point(x.x / 2, y.y / 2);
		mMap.getProjection().fromScreenLocation(centerPoint);

		// Clears every marker. Vehicles reappear only when the next successful fleet response is
		// drawn.
		mMap.clear();
		mMap.setOnCameraChangeListener(this);
		if (mLoc != null) {

			// Repeats the move to the same location at DEFAULT_ZOOM after the clear, then starts
			// one more geocode request.
			mCameraPosition = buildCamera(mLoc, DEFAULT_ZOOM);
			changeCamera(CameraUpdateFactory.newCameraPosition(mCameraPosition));
			obtainLocation(mLoc.latitude, mLoc.longitude);
		}
	}

	/**
	 * Only emptiness is checked: TextUtils.isEmpty tests length, so "   " passes. An empty field
	 * gets an error and focus; otherwise an offline device gets a Toast and an online one opens
	 * the request form.
	 */
	private void attemptAddress() {
		mEditTextAddress.setError(null);
		mAddress = mEditTextAddress.getText().toString();

		boolean cancel = false;
		View focusView = null;

		if (TextUtils.isEmpty(mAddress)) {
			mEditTextAddress.setError(getString(R.string.empty_error_field));
			focusView = mEditTextAddress;
			cancel = true;

		}

		if (cancel) {
			focusView.requestFocus();
		} else {
			ConnectionDetector connection = new ConnectionDetector(getView()
					.getContext());
			if (!connection.isConnectingToInternet()) {
				Toast.makeText(context,
						getString(R.string.warning_net_connection),
						Toast.LENGTH_LONG).show();
			} else {
				showFormRequestService();
			}

		}
	}

	/**
	 * Bearing is 45 degrees and tilt 25 degrees; the overload below is the same with DEFAULT_ZOOM.
	 */
	private CameraPosition buildCamera(LatLng mLocation, float zoom) {

		return new CameraPosition.Builder()
				.target(new LatLng(mLocation.latitude, mLocation.longitude))
				.zoom(zoom).bearing(45).tilt(25f).build();
	}

	private CameraPosition buildCamera(LatLng mLocation) {

		return new CameraPosition.Builder()
				.target(new LatLng(mLocation.latitude, mLocation.longitude))
				.zoom(DEFAULT_ZOOM).bearing(45).tilt(25f).build();
	}

	private void changeCamera(CameraUpdate update) {
		changeCamera(update, null);
	}

	private void changeCamera(CameraUpdate update, GoogleMap.CancelableCallback callback) {
		// A null callback means nothing is told when the animation ends or is cancelled.
		mMap.animateCamera(update, callback);

	}

	@Override
	public void requestGeoReverseEncodeSending() {
		// Do nothing
	}

	@Override
	public void requestGeoReverseEncoderSend(List<String> address) {
		try {
			// Expects index 0 address line, 1 city, 2 country, 3 neighbourhood. With a list of
			// size 2, ciudad is set, get(2) throws, and the catch below leaves pais and the text
			// unchanged.
			if (address != null && address.size() != 0) {

				System.out.println("ADDRESS_" + address.get(0));

				String firstAddress = address.get(0);
				ciudad = address.get(1);
				pais = address.get(2);
				String strNeigborhood = address.get(3);

				// Selection at the text length puts the cursor after the last character.
				mEditTextAddress.setText(firstAddress);
				mEditTextAddress.setSelection(mEditTextAddress.getText()
						.toString().length());

				mEditTextAddress.requestFocus();

				// The neighbourhood value is stored twice: neighborhoodJson goes out as
				// "zip_service" and district as "district_service".
				neighborhoodJson = strNeigborhood;

				System.out.println("NARANJAS CODE " + neighborhoodJson
						+ " NENE ");

				mEditTextAddress.setText(firstAddress);
				mEditTextAddress.setSelection(mEditTextAddress
						.getText().toString().length());

				mEditTextAddress.requestFocus();

				district = strNeigborhood;
				// Runs after every field above is set. If the tooltip was already removed by a
				// tap, mToolTipView is null and the exception is caught below.
				mToolTipView.setVisibility(View.GONE);

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	private String neighborhoodJson;

	/**
	 * 
	 * Asynchronous task to obtain the address of the given coordinates
	 * 
	 * @param latitude
	 *            Latitude in type double
	 * @param longitude
	 *            Longitude in type double
	 **/
	private void obtainLocation(double latitude, double longitude) {

		// Coordinates go to the task as strings, latitude then longitude; the task runs
		// asynchronously and replies through requestGeoReverseEncoderSend.
		ArrayList<String> coordinates = new ArrayList<String>();
		coordinates.add(String.valueOf(latitude));
		coordinates.add(String.valueOf(longitude));

		new RequestGeoReverseEncodeTaskURL(coordinates, this)
				.execute((Void) null);

	}

	/**
	 * mAddress is the text as the user left it, which may differ from the geocoded line; the other
	 * extras come from the last geocode result.
	 */
	private void showFormRequestService() {
		Intent mIntentFormService = new Intent(getActivity(),
				RequestServiceActivity.class);
		mIntentFormService.putExtra("address_service", mAddress);
		mIntentFormService.putExtra("district_service", district);

		mIntentFormService.putExtra("zip_service", neighborhoodJson);

		mIntentFormService.putExtra("ciudad_service", ciudad);
		mIntentFormService.putExtra("pais_service", pais);

		startActivity(mIntentFormService);
	}

	/**
	 * Add the Tool Tip pointing to the address field
	 */
	private void addToolTipView() {

		// create the view 'The Tool Tip'
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View toolTipLayout = inflater.inflate(R.layout.layout_tooltip, null);

		// You have to handover the content view for the tool tip and the view
		// to which
		// the tool tip will "point" to (from superTooltips library)
		mToolTipView = mToolTipFrameLayout.showToolTipForView(new ToolTip()
				.withContentView(toolTipLayout).withShadow(), getView()
				.findViewById(R.id.address_user_edit));
	}

	@Override
	public void onCameraChange(CameraPosition position) {
		// Fires after every camera move, including the animations this fragment starts, so each
		// move sends a reverse-geocode request.
		centerMarker(position.target);
	}

	private void centerMarker(LatLng target) {
		MelrevioLogger.d("moviendome lat: " + target.latitude
				+ "moviendome lon: " + target.longitude);

		VisibleRegion visibleRegion = mMap.getProjection().getVisibleRegion();

		Point x = mMap.getProjection().toScreenLocation(
				visibleRegion.farRight);
		Point y = mMap.getProjection().toScreenLocation(
				visibleRegion.nearLeft);
		// Halving the far-right x and near-left y gives the middle pixel: for farRight at (1080,
		// 0) and nearLeft at (0, 1920), the centre is (540, 960).
		Point centerPoint = new Point(x.x / 2, y.y / 2);
		LatLng centerFromPoint = mMap.getProjection().fromScreenLocation(
				centerPoint);
		obtainLocation(centerFromPoint.latitude, centerFromPoint.longitude);
	}

	private void drawMarker(LatLng centerFromPoint) {
	}

	/* Consult the vehicles to set on the map */
	private void consultVehiclesInZone() {

		// Names and values are paired by index, so both arrays must keep the same order and
		// length; the reply arrives in onResponseVehicles.
		String nameParametersRest[] = { "USR", "PASS", "CLIENTEID",
				"METHOD" };
		String valueParametersRest[] = { "YOUR_USERNAME", "YOUR_PASSWORD",
				"YOUR_CLIENT_ID", "GETLOCATIONFLEET" };

		mainBL.sendVehiclesInZone(nameParametersRest, valueParametersRest);

	}

	private Runnable movingMarkers = new Runnable() {
		@Override
		public void run() {
			try {
				System.out.println("ENTRE BEIBIS!");
				// The re-post sits inside the try, so an exception before it ends the 40-second
				// cycle.
				consultVehiclesInZone();
				Utils.getlocation(getActivity());
				handler.postDelayed(this, 40000);
			} catch (Exception e) {
			}
		}
	};

	/**
	 * Catch the information of the REST operation
	 */
	@Override
	public void onRestResponse(MainSpResponse result) {

	}

	/**
	 * Refresh the vehicles in the maps that catch information of the vehicles
	 */
	@Override
	public void onResponseVehicles(GenericResponse result) {
		Activity activity = getActivity();
		// The vehicle response can arrive after the fragment is detached. getString needs an
		// attached fragment, so nothing is drawn in that case, nor while the map is not ready.
		if (isAdded() && activity != null && mainBL != null && mMap != null) {

			// Only an error code of "0" redraws; a missing error object or any other code leaves
			// the current markers in place.
			if (result.getErr() != null && result.getErr().getCode() != null
					&& result.getErr().getCode().equals("0")) {
				// Clearing first removes vehicles that are no longer reported.
				mMap.clear();

				// Only the first DataList is read. In each row, column 11 must equal "8" (case
				// ignored), and columns 1 and 2 are read as latitude and longitude.
				for (int i = 0; i < result.getDataList().get(0).getData()
						.size(); i++) {
					if ((result.getDataList().get(0).getData().get(i).get(11)
							.equalsIgnoreCase("8"))) {
						double lat = Double.parseDouble(result.getDataList()
								.get(0).getData().get(i).get(1));
						double longi = Double.parseDouble(result.getDataList()
								.get(0).getData().get(i).get(2));

						LatLng markerOthers = new LatLng(lat, longi);
						mMap.addMarker(new MarkerOptions()
								.position(markerOthers)
								.title(getString(R.string.app_name))
								.icon(BitmapDescriptorFactory
										.fromResource(R.drawable.ic_car_top_others)));

						System.out.println("markerOthers " + markerOthers);
					}
				}
			}

		}
	}

	@Override
	public void error(String message) {

	}

	@Override
	public void requestServiceSendBool(Boolean status, MainSpResponse result) {

	}

	@Override
	public void requestGeoReverseEncoderCancelled() {

	}
}
