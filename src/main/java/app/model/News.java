/*
 * Holds one news item and carries it between screens as a Parcelable. CREATOR rebuilds an item
 * through the Parcel constructor, which reads the fields in the same order that writeToParcel
 * writes them. Fields start as null or 0 and are filled through the setters.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class News implements Parcelable {

	public static final Parcelable.Creator<News> CREATOR = new Parcelable.Creator<News>() {

		@Override
		public News createFromParcel(Parcel in) {
			return new News(in);
		}

		@Override
		public News[] newArray(int size) {
			return new News[size];
		}
	};
	private long id;
	private String title;
	private String appImg;
	private String mediumRes;
	private String text;
	private String timeCreation;

	public News() {
	}

	public long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

	/**
	 * The app image, or the medium one when the server sent no app image.
	 */
	public String getImageUrl() {
		// For example, appImg null and mediumRes "m.jpg" gives "m.jpg"; when both are null the
		// result is null.
		return appImg != null ? appImg : mediumRes;
	}

	/**
	 * The creation time as the server sends it, "yyyy-MM-dd HH:mm:ss".
	 */
	public String getDate() {
		return timeCreation;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setAppImg(String appImg) {
		this.appImg = appImg;
	}

	public void setMediumRes(String mediumRes) {
		this.mediumRes = mediumRes;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setTimeCreation(String timeCreation) {
		this.timeCreation = timeCreation;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// The order must match the Parcel constructor.
		parcel.writeLong(id);
		// Strings may be null here; the matching readString calls return them as null.
		parcel.writeString(title);
		parcel.writeString(appImg);
		parcel.writeString(mediumRes);
		parcel.writeString(text);
		parcel.writeString(timeCreation);
	}

	/**
	 * When a field is added, it has to be read at the same position where writeToParcel writes it,
	 * or every later field shifts.
	 */
	public News(Parcel parcel) {
		id = parcel.readLong();
		title = parcel.readString();
		appImg = parcel.readString();
		mediumRes = parcel.readString();
		text = parcel.readString();
		timeCreation = parcel.readString();
	}
}
