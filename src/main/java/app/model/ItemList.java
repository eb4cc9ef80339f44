package app.model;

import java.util.List;

/**
 * items is null until setItems is called and is returned as stored.
 */
public class ItemList {

	private List<String> items;

	public List<String> getItems() {
		return items;
	}

	public void setItems(List<String> items) {
		this.items = items;
	}

	public void setEventId(int eventId) {
		// value is not stored
	}

	public void setTypeId(int typeId) {
		// value is not stored
	}
}
