/*
 * Holds one saved location (address, city, coordinates, schedule and an int flag) and moves
 * between Android components as a Parcelable. The address also supplies a number: getNumberLabel
 * and getNumber parse a leading № sign up to the first comma.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Bookmark implements Parcelable {

	/**
	 * Parcel rebuilds Bookmark instances through this creator, which delegates to the Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<Bookmark> CREATOR = new Parcelable.Creator<Bookmark>() {

		@Override
		public Bookmark createFromParcel(Parcel in) {
			return new Bookmark(in);
		}

		@Override
		public Bookmark[] newArray(int size) {
			return new Bookmark[size];
		}
	};
	private String address;
	private String city;
	private long id;
	private int is247;
	private double latitude;
	private double longitude;
	private String schedule;

	public Bookmark() {
	}

	public String getAddress() {
		return address;
	}

	public String getCity() {
		return city;
	}

	public long getId() {
		return id;
	}

	public int getIs247() {
		return is247;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getNumberLabel() {
		// For an address like "№12, main" this gives "№12". Returns the address itself when it is null
		// or empty, and "" when it does not start with № followed later by a comma.
		if (address == null || address.isEmpty())
			return address;

		String result = "";
		// Only the first character of the trimmed address is compared with the sign. Leading
		// spaces are therefore ignored, but a number placed anywhere else gives "".
		String sign = "\u2116";
		String text = address.trim();
		if (!text.isEmpty() && text.charAt(0) == sign.charAt(0)) {
			int pos = text.indexOf(',');
			if (pos >= 1) {
				result = text.substring(0, pos);
			}
		}
		return result;
	}

	/**
	 * Works like getNumberLabel but drops the sign: "№12, main" gives "12", since the substring
	 * starts at 1. A null or empty address gives "" rather than the address.
	 */
	public String getNumber() {
		if (address == null || address.isEmpty())
			return "";

		String result = "";
		String sign = "\u2116";
		String text = address.trim();
		if (!text.isEmpty() && text.charAt(0) == sign.charAt(0)) {
			int pos = text.indexOf(',');
			if (pos >= 1) {
				// The text between the sign and the comma is kept untrimmed, so "№ 12, main" gives
				// " 12".
				result = text.substring(1, pos);
			}
		}
		return result;
	}

	public String getSchedule() {
		return schedule;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setCity(String value) {
		city = value;
	}

	public void setId(long value) {
		id = value;
	}

	public void setIs247(int value) {
		is247 = value;
	}

	public void setLatitude(double value) {
		latitude = value;
	}

	public void setLongitude(double value) {
		longitude = value;
	}

	public void setSchedule(String value) {
		schedule = value;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// The order must match the Parcel constructor: id, city, address, longitude, latitude,
		// schedule, is247.
		parcel.writeLong(id);
		parcel.writeString(city);
		parcel.writeString(address);
		parcel.writeDouble(longitude);
		parcel.writeDouble(latitude);
		parcel.writeString(schedule);
		parcel.writeInt(is247);
	}

	public Bookmark(Parcel parcel) {

		id = parcel.readLong();
		city = parcel.readString();
		address = parcel.readString();
		longitude = parcel.readDouble();
		latitude = parcel.readDouble();
		schedule = parcel.readString();
		is247 = parcel.readInt();
	}
}
