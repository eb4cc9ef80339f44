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
	private String code;
	private String brand;
	private String category;
	private String color;
	private ArrayList<String> tags;
	private String currency;
	private String price;
	private String oldPrice;
	private String description;
	private String image;
	private long updated;
	private String url;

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

	public String getCurrency() {
		return currency;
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

	public String getColor() {
		return color;
	}

	public String getOldPrice() {
		return oldPrice;
	}

	public String getPrice() {
		return price;
	}

	public String getPriceFraction() {
		// Returns the text after the first dot, so "12.50" gives "50". With no dot it is "00".
		return price.indexOf(".") < 0 ? "00" : new String(price.substring(price.indexOf(".") + 1,
				price.length()));
	}

	public String getPriceWhole() {
		// The text before the first dot, so "12.50" gives "12". With no dot the whole price is
		// returned.
		return price.indexOf(".") < 0 ? price : new String(price.substring(0, price.indexOf(".")));
	}

	public String getCode() {
		return code;
	}

	public String getBrand() {
		return brand;
	}

	public String getCategory() {
		return category;
	}

	public void setImage(String value) {
		image = value;
	}

	public void setCurrency(String value) {
		currency = value;
	}

	public void setUpdated(long value) {
		updated = value;
	}

	public void setColor(String value) {
		color = value;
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

	public void setCode(String code) {
		this.code = code;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// The write order must match the Parcel constructor field by field, with code last. Parcel
		// reads by position, so a change on one side shifts every later field.
		parcel.writeLong(updated);
		parcel.writeString(brand);
		parcel.writeString(category);
		parcel.writeString(color);
		parcel.writeStringList(tags);
		parcel.writeString(currency);
		parcel.writeString(price);
		parcel.writeString(image);
		parcel.writeString(url);
		parcel.writeString(oldPrice);
		parcel.writeString(description);
		parcel.writeString(getCode());
	}

	public void setTags(ArrayList<String> tags) {

		this.tags = tags;
	}

	// The server's fields under this model's names: id is updated, title is category, tm_id is
	// code, tm_title is brand, tm_img is color, img_actions is image, hires_preview is currency,
	// poster_path is url and the category ids are tags.
	public void setId(long id) {
		setUpdated(id);
	}

	public String getTitle() {
		return category;
	}

	public void setTitle(String title) {
		category = title;
	}

	public String getTmId() {
		return code;
	}

	public void setTmId(String tmId) {
		code = tmId;
	}

	public String getTmTitle() {
		return brand;
	}

	public String getTradeMark() {
		return brand;
	}

	public void setTmTitle(String tmTitle) {
		brand = tmTitle;
	}

	public String getTmImage() {
		return color;
	}

	public void setTmImg(String tmImg) {
		color = tmImg;
	}

	public void setImgActions(String imgActions) {
		image = imgActions;
	}

	public String getImageUrl() {
		return currency;
	}

	public void setHiresPreview(String hiresPreview) {
		currency = hiresPreview;
	}

	public void setPosterUrl(String posterUrl) {
		url = posterUrl;
	}

	public String getDescription() {
		return description;
	}

	public void setCategories(ArrayList<String> categories) {
		tags = categories;
	}

	public String getPriceGrn() {
		return getPriceWhole();
	}

	public String getPriceCop() {
		return getPriceFraction();
	}

	public Product(Parcel parcel) {

		updated = parcel.readLong();
		brand = parcel.readString();
		category = parcel.readString();
		color = parcel.readString();
		tags = parcel.createStringArrayList();
		currency = parcel.readString();
		price = parcel.readString();
		image = parcel.readString();
		url = parcel.readString();
		oldPrice = parcel.readString();
		description = parcel.readString();
		setCode(parcel.readString());
	}
}
