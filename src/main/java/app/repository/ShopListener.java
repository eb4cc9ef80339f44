package app.repository;

import java.util.List;

import app.model.Bookmark;

/**
 * Receives either the parsed bookmarks or the failure cause from getMaps.
 */
public interface ShopListener {
    public void onMapsLoaded(List<Bookmark> maps);
    public void onError(Exception error);
}
