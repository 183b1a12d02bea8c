/*
 * Power-level codes 0 to 2, kept as instance fields, so reading them needs an object.
 */
package Tools.Enums;

public class AlcoSensorPowerStatus {
    public long Off = 0;
    public long LowPower_MeasuringPower = 1;
    public long WarmupPower = 2;
}
