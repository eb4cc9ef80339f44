package app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Bookmark implements Parcelable {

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
	private String title;
	private String code;
	private long updated;
	private int rank;
	private double height;
	private double width;
	private String imageUrl;

	public Bookmark() {
	}

	public String getTitle() {
		return title;
	}

	public String getCode() {
		return code;
	}

	public long getUpdated() {
		return updated;
	}

	public int getRank() {
		return rank;
	}

	public double getHeight() {
		return height;
	}

	public double getWidth() {
		return width;
	}

	public String getNumberLabel() {
		// For a title like "№12, main" this gives "№12". Returns the title itself when it is null
		// or empty, and "" when it does not start with № followed later by a comma.
		if (title == null || title.isEmpty())
			return title;

		String result = "";
		String sign = "\u2116";
		String text = title.trim();
		if (!text.isEmpty() && text.charAt(0) == sign.charAt(0)) {
			int pos = text.indexOf(',');
			if (pos >= 1) {
				result = text.substring(0, pos);
			}
		}
		return result;
	}

	public String getNumber() {
		// Same as getNumberLabel but without the leading sign, so "№12, main" gives "12". Never
		// returns null.
		if (title == null || title.isEmpty())
			return "";

		String result = "";
		String sign = "\u2116";
		String text = title.trim();
		if (!text.isEmpty() && text.charAt(0) == sign.charAt(0)) {
			int pos = text.indexOf(',');
			if (pos >= 1) {
				result = text.substring(1, pos);
			}
		}
		return result;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setCode(String value) {
		code = value;
	}

	public void setUpdated(long value) {
		updated = value;
	}

	public void setRank(int value) {
		rank = value;
	}

	public void setHeight(double value) {
		height = value;
	}

	public void setWidth(double value) {
		width = value;
	}

	public void setImageUrl(String value) {
		imageUrl = value;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// The order must match the Parcel constructor: updated, code, title, width, height,
		// imageUrl, rank.
		parcel.writeLong(updated);
		parcel.writeString(code);
		parcel.writeString(title);
		parcel.writeDouble(width);
		parcel.writeDouble(height);
		parcel.writeString(imageUrl);
		parcel.writeInt(rank);
	}

	public Bookmark(Parcel parcel) {

		updated = parcel.readLong();
		code = parcel.readString();
		title = parcel.readString();
		width = parcel.readDouble();
		height = parcel.readDouble();
		imageUrl = parcel.readString();
		rank = parcel.readInt();
	}
}
