/*
 * Decodes sensor data received over USB into a SensorReading, picking a parser by sensor type.
 * Fields sit at fixed character offsets in readingData from index 10, while rawData is consulted
 * only by the alcohol parser to find a semicolon. Each parser checks its fields for invalid
 * markers before converting them through SharedMethods. Temperature, humidity, pressure and lux
 * are scaled by calibration factors looked up by reading.Sensor_Serial, which must therefore be
 * set beforehand.
 */
package Helpers;

import Models.SensorReading;
import Models.Settings;

import Resources.SavedSettings;

import Tools.Enums.SensorType;
import Tools.Enums.SettingsEnums;
import Tools.SharedMethods;

import android.util.Log;

public class SensorReadingUsbHelper
{
    /**
     * An unmatched sensorType leaves the reading unchanged, and a null one throws
     * NullPointerException. Only NONE or an invalid marker clears IsValidReading, and nothing here
     * sets it true.
     */
    public static void FillValuesBySensorType(String rawData,String readingData,String sensorType, SensorReading reading)
    {
        if(sensorType.equals(SensorType.AIR))
        {
            reading.Sensor_Type=SensorType.AIR;
            GetAIRReadingDataFromUSB(readingData, reading);
        }
        else if(sensorType.equals(SensorType.LUMEN))
        {
            reading.Sensor_Type=SensorType.LUMEN;
            GetLUMENReadingDataFromUSB(readingData, reading);
        }
        else if(sensorType.equals(SensorType.ALCO))
        {
            reading.Sensor_Type=SensorType.ALCO;
            GetALCOReadingDataFromUSB(rawData,readingData, reading);
        }
        else if(sensorType.equals(SensorType.AIRQUALITY))
        {
            reading.Sensor_Type=SensorType.AIRQUALITY;
            GetAIRQUALITYReadingDataFromUSB(readingData, reading);
        }
        else if(sensorType.equals(SensorType.COLOR))
        {
            reading.Sensor_Type=SensorType.COLOR;
            GetCOLORReadingDataFromUSB(readingData, reading);
        }
        else if(sensorType.equals(SensorType.NONE))
        {
            reading.Sensor_Type=SensorType.NONE;
            reading.IsValidReading=false;

        }
        else if(sensorType.equals(SensorType.UV))
        {
            reading.Sensor_Type=SensorType.UV;
            GetUVReadingDataFromUSB(readingData, reading);
        }

    }

    private static void GetUVReadingDataFromUSB(String readingData, SensorReading reading )
    {
        // A readingData shorter than 16 characters makes substring throw. The UV index is a single
        // byte, and both values are cast to int with truncation.
        String uvRaw=readingData.substring(10, 14);
        String uv=readingData.substring(14, 16);


        if(uvRaw.equals("FFFF") || uv.equals("FF"))
            reading.IsValidReading=false;
        else {
            double d_uvRaw = SharedMethods.StringHexLSBtoDouble(uvRaw);
            double d_uv = SharedMethods.StringHexLSBtoDouble(uv);
            reading.UvIndexRaw = (int)d_uvRaw;
            reading.UvIndex = (int)d_uv ;
        }
    }

    private static void GetCOLORReadingDataFromUSB(String readingData, SensorReading reading)
    {
        String red=readingData.substring(10, 14);
        String green=readingData.substring(14, 18);
        String blue=readingData.substring(18, 22);

        Log.d("COLOR", readingData);

        // Any one channel equal to FFFF invalidates the reading and leaves all three colour fields
        // unwritten.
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

    private static void GetAIRQUALITYReadingDataFromUSB(String readingData, SensorReading reading)
    {
        String airquality=readingData.substring(10, 14);

        if(airquality.equals("FFFF"))
            reading.IsValidReading=false;
        else {
            // Particle pollution is rounded to zero decimals with no calibration factor.
            Double d_airquality = SharedMethods.StringHexLSBtoDouble(airquality);
            reading.ParticlePollution = SharedMethods.RoundDouble(d_airquality, 0);

        }
    }

    private static void GetLUMENReadingDataFromUSB(String readingData, SensorReading reading)
    {
        String lumen=readingData.substring(10, 14);

        if(lumen.equals("FFFF"))
            reading.IsValidReading=false;
        else {
            Double d_lumen = SharedMethods.StringHexLSBtoDouble(lumen);
            // With a stored Lux factor of 0.9, a converted value of 1000 becomes 900 before
            // rounding to a whole number.
            d_lumen= d_lumen * GetCoeficient(SettingsEnums.SensorCalibrItemsChoises.Lux,reading.Sensor_Serial);
            reading.IlluminationLumen = SharedMethods.RoundDouble(d_lumen, 0);

        }
    }

    private static void GetAIRReadingDataFromUSB(String readingData, SensorReading reading)
    {
        // USB data here carries no barometer temperature, so TempCelsiusFromBarometer is never
        // written on this path.
        String temp=readingData.substring(10, 14);
        String humidity=readingData.substring(14, 18);
        String pressure=readingData.substring(18, 22);


        // One bad field leaves all three values unwritten, and temperature alone uses FF7F as its
        // marker.
        if(temp.equals("FF7F") || humidity.equals("FFFF") || pressure.equals("FFFF"))
            reading.IsValidReading=false;
        else
        {
            // signed 16-bit value in hundredths of a degree
            Double t = SharedMethods.StringHexLSBtoDouble(temp);
            Double t_to_show=0.0;
            // 32767 and above count as negative: 65486 gives (65536 - 65486) * -1 / 100 = -0.5.
            if(t<32767)
            {
                t_to_show= t / 100.0;
            }
            else
            {
                t_to_show = (65536 - t) * (-1.0) / 100.0;
            }

            // Humidity is divided by 100 and pressure by 10 before its calibration factor is
            // applied. Each result is rounded to one decimal.
            reading.TempCelsius = SharedMethods.RoundDouble(t_to_show*GetCoeficient(SettingsEnums.SensorCalibrItemsChoises.Temp,reading.Sensor_Serial),1);
            reading.HumidityPercent = SharedMethods.RoundDouble( SharedMethods.StringHexLSBtoDouble(humidity) / 100.0*GetCoeficient(SettingsEnums.SensorCalibrItemsChoises.Humidity,reading.Sensor_Serial),1);
            reading.PressureMillibar = SharedMethods.RoundDouble(SharedMethods.StringHexLSBtoDouble(pressure) / 10.0*GetCoeficient(SettingsEnums.SensorCalibrItemsChoises.Pressure,reading.Sensor_Serial),1);
        }

    }

    private static void GetALCOReadingDataFromUSB(String rawData, String readingData, SensorReading reading) {
        /*10 - 12 = State of Sensor
        12 - 14 = Power Status of Sensor
        14 - 16 = Warmup and Blow timeout
        16 - 20 = Realtime Raw ADC Value
        20- 24 = Max ADC value
        24 - 28 = Calculated BAC value(divide this by 100 to get Real BAC)
        28-30 = state of sensor 2
        30-32 = stabilization level*/

        int indexOfSemicolon=rawData.indexOf(";");

        // The semicolon position comes from rawData, not readingData, and is -1 when there is
        // none. The maximum ADC is not read on this path.
        reading.AlcoSensorState=SharedMethods.StringHexLSBtoLong(readingData.substring(10, 12));
        reading.AlcoSensorPowerStatus=SharedMethods.StringHexLSBtoLong(readingData.substring(12, 14));
        reading.AlcoWarmupAndBlowTimeout=SharedMethods.StringHexLSBtoLong(readingData.substring(14, 16));
        Log.d("readingData", readingData);


        long bacLong=SharedMethods.StringHexLSBtoLong(readingData.substring(24, 28));

        // A converted BAC field of 12 becomes 0.12.
        reading.CalculatedBACValue= SharedMethods.RoundDouble((double)bacLong/100,2);


        // Both conditions must hold: at least 32 characters of readingData and a semicolon past
        // index 51 in rawData. Otherwise AlcoHasState2 and the two fields keep their earlier
        // values.
        if(readingData.length()>=32 &&indexOfSemicolon>51 )
        {
            reading.AlcoHasState2 = true;
            reading.AlcoSensorState2 = SharedMethods.StringHexLSBtoLong(readingData.substring(28, 30));
            reading.AlcoStabilizationLevel = SharedMethods.StringHexLSBtoLong(readingData.substring(30, 32));
        }
        long adc= SharedMethods.StringHexLSBtoLong(readingData.substring(16, 20));

        // For example, adc 1000 gives about 0.00157. There is no invalid marker, so this is always
        // computed.
        double bac=5.737*0.00001*Math.exp(0.003311*adc);
        reading.AlcoRealtimeBac=bac;

        Log.d("NEWDATA:","AlcoSensorState2:"+reading.AlcoSensorState2 + "   AlcoStabilizationLevel:"+ reading.AlcoStabilizationLevel  );

      }

    /**
     * Looks up the setting named by the calibration prefix, serial, a colon and the item,
     * returning 1.0 when it is absent, null or empty. Non-numeric text makes Double.parseDouble
     * throw NumberFormatException.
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
