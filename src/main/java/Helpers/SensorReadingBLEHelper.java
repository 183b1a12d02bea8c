/*
 * Decodes a hex string received over BLE into fields of a SensorReading, choosing a parser by
 * sensor type. FillValuesBySensorType stamps the type on the reading and passes the string to one
 * private parser. Each parser cuts fixed character ranges from index 10 onward, checks them
 * against invalid markers and converts them with SharedMethods. Temperature, humidity, pressure
 * and lux are scaled by per-sensor calibration factors from saved settings, so
 * reading.Sensor_Serial must be set before the call.
 */
package Helpers;

import Models.SensorReading;
import Models.Settings;

import Resources.SavedSettings;

import Tools.Enums.SensorType;
import Tools.Enums.SettingsEnums;
import Tools.SharedMethods;

import android.util.Log;

public class SensorReadingBLEHelper
{
    /**
     * An unmatched sensorType leaves the reading untouched, and a null one throws on the first
     * equals call. The parsers only ever clear IsValidReading and never set it true, so a valid
     * reading keeps whatever flag it arrived with.
     */
    public static void FillValuesBySensorType(String BLERawData, String sensorType, SensorReading reading)
    {
        if(sensorType.equals(SensorType.AIR))
        {
            reading.Sensor_Type=SensorType.AIR;
            GetAIRReadingDataFromBLE(BLERawData, reading);
        }
        else if(sensorType.equals(SensorType.LUMEN))
        {
            reading.Sensor_Type=SensorType.LUMEN;
            GetLUMENReadingDataFromBLE(BLERawData, reading);
        }
        else if(sensorType.equals(SensorType.ALCO))
        {
            reading.Sensor_Type=SensorType.ALCO;
            GetALCOReadingDataFromBLE(BLERawData, reading);
        }
        else if(sensorType.equals(SensorType.AIRQUALITY))
        {
            reading.Sensor_Type=SensorType.AIRQUALITY;
            GetAIRQUALITYReadingDataFromBLE(BLERawData, reading);
        }
        else if(sensorType.equals(SensorType.COLOR))
        {
            reading.Sensor_Type=SensorType.COLOR;
            GetCOLORReadingDataFromBLE(BLERawData, reading);
        }
        else if(sensorType.equals(SensorType.UV))
        {
            reading.Sensor_Type=SensorType.UV;
            GetUVReadingDataFromBLE(BLERawData, reading);
        }
        else if(sensorType.equals(SensorType.NONE))
        {
            reading.Sensor_Type=SensorType.NONE;
            reading.IsValidReading=false;
        }

    }

    private static void GetUVReadingDataFromBLE(String bleRawData, SensorReading reading)
    {
        // Four hex characters of raw UV at 10–14 and a two-character index at 14–16; a string
        // shorter than 16 characters makes substring throw StringIndexOutOfBoundsException.
        String uvRaw=bleRawData.substring(10, 14);
        String uv=bleRawData.substring(14, 16);


        if(uvRaw.equals("FFFF") || uv.equals("FF"))
            reading.IsValidReading=false;
        else {
            double d_uvRaw = SharedMethods.StringHexLSBtoDouble(uvRaw);
            double d_uv = SharedMethods.StringHexLSBtoDouble(uv);
            reading.UvIndexRaw = (int)d_uvRaw;
            reading.UvIndex = (int)d_uv ;
        }
    }


    private static void GetCOLORReadingDataFromBLE(String BLERawData, SensorReading reading)
    {
        // Each channel takes four hex characters from 10 to 22. A single FFFF channel invalidates
        // the whole reading and leaves all three colour fields unset.
        String red=BLERawData.substring(10, 14);
        String green=BLERawData.substring(14, 18);
        String blue=BLERawData.substring(18, 22);

        Log.d("COLOR", BLERawData);

        if(red.equals("FFFF") || green.equals("FFFF") || blue.equals("FFFF"))
            reading.IsValidReading=false;
        else
        {
            reading.Red = SharedMethods.StringHexLSBtoDouble(red).intValue();
            reading.Green = SharedMethods.StringHexLSBtoDouble(green).intValue();
            reading.Blue = SharedMethods.StringHexLSBtoDouble(blue).intValue();

            Log.d("COLOR PARSED", ReadingConverterHelper.GetReadingValueWithUnit(reading));
        }
    }

    private static void GetAIRQUALITYReadingDataFromBLE(String BLERawData, SensorReading reading)
    {
        // Unlike lux, this value gets no calibration factor, only rounding to zero decimals.
        String airquality=BLERawData.substring(10, 14);

        if(airquality.equals("FFFF"))
            reading.IsValidReading=false;
        else {
            Double d_airquality = SharedMethods.StringHexLSBtoDouble(airquality);
            reading.ParticlePollution = SharedMethods.RoundDouble(d_airquality, 0);

        }
    }


    private static void GetAIRReadingDataFromBLE(String BLERawData, SensorReading reading)
    {
        // Temperature uses FF7F as its invalid marker, humidity and pressure use FFFF.
        String temp=BLERawData.substring(10, 14);
        String humidity=BLERawData.substring(14, 18);
        String pressure=BLERawData.substring(18, 22);

        // The barometer temperature at 34–38 is read only from strings of at least 38 characters.
        // It is decoded before and apart from the validity check below, with no invalid marker and
        // no calibration factor.
        if(BLERawData.length()>=38)
        {
            String tmp=BLERawData.substring(34, 38);

            // signed 16-bit value in hundredths of a degree
            Double t = SharedMethods.StringHexLSBtoDouble(tmp);
            Double t_to_show=0.0;
            // Values of 32767 and above wrap to negative: 65436 gives (65536 - 65436) * -1 / 100 =
            // -1.0, while 2150 gives 21.5.
            if(t<32767)
            {
                t_to_show= t / 100.0;
            }
            else
            {
                t_to_show = (65536 - t) * (-1.0) / 100.0;
            }
            reading.TempCelsiusFromBarometer=SharedMethods.RoundDouble(t_to_show,1);
        }


        if(temp.equals("FF7F") || humidity.equals("FFFF") || pressure.equals("FFFF"))
            reading.IsValidReading=false;
        else
        {
            // signed 16-bit value in hundredths of a degree
            Double t = SharedMethods.StringHexLSBtoDouble(temp);
            Double t_to_show=0.0;
            if(t<32767)
            {
                t_to_show= t / 100.0;
            }
            else
            {
                t_to_show = (65536 - t) * (-1.0) / 100.0;
            }

            // Each value is multiplied by its own calibration factor before rounding to one
            // decimal. With a stored Temp factor of 1.05, 21.5 becomes 22.575 before rounding.
            // Humidity is divided by 100 and pressure by 10 first.
            reading.TempCelsius = SharedMethods.RoundDouble(t_to_show*GetCoeficient(SettingsEnums.SensorCalibrItemsChoises.Temp,reading.Sensor_Serial),1);
            reading.HumidityPercent = SharedMethods.RoundDouble( SharedMethods.StringHexLSBtoDouble(humidity) / 100.0*GetCoeficient(SettingsEnums.SensorCalibrItemsChoises.Humidity,reading.Sensor_Serial),1);
            reading.PressureMillibar = SharedMethods.RoundDouble(SharedMethods.StringHexLSBtoDouble(pressure) / 10.0*GetCoeficient(SettingsEnums.SensorCalibrItemsChoises.Pressure,reading.Sensor_Serial),1);
        }

    }


    private static void GetLUMENReadingDataFromBLE(String BLERawData, SensorReading reading)
    {
        String lux=BLERawData.substring(10, 14);

        if(lux.equals("FFFF"))
            reading.IsValidReading=false;
        else {
            double d_lumen = SharedMethods.StringHexLSBtoDouble(lux) * GetCoeficient(SettingsEnums.SensorCalibrItemsChoises.Lux, reading.Sensor_Serial);
            reading.IlluminationLumen = SharedMethods.RoundDouble(d_lumen, 0);
        }
    }



    private static void GetALCOReadingDataFromBLE(String BLERawData, SensorReading reading)
    {
        // Alcohol data has no invalid marker, so every field is always written. The maximum ADC at
        // 20–24 is read on this path.
        reading.AlcoSensorState=SharedMethods.StringHexLSBtoLong(BLERawData.substring(10, 12));
        reading.AlcoSensorPowerStatus=SharedMethods.StringHexLSBtoLong(BLERawData.substring(12, 14));
        reading.AlcoWarmupAndBlowTimeout=SharedMethods.StringHexLSBtoLong(BLERawData.substring(14, 16));
        reading.AlcoSensorMaxAdc=SharedMethods.StringHexLSBtoLong(BLERawData.substring(20, 24));

        long bacLong=SharedMethods.StringHexLSBtoLong(BLERawData.substring(24, 28));
        // The field holds hundredths, so a converted value of 8 becomes 0.08.
        reading.CalculatedBACValue= SharedMethods.RoundDouble((double)bacLong/100,2);
        // Shorter strings leave AlcoHasState2 and both fields below with whatever the reading
        // already held.
        if(BLERawData.length()>=32)
        {
            reading.AlcoHasState2 = true;
            reading.AlcoSensorState2 = SharedMethods.StringHexLSBtoLong(BLERawData.substring(28, 30));
            reading.AlcoStabilizationLevel = SharedMethods.StringHexLSBtoLong(BLERawData.substring(30, 32));

        }
        Log.d("BLEDATA:",BLERawData);
        Log.d("NEWDATA:","AlcoSensorState2:"+reading.AlcoSensorState2 + "   AlcoStabilizationLevel:"+ reading.AlcoStabilizationLevel  );
        long adc= SharedMethods.StringHexLSBtoLong(BLERawData.substring(16, 20));

        // Exponential fit of the raw ADC value. For example, adc 1000 gives 5.737e-5 * e^3.311,
        // about 0.00157.
        double bac=5.737*0.00001*Math.exp(0.003311*adc);
        reading.AlcoRealtimeBac=bac;

        Log.d("BAC" ,"  "+String.valueOf(bac)+"  RealtimeADC: "+String.valueOf(adc));
    }


    /**
     * The key joins the calibration prefix, the serial, a colon and the item name. The factor
     * stays 1.0 when the setting is absent, null or empty. Non-numeric text makes
     * Double.parseDouble throw NumberFormatException, which is not caught here.
     */
    private static Double GetCoeficient(String item, String sensorSerial)
    {
        Double coeficient=1.0;

        Settings setting=SavedSettings.GetSettingsByName(SettingsEnums.SettingsNamesEnum.SensorItemCalibration+sensorSerial+":"+item);
        if(setting!=null && setting.Value!=null && !setting.Value.equals(""))
        {
            coeficient=Double.parseDouble(setting.Value);
        }
        return coeficient;
    }

}
