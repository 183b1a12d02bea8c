/*
 * Two measurement type tags, each compared as a plain string equal to its field name.
 */
package Tools.Enums;

public class MeasurementType {
    public static final String List = "List";
    public static final String List2 = "List2";
}
