package com.melrevio.mobile.passengercore.model;

/**
 * Emergency contact; only checked contacts are alerted.
 */
public class Contact {
	private final String phone;
	private final String email;
	private final boolean checked;

	public Contact(String phone, String email, boolean checked) {
		this.phone = phone;
		this.email = email;
		this.checked = checked;
	}

	public String getPhone() {
		return phone;
	}

	public String getEmail() {
		return email;
	}

	public boolean isChecked() {
		return checked;
	}
}
