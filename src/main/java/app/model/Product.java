package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Product implements Parcelable {

	public static final Parcelable.Creator<Product> CREATOR = new Parcelable.Creator<Product>() {

		@Override
		public Product createFromParcel(Parcel in) {
			return new Product(in);
		}

		@Override
		public Product[] newArray(int size) {
			return new Product[size];
		}
	};
	private String tmId;
	private String tmTitle;
	private String title;
	private String tmImage;
	private ArrayList<String> categories;
	private String hiresPreview;
	private String price;
	private String oldPrice;
	private String description;
	private String image;
	private long id;
	private String posterUrl;

	public Product() {
	}

	public static boolean isNumeric(String str) {
		try {
			Double.parseDouble(str);
			return true;
		} catch (NumberFormatException | NullPointerException nfe) {
			return false;
		}
	}

	public String getImage() {
		return image;
	}

	public String getImageUrl() {
		return hiresPreview;
	}

	/**
	 * Percent change from oldPrice to price, rounded. price "75" and oldPrice "100" give 0.75 - 1
	 * = -0.25, which becomes "-25%". Returns "" if either is not a number, or oldPrice is zero.
	 */
	public String getDiscount() {
		if (!isNumeric(oldPrice) || !isNumeric(price) || Float.valueOf(oldPrice) == 0)
			return "";
		Float newValue = Float.valueOf(price);
		Float oldValue = Float.valueOf(oldPrice);
		float discountValue = newValue / oldValue - 1;
		int roundedValue = Math.round(100.0f * discountValue);
		return String.valueOf(roundedValue) + "%";
	}

	public String getTmImage() {
		return tmImage;
	}

	public String getOldPrice() {
		return oldPrice;
	}

	public String getPrice() {
		return price;
	}

	public String getPriceCop() {
		// Returns the text after the first dot, so "12.50" gives "50". With no dot it is "00".
		return price.indexOf(".") < 0 ? "00" : new String(price.substring(price.indexOf(".") + 1,
				price.length()));
	}

	public String getPriceGrn() {
		// The text before the first dot, so "12.50" gives "12". With no dot the whole price is
		// returned.
		return price.indexOf(".") < 0 ? price : new String(price.substring(0, price.indexOf(".")));
	}

	public String getTmId() {
		return tmId;
	}

	public String getTmTitle() {
		return tmTitle;
	}

	public String getTitle() {
		return title;
	}

	public void setImgActions(String value) {
		image = value;
	}

	public void setHiresPreview(String value) {
		hiresPreview = value;
	}

	public void setId(long value) {
		id = value;
	}

	public void setTmImg(String value) {
		tmImage = value;
	}

	public void setOldPrice(String value) {
		oldPrice = value;
	}

	public void setDescription(String value) {
		description = value;
	}

	public void setPrice(String value) {
		price = value;
	}

	public void setTmId(String tmId) {
		this.tmId = tmId;
	}

	public void setTmTitle(String tmTitle) {
		this.tmTitle = tmTitle;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setPosterUrl(String posterUrl) {
		this.posterUrl = posterUrl;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// The write order must match the Parcel constructor field by field, with tmId last. Parcel
		// reads by position, so a change on one side shifts every later field.
		parcel.writeLong(id);
		parcel.writeString(tmTitle);
		parcel.writeString(title);
		parcel.writeString(tmImage);
		parcel.writeStringList(categories);
		parcel.writeString(hiresPreview);
		parcel.writeString(price);
		parcel.writeString(image);
		parcel.writeString(posterUrl);
		parcel.writeString(oldPrice);
		parcel.writeString(description);
		parcel.writeString(getTmId());
	}

	public void setCategories(ArrayList<String> categories) {

		this.categories = categories;
	}

	public String getDescription() {
		return description;
	}

	public Product(Parcel parcel) {

		id = parcel.readLong();
		tmTitle = parcel.readString();
		title = parcel.readString();
		tmImage = parcel.readString();
		categories = parcel.createStringArrayList();
		hiresPreview = parcel.readString();
		price = parcel.readString();
		image = parcel.readString();
		posterUrl = parcel.readString();
		oldPrice = parcel.readString();
		description = parcel.readString();
		setTmId(parcel.readString());
	}
}
