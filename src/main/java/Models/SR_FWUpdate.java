/*
 * Mutable progress state for one BLE firmware update. clear resets every field, dropping the image
 * data, and SensorReading calls it before loading new image data.
 */
package Models;

public class SR_FWUpdate {
    public boolean updating = false;
    public int progressPercent = 0;
    public String offsetUI = "";
    public byte[] data;
    public int lastOffset;
    public long lastDatatime;
    public int offsetIndex = 0;

    public void clear() {
        updating = false;
        progressPercent = 0;
        offsetUI = "";
        data = null;
        lastOffset = 0;
        lastDatatime = 0;
        offsetIndex = 0;
    }
}
