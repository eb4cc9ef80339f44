/*
 * Checks NearestShopFinder with shops placed due north of one point, at distances set through
 * latitude alone. It also checks how a shop's number and label are cut from its address.
 */
package app.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.location.Location;

import org.junit.Test;

import java.util.Arrays;

import app.model.Bookmark;
import app.model.ShopSettings;

public class NearestShopFinderTest {

    private static Bookmark shop(String address, double latitude) {
        Bookmark shop = new Bookmark();
        shop.setAddress(address);
        shop.setLatitude(latitude);
        shop.setLongitude(30.0);
        return shop;
    }

    @Test
    public void nearestNumberedShopWithinTheDistanceIsChosen() {
        // A thousandth of a degree of latitude is about 111 m.
        Bookmark unnumbered = shop("ул. Садовая, 3", 50.0005);
        // At about 111 m this shop is within the 500 m limit. The unnumbered shop, at about 55 m,
        // lies nearer, yet it is not the one the finder is expected to return.
        Bookmark near = shop("№7, ул. Мира, 1", 50.001);
        Bookmark far = shop("№9, пр. Победы, 5", 50.004);
        Location here = new Location("gps");
        here.setLatitude(50.0);
        here.setLongitude(30.0);
        NearestShopFinder finder = new NearestShopFinder(Arrays.asList(far, unnumbered, near),
                new ShopSettings(500, 10, ""));
        assertEquals(near, finder.findNearest(here));

        // The far shop is at about 444 m, beyond 300 m, and the only other shop has no number, so
        // nothing is found.
        assertNull(new NearestShopFinder(Arrays.asList(far, unnumbered), new ShopSettings(300, 10, "")).findNearest(here));
    }

    @Test
    public void shopNumberIsBetweenTheSignAndTheFirstComma() {
        assertEquals("12", shop("№12, пл. Соборная, 1", 0).getNumber());
        assertEquals("№12", shop("№12, пл. Соборная, 1", 0).getNumberLabel());
        assertEquals("", shop("пл. Соборная, 1", 0).getNumber());
        // Without a comma after the number, no number is found.
        assertEquals("", shop("№12 пл. Соборная", 0).getNumber());
        // Spaces around the address don't change the number or the label.
        assertEquals(Arrays.asList("12", "№12"), Arrays.asList(shop(" №12, пл. Соборная, 1 ", 0).getNumber(),
                shop(" №12, пл. Соборная, 1 ", 0).getNumberLabel()));
    }
}
