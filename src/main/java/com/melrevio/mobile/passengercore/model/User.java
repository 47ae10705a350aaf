/*
 * Holds the passenger's name, last name and phone, as FacadeUser reads them from the user table,
 * all fixed at construction.
 */
package com.melrevio.mobile.passengercore.model;

/**
 * The passenger.
 */
public class User {
	private final String name;
	private final String lastName;
	private final String phone;

	public User(String name, String lastName, String phone) {
		this.name = name;
		this.lastName = lastName;
		this.phone = phone;
	}

	public String getName() {
		return name;
	}

	public String getLastName() {
		return lastName;
	}

	public String getPhone() {
		return phone;
	}
}
