package app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LogEntry implements Parcelable {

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
	private long timestamp;
	private String label;
	private String payload;

	public LogEntry() {
	}

	public long getTimestamp() {
		return timestamp;
	}

	public String getPayload() {
		return payload;
	}

	public String getLabel() {
		return label;
	}

	public void setTimestamp(long value) {
		timestamp = value;
	}

	public void setPayload(String value) {
		payload = value;
	}

	public void setLabel(String value) {
		label = value;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// The order must match the Parcel constructor exactly: timestamp, label, payload. Parcel
		// reads by position, so reordering one side misreads every later field.
		parcel.writeLong(timestamp);
		parcel.writeString(label);
		parcel.writeString(payload);
	}

	public LogEntry(Parcel parcel) {

		timestamp = parcel.readLong();
		label = parcel.readString();
		payload = parcel.readString();
	}
}
