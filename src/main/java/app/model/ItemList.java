package app.model;

import java.util.List;

/**
 * pages is null until setPages is called and is returned as stored.
 */
public class ItemList {

	private List<String> pages;

	public List<String> getPages() {
		return pages;
	}

	public void setPages(List<String> pages) {
		this.pages = pages;
	}

	public void setEventId(int eventId) {
		// value is not stored
	}

	public void setTypeId(int typeId) {
		// value is not stored
	}
}
