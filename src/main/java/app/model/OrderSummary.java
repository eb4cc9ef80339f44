/*
 * Holds a summary of a title, cooking time, country and flag URL, image URL, difficulty, text
 * lists of steps and energy values, and a list of CartItem products, and carries it between
 * Android components as a Parcelable. The string lists are written with writeStringList and
 * recreated on read. Products is written as a typed list and read back into the existing list
 * through CartItem's creator.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class OrderSummary implements Parcelable {

	public static final Parcelable.Creator<OrderSummary> CREATOR = new Parcelable.Creator<OrderSummary>() {

		@Override
		public OrderSummary createFromParcel(Parcel in) {
			return new OrderSummary(in);
		}

		@Override
		public OrderSummary[] newArray(int size) {
			return new OrderSummary[size];
		}
	};
	private String title;
	private String timeCooking;
	/**
	 * Lists start empty rather than null, so a new object's getters return a usable list. setSteps
	 * and setEnergyValues may replace them with any list, including null.
	 */
	private ArrayList<String> steps = new ArrayList<String>();
	private String country;
	private String imageUrl;
	private String difficulty;
	private ArrayList<CartItem> products = new ArrayList<CartItem>();
	private String flagUrl;
	private ArrayList<String> energyValues = new ArrayList<String>();

	public OrderSummary() {
		// Reassigns the already initialized products list; the Parcel constructor relies on the
		// field initializer instead.
		products = new ArrayList<CartItem>();
	}

	public ArrayList<String> getSteps() {
		return steps;
	}

	public String getFlagUrl() {
		return flagUrl;
	}

	public String getCountry() {
		return country;
	}

	public String getDifficulty() {
		return difficulty;
	}

	public ArrayList<String> getEnergyValues() {
		return energyValues;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public ArrayList<CartItem> getProducts() {
		return products;
	}

	public String getTimeCooking() {
		return timeCooking;
	}

	public String getTitle() {
		return title;
	}

	public void setSteps(ArrayList<String> steps) {
		this.steps = steps;
	}

	public void setFlagUrl(String flagUrl) {
		this.flagUrl = flagUrl;
	}

	public void setCountry(String value) {
		country = value;
	}

	public void setDifficulty(String difficulty) {
		this.difficulty = difficulty;
	}

	public void setEnergyValues(ArrayList<String> energyValues) {
		this.energyValues = energyValues;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setTimeCooking(String timeCooking) {
		this.timeCooking = timeCooking;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// The write order must match the Parcel constructor step by step: title, steps,
		// timeCooking, imageUrl, difficulty, products, country, flagUrl, energyValues.
		parcel.writeString(title);
		parcel.writeStringList(steps);
		parcel.writeString(timeCooking);
		parcel.writeString(imageUrl);
		parcel.writeString(difficulty);
		parcel.writeTypedList(products);
		parcel.writeString(country);
		parcel.writeString(flagUrl);
		parcel.writeStringList(energyValues);
	}

	public OrderSummary(Parcel parcel) {

		title = parcel.readString();
		steps = parcel.createStringArrayList();
		timeCooking = parcel.readString();
		imageUrl = parcel.readString();
		difficulty = parcel.readString();
		// readTypedList fills the existing list rather than creating one, so products must already be
		// non-null here. The field initializer guarantees that.
		parcel.readTypedList(products, CartItem.CREATOR);
		country = parcel.readString();
		flagUrl = parcel.readString();
		energyValues = parcel.createStringArrayList();
	}
}
