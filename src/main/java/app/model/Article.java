package app.model;

import java.text.NumberFormat;
import java.util.Date;
import java.util.List;

public class Article {

	private String title;
	private double rating;
	private Date date;
	private boolean favorite;
	private long timestamp;

	public String getTitle() {
		return title;
	}

	/**
	 * Gives the first two fractional digits of rating as two digits, so 4.37 gives "37" and 4.05
	 * gives "05". Digits follow the default locale.
	 */
	public String getRatingText() {
		double intPart = (int) rating;
		double fltPart = (rating - intPart) * 100;
		NumberFormat fmt = NumberFormat.getInstance();
		fmt.setMinimumIntegerDigits(2);
		fmt.setMaximumIntegerDigits(2);
		fmt.setMinimumFractionDigits(0);
		fmt.setMaximumFractionDigits(0);
		return fmt.format(fltPart);
	}

	public Date getDate() {
		return date;
	}

	public String getRatingWhole() {
		// The cast truncates toward zero, so -1.5 gives "-1".
		return "" + (int) rating;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public boolean getFavorite() {
		return favorite;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setRating(double rating) {
		this.rating = rating;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setFavorite(boolean value) {
		favorite = value;
	}

	public void setTags(List<String> tags) {
		// value is not stored
	}

	public void setCount(int count) {
		// value is not stored
	}

	public void setSubtitle(String subtitle) {
		// value is not stored
	}

	public void setNote(String note) {
		// value is not stored
	}

}
