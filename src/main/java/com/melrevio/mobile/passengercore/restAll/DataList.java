package com.melrevio.mobile.passengercore.restAll;

import java.util.List;

/**
 * A table of a GenericResponse: one row of strings a record.
 */
public class DataList {
	private final List<List<String>> data;

	public DataList(List<List<String>> data) {
		this.data = data;
	}

	public List<List<String>> getData() {
		return data;
	}
}
