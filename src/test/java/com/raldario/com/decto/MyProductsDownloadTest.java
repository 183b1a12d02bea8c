/*
 * Sets up a master account whose server product list holds one lumen serial, and a second account
 * marked as its additional user. It logs in as the second account and checks that the
 * known-devices table and the My products screen both hold exactly that serial.
 */
package com.raldario.com.decto;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import DB.T_KnownDevicesHandler;

public class MyProductsDownloadTest extends EligibleUserBase {

    /** An additional user's phone gets the products that the master's phone sent. */
    @Test
    public void additionalUserGetsTheMastersProducts() throws Exception {
        eligibleAccount("master@decto.test", "pw");
        server.store.syncKnownDevices(serverId("master@decto.test"), new JSONArray()
                .put(new JSONObject().put("productserial", LUMEN_SERIAL).put("name", "").put("sensorType", "LUMEN")));
        eligibleAccount("family@decto.test", "pw");
        server.store.setAdditional("family@decto.test", "master@decto.test");

        loggedIn("family@decto.test", "pw");
        MainActivity main = restart();
        // Polled until exactly one row arrives: the master's only product.
        waitFor(() -> new T_KnownDevicesHandler(RuntimeEnvironment.getApplication()).GetAllKnownDevices().size() == 1);
        drawer(main, R.id.imgProducts);
        assertEquals(Arrays.asList(LUMEN_SERIAL), MyProductsTest.serials(open(MyProductsActivity.class)));
    }
}
