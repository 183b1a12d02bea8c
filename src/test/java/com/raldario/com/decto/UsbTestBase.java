package com.raldario.com.decto;



import decto.sensors.UsbConnectionShadow;
import decto.sensors.UsbDatatube;
import decto.sensors.UsbManagerShadow;

import org.robolectric.annotation.Config;

/** The USB sensor jobs: an eligible user's dashboard, and a datatube (stubs/sensors) plugged into the phone. */
@Config(shadows = {UsbManagerShadow.class, UsbConnectionShadow.class})
abstract class UsbTestBase extends AppTestBase {

    /** An eligible account logged in; then the user closes the app and starts it again from the launcher. */
    static MainActivity dashboard(String email) throws Exception {
        eligibleAccount(email, "secret12");
        loggedIn(email, "secret12");
        return restart();
    }

    /** The datatube plugged in; a moment later (its attach broadcast delivered) the user taps refresh and allows the app to use it. */
    static void plug(UsbDatatube tube, MainActivity main) throws Exception {
        tube.attach();
        idleFor(1000);
        click(main, R.id.imgRefresh);
        tube.allow();
    }
}
