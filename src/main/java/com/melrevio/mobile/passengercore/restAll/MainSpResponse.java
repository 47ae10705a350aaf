/*
 * Parses a dispatch server answer into an optional response code and an ordered list of name/value
 * items taken from the GP array.
 */
package com.melrevio.mobile.passengercore.restAll;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of the dispatch server: {"response":{"code":"0"},"GP":[{"name":..,"value":..},..]}.
 */
public class MainSpResponse {
	public static class Response {
		private final String code;

		Response(String code) {
			this.code = code;
		}

		public String getCode() {
			return code;
		}
	}

	private final Response response;
	private final List<MainSp> gp = new ArrayList<MainSp>();

	private MainSpResponse(Response response) {
		this.response = response;
	}

	public static MainSpResponse fromJson(String json) throws JSONException {
		JSONObject object = new JSONObject(json);
		JSONObject response = object.optJSONObject("response");
		// Without a response object, get_Response returns null, so callers must check it before
		// reading the code.
		MainSpResponse result = new MainSpResponse(
				response == null ? null : new Response(response.optString("code", null)));
		// A missing GP array leaves the list empty.
		JSONArray items = object.optJSONArray("GP");
		for (int i = 0; items != null && i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			// Each item needs both name and value, or JSONException aborts the whole parse.
			result.gp.add(new MainSp(item.getString("name"), item.getString("value")));
		}
		return result;
	}

	public Response get_Response() {
		return response;
	}

	public List<MainSp> getGP() {
		return gp;
	}
}
