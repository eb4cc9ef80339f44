package app.repository;

import java.util.List;

import app.model.Bookmark;

/**
 * Receives either the parsed shops or the failure cause from getShops.
 */
public interface ShopListener {
    public void onShopsLoaded(List<Bookmark> shops);
    public void onError(Exception error);
}
