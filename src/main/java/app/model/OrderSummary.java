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
	private String code;
	private String date;
	private ArrayList<String> tags = new ArrayList<String>();
	private String summary;
	private String author;
	private String status;
	private ArrayList<CartItem> items = new ArrayList<CartItem>();
	private String title;
	private ArrayList<String> notes = new ArrayList<String>();

	public OrderSummary() {
		items = new ArrayList<CartItem>();
	}

	/**
	 * The getters return the stored lists themselves, so changes made by callers affect this
	 * object.
	 */
	public ArrayList<String> getTags() {
		return tags;
	}

	public String getTitle() {
		return title;
	}

	public String getSummary() {
		return summary;
	}

	public String getStatus() {
		return status;
	}

	public ArrayList<String> getNotes() {
		return notes;
	}

	public String getAuthor() {
		return author;
	}

	public ArrayList<CartItem> getItems() {
		return items;
	}

	public String getDate() {
		return date;
	}

	public String getCode() {
		return code;
	}

	public void setTags(ArrayList<String> tags) {
		this.tags = tags;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSummary(String value) {
		summary = value;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setNotes(ArrayList<String> notes) {
		this.notes = notes;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setCode(String code) {
		this.code = code;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// The order must match the Parcel constructor. Each list is read back at the same position
		// it was written.
		parcel.writeString(code);
		parcel.writeStringList(tags);
		parcel.writeString(date);
		parcel.writeString(author);
		parcel.writeString(status);
		parcel.writeTypedList(items);
		parcel.writeString(summary);
		parcel.writeString(title);
		parcel.writeStringList(notes);
	}

	public OrderSummary(Parcel parcel) {

		code = parcel.readString();
		tags = parcel.createStringArrayList();
		date = parcel.readString();
		author = parcel.readString();
		status = parcel.readString();
		// readTypedList fills the existing list rather than creating one, so items must already be
		// non-null here. The field initializer guarantees that.
		parcel.readTypedList(items, CartItem.CREATOR);
		summary = parcel.readString();
		title = parcel.readString();
		notes = parcel.createStringArrayList();
	}
}
