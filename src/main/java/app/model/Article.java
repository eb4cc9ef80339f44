package app.model;

import java.text.NumberFormat;
import java.util.Date;
import java.util.List;

public class Article {

	private String name;
	private double price;
	private Date priceDate;
	private boolean wrongPriceRegistered;
	private long scanId;

	public String getName() {
		return name;
	}

	/**
	 * Gives the first two fractional digits of price as two digits, so 4.37 gives "37" and 4.05
	 * gives "05". Digits follow the default locale.
	 */
	public String getPriceCop() {
		double intPart = (int) price;
		double fltPart = (price - intPart) * 100;
		NumberFormat fmt = NumberFormat.getInstance();
		fmt.setMinimumIntegerDigits(2);
		fmt.setMaximumIntegerDigits(2);
		fmt.setMinimumFractionDigits(0);
		fmt.setMaximumFractionDigits(0);
		return fmt.format(fltPart);
	}

	public Date getPriceDate() {
		return priceDate;
	}

	public String getPriceGrn() {
		// The cast truncates toward zero, so -1.5 gives "-1".
		return "" + (int) price;
	}

	public long getScanId() {
		return scanId;
	}

	public boolean getWrongPriceRegistered() {
		return wrongPriceRegistered;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public void setPriceDate(Date priceDate) {
		this.priceDate = priceDate;
	}

	public void setScanId(long scanId) {
		this.scanId = scanId;
	}

	public void setWrongPriceRegistered(boolean value) {
		wrongPriceRegistered = value;
	}

	public void setBarcodes(List<String> barcodes) {
		// value is not stored
	}

	public void setCode(int code) {
		// value is not stored
	}

	public void setPriceUnit(String priceUnit) {
		// value is not stored
	}

	public void setUnit(String unit) {
		// value is not stored
	}

}
