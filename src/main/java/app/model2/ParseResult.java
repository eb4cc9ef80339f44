package app.model2;

import app.model.Bookmark;

import java.util.ArrayList;

/**
 * Last id plus shops. Both stay null until their setters are called.
 */
public class ParseResult {
    private String lastId;
    private ArrayList<Bookmark> shops;

    public String getLastId() {
        return lastId;
    }

    public ArrayList<Bookmark> getShops() {
        return shops;
    }

    public void setLastId(String lastId) {
        this.lastId = lastId;
    }

    public void setShops(ArrayList<Bookmark> shops) {
        this.shops = shops;
    }
}
