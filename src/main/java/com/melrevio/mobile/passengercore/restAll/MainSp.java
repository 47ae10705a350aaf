package com.melrevio.mobile.passengercore.restAll;

/**
 * One name/value item of a dispatch server answer.
 */
public class MainSp {
	private final String name;
	private final String value;

	public MainSp(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
