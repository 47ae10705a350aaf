package com.melrevio.mobile.passengercore.model;

/**
 * Driver of the taxi of a service; keyLoc is the key of the link that follows the taxi.
 */
public class Driver {
	private final String name;
	private final String id;
	private final String lic;
	private final String phone;
	private final String keyLoc;

	public Driver(String name, String id, String lic, String phone, String keyLoc) {
		this.name = name;
		this.id = id;
		this.lic = lic;
		this.phone = phone;
		this.keyLoc = keyLoc;
	}

	public String getName() {
		return name;
	}

	public String getId() {
		return id;
	}

	public String getLic() {
		return lic;
	}

	public String getPhone() {
		return phone;
	}

	public String getKeyLoc() {
		return keyLoc;
	}
}
