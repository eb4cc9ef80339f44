/*
 * Holds one log entry's id, title and image URL and passes it between Android components as a
 * Parcelable.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LogEntry implements Parcelable {

	/**
	 * Parcel rebuilds instances through this creator, which delegates to the Parcel constructor;
	 * newArray only allocates an array of nulls.
	 */
	public static final Parcelable.Creator<LogEntry> CREATOR = new Parcelable.Creator<LogEntry>() {

		@Override
		public LogEntry createFromParcel(Parcel in) {
			return new LogEntry(in);
		}

		@Override
		public LogEntry[] newArray(int size) {
			return new LogEntry[size];
		}
	};
	private long id;
	private String title;
	private String imageUrl;

	/**
	 * Fields stay at 0 and null until the setters are called.
	 */
	public LogEntry() {
	}

	public long getId() {
		return id;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setId(long value) {
		id = value;
	}

	public void setImageUrl(String value) {
		imageUrl = value;
	}

	public void setTitle(String value) {
		title = value;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// The order must match the Parcel constructor exactly: id, title, imageUrl. Parcel
		// reads by position, so reordering one side misreads every later field.
		parcel.writeLong(id);
		parcel.writeString(title);
		parcel.writeString(imageUrl);
	}

	public LogEntry(Parcel parcel) {

		id = parcel.readLong();
		title = parcel.readString();
		imageUrl = parcel.readString();
	}
}
