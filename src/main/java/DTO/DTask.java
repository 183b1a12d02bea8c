/*
 * Carries one task's data as public fields, including its server id, guide JSON and awarded
 * points.
 */
package DTO;

public class DTask {
    public long Server_Id;
    public String TaskType;
    public String TaskName;
    public String SensorType;
    public String Language;
    public String Repeat;
    public boolean LocationNeeded;
    public String TextGuideJson;
    public int GivenPoints;
}
