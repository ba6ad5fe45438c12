package com.welsafen.bnsquickbuy;

import static org.junit.Assert.assertEquals;

import com.welsafen.bnsquickbuy.util.DataParser;

import org.json.JSONObject;
import org.junit.Test;

import java.util.HashMap;
import java.util.List;

/** The route line the address and delivery maps draw: Google's encoded polylines, steps joined in order. */
public class DataParserTest {

    @Test
    public void decodesEachRoutesStepsInOrder() throws Exception {
        JSONObject directions = new JSONObject("{\"routes\":[{\"legs\":[{\"steps\":["
                + "{\"polyline\":{\"points\":\"_p~iF~ps|U_ulLnnqC\"}},"
                + "{\"polyline\":{\"points\":\"_mqNvxq`@\"}}]}]}]}");
        List<List<HashMap<String, String>>> routes = new DataParser().parse(directions);

        assertEquals(1, routes.size());
        List<HashMap<String, String>> first = routes.get(0);
        assertEquals(3, first.size());
        assertEquals("38.5", first.get(0).get("lat"));
        assertEquals("-120.2", first.get(0).get("lng"));
        assertEquals("40.7", first.get(1).get("lat"));
        assertEquals("-120.95", first.get(1).get("lng"));
        // Each step's line is encoded on its own, from (0,0), and follows the step before it.
        assertEquals("2.552", first.get(2).get("lat"));
        assertEquals("-5.503", first.get(2).get("lng"));
    }
}
