/*
 * Checks that a light sensor plugged in for an eligible user appears in the server's device list
 * after a restart, then shows in the products screen, where the search box filters the listed
 * serials. serials reads the serial text of each row of that screen, and serverProducts turns the
 * server's known devices for an account into a string, so the waitFor can look for a JSON fragment
 * in it.
 */
package com.raldario.com.decto;

import static org.junit.Assert.assertEquals;

import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class MyProductsTest extends EligibleUserBase {

    /**
     * Reads the rows of lnProducts in child order, so the result keeps the screen's order; an
     * empty list means no row is shown.
     */
    static List<String> serials(MyProductsActivity products) {
        LinearLayout list = products.findViewById(R.id.lnProducts);
        List<String> serials = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            serials.add(((TextView) list.getChildAt(i).findViewById(R.id.txtSensorSerial)).getText().toString());
        }
        return serials;
    }

    /**
     * Rethrows any failure as AssertionError, so callers, lambdas included, need no throws clause
     * and a failed lookup fails the test.
     */
    static String serverProducts(long id) {
        try {
            return server.store.knownDevices(id).toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A connected sensor becomes a known product: listed, found by the start of its serial, and sent to the server at the next start. */
    @Test
    public void knownSensorListedSearchedAndSent() throws Exception {
        plugLightSensor(eligibleUserApp("owner@decto.test"));
        MainActivity main = restart();
        long id = serverId("owner@decto.test");
        waitFor(() -> serverProducts(id).contains("{\"productserial\":\"" + LUMEN_SERIAL + "\",\"sensorType\":\"LUMEN\"}"));

        drawer(main, R.id.imgProducts);
        MyProductsActivity products = open(MyProductsActivity.class);
        assertEquals(Arrays.asList(LUMEN_SERIAL), serials(products));
        type(products, R.id.txtSearch, "lumen-35");
        assertEquals(Arrays.asList(LUMEN_SERIAL), serials(products));
        // Narrowing to "ai" empties the list, and shortening it to "a" brings the row back, so
        // each change of the text filters the full product list again rather than only what is
        // already shown.
        type(products, R.id.txtSearch, "ai");
        assertEquals(Collections.emptyList(), serials(products));
        type(products, R.id.txtSearch, "a");
        assertEquals(Arrays.asList(LUMEN_SERIAL), serials(products));
    }
}
