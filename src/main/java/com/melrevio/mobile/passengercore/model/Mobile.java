/*
 * Holds a taxi of a service and can travel between components as a Parcelable, so writeToParcel
 * and CREATOR must keep the same field order. Only status can change after construction, and
 * FacadeMobile.updateMobile stores that change.
 */
package com.melrevio.mobile.passengercore.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Taxi assigned to a service: its plate, the estimated time, its status (1 finalized, 2 cancelled),
 * the mobile and the id under which the server keeps its position.
 */
public class Mobile implements Parcelable {
	private int id;
	private String plate;
	private String time;
	private int status;
	private String mobile;
	private String id_position;

	public Mobile(int id, String plate, String time, int status, String mobile, String id_position) {
		this.id = id;
		this.plate = plate;
		this.time = time;
		this.status = status;
		this.mobile = mobile;
		this.id_position = id_position;
	}

	public int getId() {
		return id;
	}

	public String getPlate() {
		return plate;
	}

	public String getTime() {
		return time;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getMobile() {
		return mobile;
	}

	public String getId_position() {
		return id_position;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are set.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The write order is id, plate, time, status, mobile, id_position. Any reordered or added
		// field must change createFromParcel the same way.
		out.writeInt(id);
		out.writeString(plate);
		out.writeString(time);
		out.writeInt(status);
		out.writeString(mobile);
		out.writeString(id_position);
	}

	public static final Parcelable.Creator<Mobile> CREATOR = new Parcelable.Creator<Mobile>() {
		@Override
		public Mobile createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so the reads follow the written order into
			// the constructor.
			return new Mobile(in.readInt(), in.readString(), in.readString(), in.readInt(),
					in.readString(), in.readString());
		}

		@Override
		public Mobile[] newArray(int size) {
			return new Mobile[size];
		}
	};
}
