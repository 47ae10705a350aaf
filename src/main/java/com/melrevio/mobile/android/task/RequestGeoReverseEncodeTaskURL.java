/*
 * Looks up an address for a coordinate pair on a background thread and hands the address parts to
 * a responder. The caller supplies a list whose first two elements become the first two values of
 * the prox query parameter. doInBackground builds a GET URL from the geocoder base string
 * resource, then reads the first result of the first view in the JSON reply. The responder is
 * called once before the request, and once more either with the result list (or null) or on
 * cancellation.
 */
package com.melrevio.mobile.android.task;

import android.os.AsyncTask;

import com.melrevio.mobile.android.http.RequestServer;
import com.melrevio.mobile.passenger.R;
import com.melrevio.mobile.passenger.application.PaisaTaxiApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RequestGeoReverseEncodeTaskURL extends AsyncTask<Void, String, List<String>> {
	/**
	 * AsyncTask runs all three callbacks on the main thread, so implementations may touch views
	 * directly.
	 */
	public static interface RequestGeoReverseEncodeResponderURL {
        public void requestGeoReverseEncodeSending();
        public void requestGeoReverseEncoderSend(List<String> address);
        public void requestGeoReverseEncoderCancelled();
    }

    /**
     * Only elements 0 and 1 are read, so the list needs at least two entries.
     */
    private ArrayList<String> parameters;
    private RequestGeoReverseEncodeResponderURL responder;

    public RequestGeoReverseEncodeTaskURL(ArrayList<String> params, RequestGeoReverseEncodeResponderURL responder) {
        this.parameters = params;
        this.responder  = responder;
    }

	@Override
	protected List<String> doInBackground(Void... params) {
        String address = null;
        String neighborhood = null; 
        String city = null;
        String country = null; 
        String response = null;
        
        try {
        	// An I/O failure is only printed, which leaves response null and makes the task
        	// deliver null.
        	response = RequestServer.makeHttpRequestURL(PaisaTaxiApplication.getInstance().getString(R.string.url_geocoder) + "?app_code=YOUR_HERE_APP_CODE&app_id=YOUR_HERE_APP_ID&gen=3&int=true&jsonAttributes=1&languages=es-es&maxresults=1&mode=retrieveAddresses&prox="+parameters.get(0)+","+parameters.get(1)+",200", "GET");
		} catch (IOException e) {
			e.printStackTrace();
		}
        
        if (response != null) {
        	 try {
                 JSONObject jsonResponse = new JSONObject(response);
                 // Any missing key or empty array along this path throws, and the catch below
                 // turns that into a null result.
                 JSONObject jsonAddress = jsonResponse.getJSONObject("response").getJSONArray("view").getJSONObject(0).getJSONArray("result").getJSONObject(0).getJSONObject("location").getJSONObject("address");

                 String street = jsonAddress.getString("street");
                 address = street + "-";
                 country = jsonAddress.getJSONArray("additionalData").getJSONObject(0).getString("value");
                 // Keeps only the text before the first comma of the second additionalData value,
                 // so "A, B" gives "A".
                 city = jsonAddress.getJSONArray("additionalData").getJSONObject(1).getString("value").split(",")[0];
                 neighborhood = jsonAddress.getString("district"); 
                 
                 // Callers read the list by position: address with a trailing hyphen, then city,
                 // country and district.
                 List<String> addressData = new ArrayList<String>();
                 addressData.add(address);
                 addressData.add(city);
                 addressData.add(country);
                 addressData.add(neighborhood);

                 return addressData;
             } catch (Exception ex) {
                 ex.printStackTrace();
             }
        }
        
        return null;

	}
	
	@Override
    protected void onPreExecute() {
        super.onPreExecute();
        responder.requestGeoReverseEncodeSending();
    }
	
	@Override
    protected void onCancelled() {
        super.onCancelled();
        // After a cancel, AsyncTask skips onPostExecute, so this is the only completion call the
        // responder gets.
        responder.requestGeoReverseEncoderCancelled();
    }
	
	@Override
    protected void onPostExecute(List<String> address) {
        super.onPostExecute(address);
        // address is null whenever the request or the parsing failed.
        responder.requestGeoReverseEncoderSend(address);
    }
}
