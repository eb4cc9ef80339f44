package app.model2;

import app.model.CartItem;

import java.util.ArrayList;

/**
 * Last id plus cart products. Both stay null until their setters are called.
 */
public class ProductListing {
    private String lastId;
    private ArrayList<CartItem> products;

    public ArrayList<CartItem> getProducts() {
        return products;
    }

    public String getLastId() {
        return lastId;
    }

    public void setProducts(ArrayList<CartItem> products) {
        this.products = products;
    }

    public void setLastId(String lastId) {
        this.lastId = lastId;
    }
}
