package app.model2;

import app.model.Bookmark;

import java.util.ArrayList;

/**
 * Title plus bookmarks. Both stay null until their setters are called.
 */
public class ParseResult {
    private String title;
    private ArrayList<Bookmark> items;

    public String getTitle() {
        return title;
    }

    public ArrayList<Bookmark> getItems() {
        return items;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setItems(ArrayList<Bookmark> items) {
        this.items = items;
    }

    public void setLastId(String lastId) { setTitle(lastId); }

    public String getLastId() { return getTitle(); }

    public String getMapCount() { return getTitle(); }

    public void setShops(ArrayList<Bookmark> shops) { setItems(shops); }

    public ArrayList<Bookmark> getShops() { return getItems(); }

    public ArrayList<Bookmark> getMaps() { return getItems(); }
}
