/*
 * Parses a dispatch server answer into an optional error code and a list of tables. fromJson walks
 * dataList, then each table's data array of rows, copying every cell as a string.
 */
package com.melrevio.mobile.passengercore.restAll;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of the dispatch server with tables: {"err":{"code":"0"},"dataList":[{"data":[[..],..]}]}.
 */
public class GenericResponse {
	public static class Err {
		private final String code;

		Err(String code) {
			this.code = code;
		}

		public String getCode() {
			return code;
		}
	}

	private final Err err;
	private final List<DataList> dataList = new ArrayList<DataList>();

	private GenericResponse(Err err) {
		this.err = err;
	}

	public static GenericResponse fromJson(String json) throws JSONException {
		JSONObject object = new JSONObject(json);
		JSONObject err = object.optJSONObject("err");
		// A missing err object leaves getErr null, and an err without code gives a null code.
		GenericResponse result = new GenericResponse(err == null ? null : new Err(err.optString("code", null)));
		JSONArray lists = object.optJSONArray("dataList");
		// A missing dataList gives an empty list rather than an error.
		for (int i = 0; lists != null && i < lists.length(); i++) {
			// Unlike the optional top-level fields, each table must hold a data array of arrays,
			// or JSONException is thrown.
			JSONArray rows = lists.getJSONObject(i).getJSONArray("data");
			List<List<String>> data = new ArrayList<List<String>>();
			for (int r = 0; r < rows.length(); r++) {
				JSONArray row = rows.getJSONArray(r);
				List<String> values = new ArrayList<String>();
				for (int c = 0; c < row.length(); c++) {
					// getString turns numbers into text, so a cell 5 becomes "5".
					values.add(row.getString(c));
				}
				data.add(values);
			}
			result.dataList.add(new DataList(data));
		}
		return result;
	}

	public Err getErr() {
		return err;
	}

	public List<DataList> getDataList() {
		return dataList;
	}
}
