/*
 * Pairs a sensor name with a count, where the count is a nullable Integer.
 */
package DTO;

public class SensorsAmounts {
    public String sensor;
    public Integer amount;

}
