/*
 * Builds the dispatch server's endpoint addresses by appending a fixed suffix to the base address
 * kept in the url_dispatch_server string resource. It also builds the name/value lists those
 * endpoints are posted with. Every list starts with the same four entries from createParameters,
 * and each request appends its own entries after them. postForSuccess is the shared post for the
 * tasks that only need a yes/no answer.
 */
package com.melrevio.mobile.passengercore.util;

import com.melrevio.mobile.android.http.RequestServer;
import com.melrevio.mobile.passenger.R;
import com.melrevio.mobile.passenger.application.PaisaTaxiApplication;
import com.melrevio.mobile.passengercore.log.MelrevioLogger;
import com.melrevio.mobile.passengercore.restAll.MainSpResponse;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Addresses of the dispatch server (from its setting) and the parameters of its requests.
 */
public class Util {
	/**
	 * The base is read through the application instance on each call, so the application must
	 * already exist. The suffixes are joined by plain concatenation, so the resource has to carry
	 * its own trailing separator.
	 */
	private static String getURLServer() {
		return PaisaTaxiApplication.getInstance().getString(R.string.url_dispatch_server);
	}

	/** The REST entry that takes the METHOD form posts. */
	public static String getURLRest() {
		return getURLServer() + "rest";
	}

	public static String getURLCancelService() {
		return getURLServer() + "cancel";
	}

	public static String getURLConfirmService() {
		return getURLServer() + "confirm";
	}

	public static String getURLTaxiPosition() {
		return getURLServer() + "position";
	}

	public static String getURLPanicShipping() {
		return getURLServer() + "panic";
	}

	private static List<NameValuePair> createParameters(String user, String password, String clientId,
			String serviceId) {
		// A new ArrayList is made on every call, which is what lets the builders below append to
		// it. The order is USR, PASS, CLIENTEID, SERVICEID.
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("USR", user));
		parameters.add(new BasicNameValuePair("PASS", password));
		parameters.add(new BasicNameValuePair("CLIENTEID", clientId));
		parameters.add(new BasicNameValuePair("SERVICEID", serviceId));
		return parameters;
	}

	public static List<NameValuePair> createParametersCancelService(int idService, String mobile, String user,
			String password, String clientId) {
		// The numeric id is sent as its decimal text; for example, 57 becomes "57".
		List<NameValuePair> parameters = createParameters(user, password, clientId, String.valueOf(idService));
		parameters.add(new BasicNameValuePair("MOBILE", mobile));
		return parameters;
	}

	public static List<NameValuePair> createParametersConfirmService(int idService, String mobile, String status,
			String user, String password, String clientId) {
		// Reuses the cancel list, so a confirm posts USR, PASS, CLIENTEID, SERVICEID, MOBILE and
		// then STATUS.
		List<NameValuePair> parameters = createParametersCancelService(idService, mobile, user, password, clientId);
		parameters.add(new BasicNameValuePair("STATUS", status));
		return parameters;
	}

	public static List<NameValuePair> createParametersTaxiPosition(String user, String password, String clientId,
			String idPosition) {
		// The position id travels under the SERVICEID key.
		return createParameters(user, password, clientId, idPosition);
	}

	public static List<NameValuePair> createParametersPanicShipping(String user, String password, String mails,
			String location, String plate, String name, String serviceId, String clientId) {
		// The panic list is the base four followed by MAILS, LOCATION, PLATE and NAME.
		List<NameValuePair> parameters = createParameters(user, password, clientId, serviceId);
		parameters.add(new BasicNameValuePair("MAILS", mails));
		parameters.add(new BasicNameValuePair("LOCATION", location));
		parameters.add(new BasicNameValuePair("PLATE", plate));
		parameters.add(new BasicNameValuePair("NAME", name));
		return parameters;
	}

	/** Posts the parameters; true when the server answers code "0". */
	public static Boolean postForSuccess(String url, List<NameValuePair> parameters) {
		try {
			String answer = RequestServer.makeHttpRequest(url, RequestServer.METHOD_POST, parameters);
			// The null check keeps a null reply away from fromJson. Any exception while posting or
			// reading the code goes to the catch below and gives false.
			return answer != null && "0".equals(MainSpResponse.fromJson(answer).get_Response().getCode());
		} catch (Exception e) {
			MelrevioLogger.e("Error en la peticion a " + url, e);
			return false;
		}
	}
}
