package com.melrevio.mobile.passenger.application;

import android.app.Application;

import com.melrevio.mobile.passengercore.model.CarsType;

import java.util.ArrayList;

/**
 * Application of the passenger app. It keeps the vehicle types sent by the server, and lets code
 * without a Context read the settings (the servers' addresses) through getInstance().
 */
public class PaisaTaxiApplication extends Application {
	private static PaisaTaxiApplication instance;
	private ArrayList<CarsType> typeCar = new ArrayList<CarsType>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static PaisaTaxiApplication getInstance() {
		return instance;
	}

	public void setTypeCar(ArrayList<CarsType> typeCar) {
		this.typeCar = typeCar;
	}
}
