/*
 * Builds usage-statistic events as JSON strings and posts them to the server.
 * EnqueueUsageStatistic gathers the event type, time, device data, optional location, sensor data
 * and user profile into one message. That message is appended to the shared static
 * Lists.StatisticsQueue. SendStatisticsRequest posts a single such string. The two methods meet
 * only through that list, and this class itself never reads from the queue.
 */
package WebServices.Out;

import DB.T_SettingsHandler;

import GarteZo.DectoStatic;

import Models.SensorReading;
import Models.Settings;

import Resources.SavedSettings;

import StaticVariables.Lists;

import Tools.Enums.SettingsEnums;
import Tools.Enums.UrlsList;
import Tools.ReadingConverter;

import android.content.Context;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsSender
{


    private Context ctx;
    private T_SettingsHandler SettingsHandler;
    /**
     * Supplies the device, location and sensor sections of each event.
     */
    private ReadingConverter ReadingConverter;

    public StatisticsSender(Context _ctx)
    {
        ctx = _ctx;
        SettingsHandler = new T_SettingsHandler(ctx);
        ReadingConverter = new ReadingConverter(ctx);
    }

    /**
     * The time stamp is taken when the event is queued, not when it is sent. If a JSONException
     * occurs, the fields added up to that point are still queued as a partial message.
     */
    public void EnqueueUsageStatistic(String statisticEventType, SensorReading sensorReading)
    {
        JSONObject jsAddAppStatReq = new JSONObject();

        try
        {
            jsAddAppStatReq.put("messageType", "app_statistics");
            jsAddAppStatReq.put("time_millis", System.currentTimeMillis());
            jsAddAppStatReq.put("eventType", statisticEventType);
            jsAddAppStatReq.put("device", ReadingConverter.GetDeviceData());

            // Location is included only when GPS is enabled and a current location is known.
            // Otherwise the key is absent.
            if (DectoStatic.GPS_Enabled)
            {
                if (DectoStatic.CurrentDeviceLocation != null)
                {
                    jsAddAppStatReq.put("location", ReadingConverter.GetLocation());
                }
            }

            if (sensorReading != null) jsAddAppStatReq.put("sensor", ReadingConverter.GetSensorData(sensorReading));

            JSONObject jsUserInfo = GetUserInfo();
            if (jsUserInfo != null) jsAddAppStatReq.put("userinfo", jsUserInfo);

        } catch (JSONException e)
        {
        }

        // The queue is created on first use and is shared across all instances.
        if (Lists.StatisticsQueue == null) Lists.StatisticsQueue = new ArrayList<>();
        Lists.StatisticsQueue.add(jsAddAppStatReq.toString());
    }

    /**
     * Returns null unless age, weight and length all parse to non-zero integers, so a partial
     * profile sends no "userinfo" at all. Sex is 1 only when the stored value equals
     * PersonSexChoises.Male, and 0 otherwise, including when it is unset. The length value goes
     * out under the key "height".
     */
    private JSONObject GetUserInfo()
    {
        JSONObject jsUserInfo = null;
        int Age = 0, Weight = 0, Length = 0, Sex = 0;
        Settings age = SavedSettings.GetSettingsByName(SettingsEnums.SettingsNamesEnum.PersonAge);
        if (age != null && age.Value != null && !age.Value.isEmpty())
        {
            Age = Integer.parseInt(age.Value);
        }
        Settings weight = SavedSettings.GetSettingsByName(SettingsEnums.SettingsNamesEnum.PersionWeightKg);
        if (weight != null && weight.Value != null && !weight.Value.isEmpty())
        {
            Weight = Integer.parseInt(weight.Value);
        }
        Settings length = SavedSettings.GetSettingsByName(SettingsEnums.SettingsNamesEnum.PersonLengthCm);
        if (length != null && length.Value != null && !length.Value.isEmpty())
        {
            Length = Integer.parseInt(length.Value);
        }
        Settings sex = SavedSettings.GetSettingsByName(SettingsEnums.SettingsNamesEnum.PersonSex);
        if (sex != null && sex.Value != null && sex.Value.equals(SettingsEnums.PersonSexChoises.Male))
        {
            Sex = 1;
        }

        if (Age != 0 && Weight != 0 && Length != 0)
        {
            jsUserInfo = new JSONObject();
            try
            {
                jsUserInfo.put("age", Age);
                jsUserInfo.put("weight", Weight);
                jsUserInfo.put("height", Length);
                jsUserInfo.put("sex", Sex);
            } catch (JSONException e)
            {
            }
        }

        return jsUserInfo;
    }

    public void SendStatisticsRequest(String appstat)
    {
        try
        {
            // Null or empty strings return before any connection is opened.
            if (appstat == null || (appstat != null && appstat.length() == 0)) return;
            try
            {
                URL url = new URL(UrlsList.DectoAPIUrl);
                URLConnection connection = url.openConnection();
                HttpURLConnection httppost = (HttpURLConnection) connection;
                // Waits up to 30 seconds to connect and up to 90 seconds for the reply.
                httppost.setConnectTimeout(30000);
                httppost.setReadTimeout(90000);
                httppost.setDoInput(true);
                httppost.setDoOutput(true);
                httppost.setRequestMethod("POST");
                httppost.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                DataOutputStream os = new DataOutputStream(httppost.getOutputStream());
                // The queued string is written as-is, encoded with the platform default charset by
                // getBytes().
                os.write(appstat.getBytes());
                os.close();
                // Asking for the response code completes the exchange; neither the code nor the
                // response body is used afterwards, and the connection is then released.
                int respCode = httppost.getResponseCode();
                httppost.disconnect();
            } catch (Exception e)
            {
                // Errors are printed and dropped. There is no retry, and the caller is not told.
                e.printStackTrace();
            }
        } catch (Exception e)
        {
        }
    }
}
