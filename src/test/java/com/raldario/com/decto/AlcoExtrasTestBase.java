package com.raldario.com.decto;

import decto.sensors.BleSensor;

import Tools.Enums.AlcoSensorState;
import Tools.Enums.AlcoSensorState2;

/** The breathalyser's extras (goal, wake-up alarm, games) start on its screen, opened from its dashboard tile. */
abstract class AlcoExtrasTestBase extends BleTestBase {

    static BleSensor alco;

    /** A breathalyser switched on near the phone; its tile's button opens its screen. */
    static AlcoActivity alcoScreen(MainActivity main) {
        if (alco == null) {
            alco = new BleSensor(BleSensor.ALCO, "C0:FF:EE:00:00:0A");
            alco.switchOn();
        }
        alco.sendAlco((int) AlcoSensorState.Idle, (int) AlcoSensorState2.Idle, 0);
        waitFor(() -> tiles(main).contains("0.0‰"));
        clearStarted();
        click(main, R.id.button_ready);
        AlcoActivity screen = open(AlcoActivity.class);
        waitFor(() -> text(screen, R.id.txtAlcoAmount).equals("Start"));
        return screen;
    }

    /** A blow with the given result, as the user sees it. */
    static void blow(AlcoActivity screen, double bac) {
        alco.sendAlco((int) AlcoSensorState.Warming, (int) AlcoSensorState2.WarmingHi, 0);
        waitFor(() -> text(screen, R.id.txtAlcoAmount).equals("Warming up"));
        alco.sendAlco((int) AlcoSensorState.Done, (int) AlcoSensorState2.Done, bac);
        waitFor(() -> text(screen, R.id.txtAlcoAmount).equals(bac + "‰"));
    }
}
