package app.model;

/**
 * All three stored flags start false. enabled has a setter but no field or getter.
 */
public class StatusFlags {

	private boolean visible;
	private boolean selected;
	private boolean expanded;

	public boolean getVisible() {
		return visible;
	}

	public boolean getSelected() {
		return selected;
	}

	public boolean getExpanded() {
		return expanded;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setEnabled(boolean enabled) {
		// value is not stored
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}
}
