/*
 * Holds one cart line and is passed between Android components as a Parcelable. It stores a
 * product id, category, share path, title, a quantity kept as text, an int crossed-out flag, a raw
 * JSON string and a nested Product.
 */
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
	private long productId;
	private String categoryId;
	private String sharePath;
	private String title;
	private String quantity;
	private int crossedOut;
	private String json;
	private Product product;

	/**
	 * The no-argument constructor creates an empty Product, so getProduct is non-null until
	 * setProduct replaces it. The Parcel constructor takes whatever was written, and that may be
	 * null.
	 */
	public CartItem() {
		product = new Product();
	}

	public String getCategoryId() {
		return categoryId;
	}

	public long getProductId() {
		return productId;
	}

	public String getJson() {
		return json;
	}

	public Product getProduct() {
		return product;
	}

	public String getQuantity() {
		return quantity;
	}

	public String getSharePath() {
		return sharePath;
	}

	public String getTitle() {
		return title;
	}

	public int getCrossedOut() {
		return crossedOut;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public void setProductId(long value) {
		productId = value;
	}

	public void setJson(String value) {
		json = value;
	}

	public void setProduct(Product value) {
		product = value;
	}

	public void setQuantity(String value) {
		quantity = value;
	}

	public void setSharePath(String value) {
		sharePath = value;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setCrossedOut(int crossedOut) {
		this.crossedOut = crossedOut;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// The order must match the Parcel constructor: productId, categoryId, sharePath, title,
		// quantity, product, json, crossedOut.
		parcel.writeLong(productId);
		parcel.writeString(categoryId);
		parcel.writeString(sharePath);
		parcel.writeString(title);
		parcel.writeString(quantity);
		// The nested Product is written together with its class name so the reader can find its
		// creator, and the same flags are passed on.
		parcel.writeParcelable(product, flags);
		parcel.writeString(json);
		parcel.writeInt(crossedOut);
	}

	public CartItem(Parcel parcel) {

		productId = parcel.readLong();
		categoryId = parcel.readString();
		sharePath = parcel.readString();
		title = parcel.readString();
		quantity = parcel.readString();
		// Product's class loader is supplied so the nested object is created from the app's
		// classes rather than the framework's default loader.
		product = parcel.readParcelable(Product.class.getClassLoader());
		json = parcel.readString();
		crossedOut = parcel.readInt();
	}
}
