/*
 * Sensor type codes held as digit strings, with conversions between codes and upper-case names and
 * lookups for drawable images. GetStringValueByType and GetNumberValueByType translate in opposite
 * directions, and both return an empty string for any value they do not list. The image lookups
 * return 0 when no drawable matches.
 */
package Tools.Enums;

import com.raldario.app.full.R;

import java.util.ArrayList;
import java.util.List;

public class SensorType {
public static final String NONE = "0";
public static final String AIR = "1";
public static final String LUMEN = "2";
public static final String ALCO = "3";
public static final String NUC = "4";
public static final String COLOR = "5";
public static final String SPL = "6";
public static final String AIRQUALITY = "7";
public static final String UV = "8";

public static final String CABLE = "";



/**
 * Maps a digit code to its upper-case name; for example, 4 gives NUC. SPL, AIRQUALITY and unknown
 * codes give an empty string, and a null argument throws NullPointerException because equals is
 * called on it.
 */
public static String GetStringValueByType(String sensorType)
{
String result = "";

if(sensorType.equals(SensorType.NONE))
result = "NONE";
else if(sensorType.equals(SensorType.AIR))
result = "AIR";
else if(sensorType.equals(SensorType.LUMEN))
result = "LUMEN";
else if(sensorType.equals(SensorType.ALCO))
result = "ALCO";
else if(sensorType.equals(SensorType.NUC))
result = "NUC";
else if(sensorType.equals(SensorType.UV))
result = "UV";
else if(sensorType.equals(SensorType.COLOR))
result = "COLOR";

return result;
}

/**
 * Reverse of the method above: maps an exact upper-case name back to its digit code, so ALCO gives
 * 3. Matching is case-sensitive, and names not listed give an empty string.
 */
public static String GetNumberValueByType(String sensorType)
    {
        String result = "";

        if(sensorType.equals("NONE"))
        result = SensorType.NONE;
        else if(sensorType.equals("AIR"))
        result = SensorType.AIR;
        else if(sensorType.equals("LUMEN"))
        result = SensorType.LUMEN;
        else if(sensorType.equals("ALCO"))
        result = SensorType.ALCO;
        else if(sensorType.equals("NUC"))
        result = SensorType.NUC;
        else if(sensorType.equals("COLOR"))
        result = SensorType.COLOR;
        else if(sensorType.equals("UV"))
        result = SensorType.UV;

        return result;
    }

    /**
     * Returns a drawable id for AIR, LUMEN, ALCO and AIRQUALITY, with AIRQUALITY reusing the AIR
     * image; other types give 0, and null throws.
     */
    public static int GetResourceImgId(String sensorType)
    {
        int imgResourceId = 0;

        if(sensorType.equals(SensorType.AIR))
        imgResourceId = R.drawable.air;
        else if(sensorType.equals(SensorType.LUMEN))
        imgResourceId = R.drawable.lumen;
        else if(sensorType.equals(SensorType.ALCO))
        imgResourceId = R.drawable.aclo;
        else if(sensorType.equals(SensorType.AIRQUALITY))
        imgResourceId = R.drawable.air;

        return imgResourceId;
    }

    /**
     * Builds a new list on each call, so a caller may change it without affecting later results;
     * it holds AIR, LUMEN and ALCO in that order.
     */
    public static List<String> GetImplementedTypesList()
    {
        List<String>allImplemented = new ArrayList<String>();
        allImplemented.add(AIR);
        allImplemented.add(LUMEN);
        allImplemented.add(ALCO);

        return allImplemented;
    }

    /**
     * Same mapping as GetResourceImgId, except that a null type returns 0 instead of throwing.
     */
    public static int GetSensorTypeImage(String sensorType) {
        int img = 0;

        if(sensorType != null)
        {
            if(sensorType.equals(ALCO))
            {
                img = R.drawable.aclo;
            }
            else if(sensorType.equals(LUMEN))
            {
                img = R.drawable.lumen;
            }
            else if(sensorType.equals(AIR))
            {
                img = R.drawable.air;
            }
            else if(sensorType.equals(AIRQUALITY))
            {
                img = R.drawable.air;
            }
            else
            img = 0;
        }

        return img;
    }
}
