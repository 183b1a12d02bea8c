/*
 * Static holders for the currently selected measurement, room and measurement type, plus activity
 * and sensor-selection state.
 */
package StaticVariables;

import Models.MeasurementsDBRows.Measurement;
import Models.MeasurementsDBRows.Room;

public class MeasurementsStatic {
    public static Measurement SelectedMeasurement;
    public static Room SelectedRoom;
    public static String SelectedMeasurementType;
    public static int selectedActivity;
    /**
     * Boxed Boolean, so it is null until set.
     */
    public static Boolean selectingSensorMode;
}
