package app.model;

/**
 * imageRes starts at 0 and label at null until set.
 */
public class Badge {

	private int imageRes;
	private String label;

	public int getImageRes() {
		return imageRes;
	}

	public String getLabel() {
		return label;
	}

	public void setImageRes(int imageRes) {
		this.imageRes = imageRes;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setIndex(long index) {
		// value is not stored
	}
}
