package app.model;

/**
 * count starts at 0 and label at null until set.
 */
public class Badge {

	private int count;
	private String label;

	public int getCount() {
		return count;
	}

	public String getLabel() {
		return label;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setTimeout(long timeout) {
		// value is not stored
	}
}
