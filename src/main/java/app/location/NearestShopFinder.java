/*
 * Picks the shop closest to a location from a fixed shop list, counting only shops within the
 * settings' maximum distance that have a non-empty number.
 */
package app.location;

import android.location.Location;

import app.model.Bookmark;
import app.model.ShopSettings;

import java.util.Iterator;
import java.util.List;

public class NearestShopFinder {

    private ShopSettings limits = null;
    private List<Bookmark> shops = null;

    public NearestShopFinder(List<Bookmark> shops, ShopSettings limits) {
        this.shops = shops;
        this.limits = limits;
    }

    public Bookmark findNearest(Location coords) {
        // Because minDistance starts at the limit, only shops strictly inside it can win, and a
        // tie keeps the earlier shop. Example: with a limit of 500 m, shops at 300 m and 200 m
        // give the 200 m one, and shops all beyond 500 m give null.
        double minDistance = this.limits.getMaxDistance(), distance;

        List<Bookmark> bookmarks = this.shops;

        Bookmark bookmark, nearest = null;
        Iterator<Bookmark> iterator = bookmarks.iterator();
        while (iterator.hasNext()) {
            bookmark = iterator.next();
            distance = Distance.distanceBetween(coords.getLatitude(), coords.getLongitude(), bookmark.getLatitude(), bookmark.getLongitude());

            if (distance < this.limits.getMaxDistance() &&
                !"".equals(bookmark.getNumber()) &&
                 distance < minDistance) {
                minDistance = distance;
                nearest = bookmark;
            }
        }

        return nearest;
    }
}
