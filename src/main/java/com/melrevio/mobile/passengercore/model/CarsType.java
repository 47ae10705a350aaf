package com.melrevio.mobile.passengercore.model;

/**
 * Vehicle type offered by the server.
 */
public class CarsType {
	private String nameCar;
	private String valueCar;

	public void setNameCar(String nameCar) {
		this.nameCar = nameCar;
	}

	public void setValueCar(String valueCar) {
		this.valueCar = valueCar;
	}
}
