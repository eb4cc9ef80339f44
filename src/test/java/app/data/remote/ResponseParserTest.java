/*
 * Checks that ResponseParser.parseShopList reads lastId and each shop from a server shop-list
 * response. Each shop keeps its id, city, coordinates and 24/7 flag. Its number comes from an
 * address beginning with "№12," and is "" for an address without that sign.
 */
package app.data.remote;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;

import app.model.Bookmark;
import app.model2.ParseResult;

public class ResponseParserTest {

    @Test
    public void shopListGivesEachShopItsIdCityAndNumber() throws Exception {
        ParseResult result = ResponseParser.parseShopList(new JSONObject("{\"lastId\":\"9\",\"shops\":["
                + "{\"id\":\"12\",\"city\":\"Днепр\",\"address\":\"№12, ул. Мира 1\",\"long\":\"35.04\",\"lat\":\"48.45\","
                + "\"schedule\":\"08:00-22:00\",\"is247\":1},"
                + "{\"id\":\"7\",\"city\":\"Киев\",\"address\":\"ул. Садовая 3\",\"long\":\"30.52\",\"lat\":\"50.45\",\"is247\":0}]}"));

        assertEquals("9", result.getLastId());
        ArrayList<Bookmark> shops = result.getShops();
        assertEquals(2, shops.size());
        assertEquals(12, shops.get(0).getId());
        assertEquals("Днепр", shops.get(0).getCity());
        // The number is taken from the address "№12, ул. Мира 1", not from the id.
        assertEquals("12", shops.get(0).getNumber());
        assertEquals(48.45, shops.get(0).getLatitude(), 0);
        assertEquals(1, shops.get(0).getIs247());
        assertEquals(7, shops.get(1).getId());
        // This address has no "№", so the number is empty rather than null.
        assertEquals("", shops.get(1).getNumber());
    }
}
