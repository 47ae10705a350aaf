/*
 * Shows a map for requesting a taxi and keeps an address field in step with the map center. On
 * start it centers the map on the device location, reverse-geocodes that point into the address
 * field, and asks the business layer for fleet positions, which it draws as car markers. Each map
 * scroll reverse-geocodes the new center, so the field follows the map. Submitting the address
 * from the button or the keyboard validates it, checks connectivity and opens
 * RequestServiceActivity with the geocoded details. A Handler repeats the fleet query and
 * recentering every 40 seconds until the view is destroyed.
 */
package com.melrevio.mobile.passenger.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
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

import com.nhaarman.supertooltips.ToolTip;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;
import com.nhaarman.supertooltips.ToolTipView;
import com.mapbox.mapboxsdk.events.MapListener;
import com.mapbox.mapboxsdk.events.RotateEvent;
import com.mapbox.mapboxsdk.events.ScrollEvent;
import com.mapbox.mapboxsdk.events.ZoomEvent;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.overlay.Icon;
import com.mapbox.mapboxsdk.overlay.Marker;
import com.mapbox.mapboxsdk.views.MapView;
import com.melrevio.mobile.android.task.RequestGeoReverseEncodeTaskURL;
import com.melrevio.mobile.android.tools.ConnectionDetector;
import com.melrevio.mobile.paisataxi.passenger.bl.MainBL;
import com.melrevio.mobile.passenger.R;
import com.melrevio.mobile.passenger.RequestServiceActivity;
import com.melrevio.mobile.passenger.application.PaisaTaxiApplication;
import com.melrevio.mobile.passenger.util.Utils;
import com.melrevio.mobile.passengercore.restAll.DataList;
import com.melrevio.mobile.passengercore.restAll.GenericResponse;
import com.melrevio.mobile.passengercore.restAll.MainSpResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements both callback interfaces, so geocode results and fleet responses come back to this
 * instance and fill the fields that showFormRequestService later reads.
 */
public class MapBoxRequestServiceFragment extends Fragment implements
        RequestGeoReverseEncodeTaskURL.RequestGeoReverseEncodeResponderURL,
        MainBL.MainBListener {

    public PaisaTaxiApplication globalVariable;

    /**
     * Zoom applied each time setUpMap centers on the device location, which happens on start, on
     * every resume and on each locate-me tap.
     */
    private static final float DEFAULT_ZOOM = 18;

    private Context context;

    private MapView mv;

    /**
     * Layout objects
     */
    private ImageButton mButtonLocateme;
    private ToolTipRelativeLayout mToolTipFrameLayout;
    private ToolTipView mToolTipView;
    private RelativeLayout mButtonFindTaxi;
    private EditText mEditTextAddress;

    /**
     * City and country, taken from entries 1 and 2 of the reverse-geocode result; they stay null
     * until the first result arrives and are then sent as null extras.
     */
    private String pais, ciudad;

    /**
     * Text of the address field read at submit time, so it includes any edits the user made after
     * geocoding.
     */
    private String mAddress;

    private int count;
    /**
     * Created in onActivityCreated only when an activity is attached; it schedules movingMarkers.
     */
    private Handler handler;

    /**
     * Neighborhood from entry 3 of the geocode result; it starts as an empty string, while
     * neighborhoodJson starts null, and both receive the same value.
     */
    private String district = "";
    private String neighborhoodJson;

    private MainBL mainBL;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept for the offline toast in attemptAddress.
        context = container.getContext();
        View rootView = inflater.inflate(
                R.layout.fragment_request_service_mapbox, container, false);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Removes any pending movingMarkers run so the timer does not touch the map after the view
        // is gone.
        handler.removeCallbacks(movingMarkers);
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        globalVariable = ((PaisaTaxiApplication) getActivity()
                .getApplicationContext());
        getChildFragmentManager();
        mv = (MapView) getView().findViewById(R.id.altMapView);

        // Only scrolling matters here: each scroll event starts one reverse-geocode task for the
        // current center. Zoom and rotate leave the address unchanged.
        mv.addListener(new MapListener() {
            @Override
            public void onScroll(ScrollEvent event) {
                obtainLocation(event.getSource().getCenter().getLatitude(),
                        event.getSource().getCenter().getLongitude());

            }

            @Override
            public void onZoom(ZoomEvent event) {

            }

            @Override
            public void onRotate(RotateEvent event) {

            }
        });

        mButtonFindTaxi = (RelativeLayout) getView()
                .findViewById(R.id.bottom);
        mEditTextAddress = (EditText) getView().findViewById(
                R.id.address_user_edit);
        mEditTextAddress.setOnClickListener(mListenerClickEditTextAddress);
        mEditTextAddress.setOnEditorActionListener(mListenerDoneAction);
        mButtonFindTaxi.setOnClickListener(mListenerFindTaxiButton);

        mButtonLocateme = (ImageButton) getView().findViewById(
                R.id.locateme_button);
        mButtonLocateme.setOnClickListener(mListenerButtonLocateme);
        mToolTipFrameLayout = (ToolTipRelativeLayout) getView().findViewById(
                R.id.request_service_tooltipframelayout);
        if (getActivity() != null) {
            // Needs an int argument "item_number" that indexes R.array.menu_array; the matching
            // entry becomes the activity title.
            int i = getArguments().getInt("item_number");
            String title = getResources().getStringArray(R.array.menu_array)[i];
            getActivity().setTitle(title);
            // The tooltip is created before setUpMapIfNeeded starts a geocode, because the geocode
            // callback hides it.
            addToolTipView();

            //otras instancias
            mainBL = new MainBL();
            mainBL.setListener(this);
            //declare handler
            handler = new Handler();

            // mainBL and handler must exist before these calls. The first timed refresh comes 40 s
            // after the immediate one.
            setUpMapIfNeeded();
            consultVehiclesInZone();
            handler.postDelayed(movingMarkers, 40000);

        }
    }

    @Override
    public void onResume() {
        // Runs on every resume as well as the first start, so returning from the request form
        // recenters the map and re-geocodes the device location.
        setUpMapIfNeeded();
        super.onResume();
    }

    /**
     * Always calls setUpMap; there is no check for an earlier setup.
     */
    private void setUpMapIfNeeded() {

        setUpMap();
    }

    private void setUpMap() {

        // With no location the user gets a short toast, and the map center and address field stay
        // as they were.
        LatLng mLoc = Utils.getlocationMapBox(getActivity());
        if (mLoc != null) {
            mv.setCenter(mLoc);
            mv.setZoom(DEFAULT_ZOOM);
            obtainLocation(mLoc.getLatitude(), mLoc.getLongitude());
        } else {
            Toast.makeText(getActivity(),getResources().getString(R.string.lbl_no_location),Toast.LENGTH_SHORT).show();
        }

    }

    /******
     * Listeners
     *****/
    private final View.OnClickListener mListenerFindTaxiButton = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            attemptAddress();
        }

    };
    /**
     * Tapping the field removes the tooltip once; the reference is then nulled, so later taps skip
     * this block.
     */
    private final View.OnClickListener mListenerClickEditTextAddress = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (mToolTipView != null) {
                mToolTipView.remove();
                mToolTipView = null;
            }

        }

    };
    private final TextView.OnEditorActionListener mListenerDoneAction = new TextView.OnEditorActionListener() {
        public boolean onEditorAction(TextView exampleView, int actionId,
                                      KeyEvent event) {
            // The Enter key submits once, on its press.
            if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                    && event.getAction() == KeyEvent.ACTION_DOWN)
                    || (actionId == EditorInfo.IME_ACTION_DONE)) {
                attemptAddress();
            }
            // Returning false leaves the event unconsumed, so the system still applies its default
            // handling of the action.
            return false;
        }
    };

    /**
     * Validates, then submits. An empty field gets an inline error and focus and nothing is sent.
     * A filled field is checked for connectivity: offline shows a long toast, and only online
     * opens the request form.
     */
    private void attemptAddress() {

        // Reset errors.
        mEditTextAddress.setError(null);

        // Store the address entered by the user.
        mAddress = mEditTextAddress.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check that an address was entered.
        if (TextUtils.isEmpty(mAddress)) {
            mEditTextAddress.setError(getString(R.string.empty_error_field));
            focusView = mEditTextAddress;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt mAddress and focus the first
            // form field with an error.
            focusView.requestFocus();

        } else {
            ConnectionDetector mConnectionDetector = new ConnectionDetector(
                    getView().getContext());
            boolean isOnline = mConnectionDetector.isConnectingToInternet();

            if (!isOnline) {
                Toast.makeText(
                        context,
                        getString(R.string.warning_net_connection),
                        Toast.LENGTH_LONG).show();

            } else {
                showFormRequestService();
            }

        }
    }

    /**
     * Recenters on the device and refreshes the fleet right away instead of waiting for the
     * 40-second timer.
     */
    private View.OnClickListener mListenerButtonLocateme = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            setUpMapIfNeeded();
            consultVehiclesInZone();
        }

    };

    private void obtainLocation(double latitude, double longitude) {
        // Coordinates go as strings, latitude first and then longitude; the result arrives
        // asynchronously in requestGeoReverseEncoderSend.
        ArrayList<String> coordinates = new ArrayList<>();
        coordinates.add(String.valueOf(latitude));
        coordinates.add(String.valueOf(longitude));
        new RequestGeoReverseEncodeTaskURL(coordinates, this).execute((Void) null);
    }

    // ObtainLocation to RequestGeoReverseEncodedSending interface
    @Override
    public void requestGeoReverseEncodeSending() {
    }

    /**
     * Reads list positions 0 address, 1 city, 2 country and 3 neighborhood, so a non-empty list
     * needs four entries. An empty or null list changes nothing. Any exception thrown inside is
     * caught and printed, and fields assigned before it keep their new values.
     */
    @Override
    public void requestGeoReverseEncoderSend(List<String> address) {
        try {
            if (address != null) {
                if (address.size() != 0) {
                    String firstAddress = address.get(0);
                    ciudad = address.get(1);
                    pais = address.get(2);
                    String strNeigborhood = address.get(3);
                    mEditTextAddress.setText(firstAddress);
                    // Moves the cursor to the end of the text so typing appends to the geocoded
                    // address.
                    mEditTextAddress.setSelection(mEditTextAddress.getText()
                            .toString().length());
                    mEditTextAddress.requestFocus();
                    // The same neighborhood value ends up in neighborhoodJson, sent as
                    // zip_service, and in district, sent as district_service.
                    neighborhoodJson = strNeigborhood;

                    mEditTextAddress.setText(firstAddress);
                    mEditTextAddress.setSelection(mEditTextAddress.getText()
                            .toString().length());
                    mEditTextAddress.requestFocus();
                    district = strNeigborhood;
                    // Once an address has been filled in, the tooltip is hidden.
                    mToolTipView.setVisibility(View.GONE);

                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void requestGeoReverseEncoderCancelled() {
    }

    /**
     * Packs the submitted address and the last geocoded neighborhood, city and country into extras
     * for the request form.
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

    private void addToolTipView() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.layout_tooltip, null);

        ToolTip toolTip = new ToolTip()
                .withContentView(layout)
                .withShadow();

        // Anchors the tooltip to the address field and keeps the returned view so a tap can remove
        // it and the geocode callback can hide it.
        mToolTipView = mToolTipFrameLayout.showToolTipForView(toolTip,
                getView().findViewById(R.id.address_user_edit));

    }

    /**
     * param[i] names value[i]; METHOD selects the fleet-location query. The answer arrives
     * asynchronously in onResponseVehicles.
     */
    private void consultVehiclesInZone() {
        String[] param = new String[4];
        String[] value = new String[4];
        param[0] = "USR";
        param[1] = "PASS";
        param[2] = "CLIENTEID";
        param[3] = "METHOD";
        value[0] = "YOUR_USER";
        value[1] = "YOUR_PASSWORD";
        value[2] = "YOUR_CLIENT_ID";
        value[3] = "GETLOCATIONFLEET";
        mainBL.sendVehiclesInZone(param, value);
    }

    // Periodically refreshes the fleet markers and recenters on the user's location
    private Runnable movingMarkers = new Runnable() {
        // Every 40000 ms this refreshes fleet markers, re-geocodes the device location and
        // recenters the map; without a location, only the fleet. The re-post is inside the try,
        // so any exception here ends the cycle until onActivityCreated posts it again.
        public void run() {
            try {
                consultVehiclesInZone();
                LatLng mLoc = Utils.getlocationMapBox(getActivity());
                if (mLoc != null) {
                    obtainLocation(mLoc.getLatitude(), mLoc.getLongitude());
                    mv.setCenter(mLoc);
                }

                handler.postDelayed(this, 40000);

            } catch (Exception e) {
            }
        }
    };

    // Request service main listener
    @Override
    public void onRestResponse(MainSpResponse result) {
    }

    /**
     * Left empty; this screen only acts on the fleet response from MainBL.
     */
    @Override
    public void requestServiceSendBool(Boolean status,MainSpResponse result) {
    }

    @Override
    public void error(String message) {

    }

    /**
     * Redraws only when the error code is "0". Rows come from the first DataList entry: column 1
     * is latitude and column 2 is longitude, both as decimal strings, and column 0 is not read.
     * For example, a row [id, "4.6", "-74.1"] gives a marker at 4.6, -74.1.
     */
    @Override
    public void onResponseVehicles(final GenericResponse result) {


            if (mainBL != null) {
                if (result.getErr() != null) {
                    if (result.getErr().getCode() != null) {
                        if (result.getErr().getCode().equals("0")) {

                            // Clears the map before adding markers, so each refresh replaces the
                            // earlier vehicle positions instead of piling up more markers.
                            mv.clear();

                            for (int i = 0; i < result.getDataList().get(0).getData().size(); i++) {
                                double lat = Double.parseDouble(result.getDataList().get(0).getData().get(i).get(1));
                                double longi = Double.parseDouble(result.getDataList().get(0).getData().get(i).get(2));
                                LatLng markerOthers = new LatLng(lat, longi);
                                // Every vehicle gets the app name as title, an empty description
                                // and the same car icon.
                                Marker vehicleMarker = new Marker(mv, getString(R.string.app_name), "", markerOthers);
                                vehicleMarker.setIcon(new Icon(getActivity().getResources().getDrawable(R.drawable.ic_car_top_others)));
                                mv.addMarker(vehicleMarker);
                            }

                        }
                    }
                }
            }

    }

}
