/*
 * Stores sensor readings in the local database through T_ReadingsHandler. When GPS is on and a
 * device location is known, it also stores a location row tied to the saved reading's id.
 * SaveAllSensorsReadingsToDb runs the single save over every entry in Lists.allSensorReadings
 * except ALCO ones.
 */
package Events;

import DB.T_ReadingsHandler;

import GarteZo.DectoStatic;

import Models.LocationDBRow;
import Models.ReadingDBRow;
import Models.SensorReading;

import StaticVariables.Lists;
import Tools.Enums.SensorType;

import Tools.ReadingConverter;

import android.content.Context;

public class ReadingSaveEvents {
  private Context ctx;
    private T_ReadingsHandler ReadingHandler;

  public ReadingSaveEvents(Context Mctx) {
    ctx = Mctx;
      ReadingHandler = new T_ReadingsHandler(ctx);
  }

 public long SaveCurrentSensorReadingToDB(SensorReading readingtoSave){
    // The method returns this 0 when the checks below skip the reading.
    long SavedReadingId = 0;

    // Skips null readings, readings without a type, type NONE, and readings flagged invalid.
    if (readingtoSave != null && readingtoSave.Sensor_Type!=null && !readingtoSave.Sensor_Type.equals(SensorType.NONE) && readingtoSave.IsValidReading) {
      ReadingConverter converter = new ReadingConverter(ctx);
      ReadingDBRow readingDb = converter.SensorReadingToReadingDBRow(readingtoSave);

      SavedReadingId = ReadingHandler.CreateReadingDBRow(readingDb);

      // The location row needs the id returned above, so it can only be written after the reading
      // row.
      if (DectoStatic.GPS_Enabled && DectoStatic.CurrentDeviceLocation != null) {

        LocationDBRow locDbRow = new LocationDBRow();
        // The coordinates come from the device's current fix, not from the reading, and are stored
        // as strings.
        locDbRow.Longitude = String.valueOf(DectoStatic.CurrentDeviceLocation.getLongitude());
        locDbRow.Latitude = String.valueOf(DectoStatic.CurrentDeviceLocation.getLatitude());
        locDbRow.Altitude = String.valueOf(DectoStatic.CurrentDeviceLocation.getAltitude());
        locDbRow.Reading_Id = SavedReadingId;

        ReadingHandler.CreateLocationDBRow(locDbRow);
      }

    }

    return SavedReadingId;
  }

  public void SaveAllSensorsReadingsToDb(){
    if(Lists.allSensorReadings!=null && Lists.allSensorReadings.size()>0){

      for (SensorReading r : Lists.allSensorReadings) {

        // An exception for one reading, including one from a null Sensor_Type, is swallowed, so
        // the loop goes on with the rest.
        try {
          if(!r.Sensor_Type.equals(SensorType.ALCO)) {//ALCO readings are not saved
            SaveCurrentSensorReadingToDB(r);
          }
        }catch (Exception e){
        }
      }
    }
  }

}
