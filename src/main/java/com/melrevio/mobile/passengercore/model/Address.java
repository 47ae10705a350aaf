/*
 * Holds a favourite address and its service options as strings, in the same ten fields the address
 * table stores, plus the row id.
 */
package com.melrevio.mobile.passengercore.model;

/**
 * Favourite address of the user with its service options, stored by FacadeAddress.
 */
public class Address {
	/**
	 * Null until the address is read back from the table, and updateAddress refuses to update
	 * while it is null.
	 */
	private String id;
	/**
	 * Fields start as empty strings, so an Address made with the no-argument constructor returns
	 * "" from every getter except getId.
	 */
	private String adreess = "";
	private String neighborhood = "";
	private String note = "";
	private String pet = "";
	private String baby_seat = "";
	private String n_pasajeros = "";
	private String tipo_pago = "";
	private String maletas = "";
	private String ciudad = "";
	private String pais = "";

	public Address() {
	}

	/**
	 * Arguments follow the column order of the address table and are stored without checks, so
	 * nulls read from the database stay null.
	 */
	public Address(String adreess, String neighborhood, String note, String pet, String baby_seat,
			String n_pasajeros, String tipo_pago, String maletas, String ciudad, String pais) {
		this.adreess = adreess;
		this.neighborhood = neighborhood;
		this.note = note;
		this.pet = pet;
		this.baby_seat = baby_seat;
		this.n_pasajeros = n_pasajeros;
		this.tipo_pago = tipo_pago;
		this.maletas = maletas;
		this.ciudad = ciudad;
		this.pais = pais;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAdreess() {
		return adreess;
	}

	public String getNeighborhood() {
		return neighborhood;
	}

	public String getNote() {
		return note;
	}

	public String getPet() {
		return pet;
	}

	public String getBaby_seat() {
		return baby_seat;
	}

	public String getN_pasajeros() {
		return n_pasajeros;
	}

	public String getTipo_pago() {
		return tipo_pago;
	}

	public String getMaletas() {
		return maletas;
	}

	public String getCiudad() {
		return ciudad;
	}

	public String getPais() {
		return pais;
	}
}
