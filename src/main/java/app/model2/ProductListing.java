package app.model2;

import app.model.CartItem;

import java.util.ArrayList;

/**
 * Title plus cart items. Both stay null until their setters are called.
 */
public class ProductListing {
    private String title;
    private ArrayList<CartItem> items;

    public ArrayList<CartItem> getItems() {
        return items;
    }

    public String getTitle() {
        return title;
    }

    public void setItems(ArrayList<CartItem> items) {
        this.items = items;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLastId(String lastId) { setTitle(lastId); }

    public void setProducts(ArrayList<CartItem> products) { setItems(products); }

    public ArrayList<CartItem> getProducts() { return getItems(); }
}
