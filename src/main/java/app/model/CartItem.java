package app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CartItem implements Parcelable {

	public static final Parcelable.Creator<CartItem> CREATOR = new Parcelable.Creator<CartItem>() {

		@Override
		public CartItem createFromParcel(Parcel in) {
			return new CartItem(in);
		}

		@Override
		public CartItem[] newArray(int size) {
			return new CartItem[size];
		}
	};
	private long createdAt;
	private String name;
	private String thumbnail;
	private String size;
	private String color;
	private int count;
	private String note;
	private Product product;

	public CartItem() {
		// Starts with an empty Product, so getProduct is not null before one is set.
		product = new Product();
	}

	public String getName() {
		return name;
	}

	public long getCreatedAt() {
		return createdAt;
	}

	public String getNote() {
		return note;
	}

	public Product getProduct() {
		return product;
	}

	public String getColor() {
		return color;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public String getSize() {
		return size;
	}

	public int getCount() {
		return count;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCreatedAt(long value) {
		createdAt = value;
	}

	public void setNote(String value) {
		note = value;
	}

	public void setProduct(Product value) {
		product = value;
	}

	public void setColor(String value) {
		color = value;
	}

	public void setThumbnail(String value) {
		thumbnail = value;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public void setCount(int count) {
		this.count = count;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// The order must match the Parcel constructor: createdAt, name, thumbnail, size, color,
		// product, note, count.
		parcel.writeLong(createdAt);
		parcel.writeString(name);
		parcel.writeString(thumbnail);
		parcel.writeString(size);
		parcel.writeString(color);
		parcel.writeParcelable(product, flags);
		parcel.writeString(note);
		parcel.writeInt(count);
	}

	public CartItem(Parcel parcel) {

		createdAt = parcel.readLong();
		name = parcel.readString();
		thumbnail = parcel.readString();
		size = parcel.readString();
		color = parcel.readString();
		// Product's class loader is needed to find its CREATOR when reading the nested parcelable.
		product = parcel.readParcelable(Product.class.getClassLoader());
		note = parcel.readString();
		count = parcel.readInt();
	}
}
