/*
 * Uploads stored sensor readings that are not yet marked as uploaded, with one HTTP POST per
 * reading. SendAllReadingsRequest fetches the rows from T_ReadingsHandler and serializes each one
 * with ReadingConverter. It flags every attempted row as uploaded and also deletes the row when
 * local copies are not kept and the server answers OK. A failure on one reading does not stop the
 * others.
 */
package WebServices.Out;

import DB.T_ReadingsHandler;
import DB.T_SettingsHandler;

import Models.ReadingDBRow;

import Tools.Enums.UrlsList;
import Tools.ReadingConverter;
import Tools.SharedMethods;

import android.content.Context;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

public class ReadingsSender
{


    private Context ctx;
    private T_SettingsHandler SettingsHandler;
    private T_ReadingsHandler ReadingsHandler;
    private ReadingConverter ReadingConverter;

    public ReadingsSender(Context _ctx)
    {
        ctx = _ctx;
        SettingsHandler = new T_SettingsHandler(ctx);
        ReadingsHandler = new T_ReadingsHandler(ctx);
        ReadingConverter = new ReadingConverter(ctx);
    }

    public void SendAllReadingsRequest()
    {
        // A failure while fetching the list is swallowed silently, and nothing is sent.
        try
        {
            List<ReadingDBRow> readings = ReadingsHandler.GetAllReadingsNotUploaded();
            for (ReadingDBRow reading : readings)
            {
                try
                {
                    // A second guard on top of the query's own filter: a row that is already
                    // flagged is skipped without a request.
                    if (reading.UploadedTocloud == 1) continue;

                    URL url = new URL(UrlsList.DectoAPIUrl);
                    URLConnection connection = url.openConnection();
                    HttpURLConnection httppost = (HttpURLConnection) connection;
                    // Waits up to 30 seconds to connect and up to 90 seconds for data.
                    httppost.setConnectTimeout(30000);
                    httppost.setReadTimeout(90000);
                    httppost.setDoInput(true);
                    httppost.setDoOutput(true);
                    httppost.setRequestMethod("POST");
                    httppost.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    DataOutputStream os = new DataOutputStream(httppost.getOutputStream());
                    os.write(ReadingConverter.ReadingDBRowAsJson(reading).getBytes());

                    // Reading the input stream completes the exchange. An error status or a
                    // network failure throws here and lands in the outer catch, which still flags
                    // the row.
                    InputStream in = httppost.getInputStream();
                    int respCode = httppost.getResponseCode();
                    String respMessage = httppost.getResponseMessage();

                    StringBuffer strBuff = new StringBuffer();
                    try
                    {
                        // Each byte read becomes one char, so the body is reproduced faithfully
                        // only for single-byte text.
                        while (true)
                        {
                            int rr = in.read();
                            if (rr == -1)
                            {
                                break;
                            }
                            strBuff.append((char) rr);
                        }
                        String sServerResponse = strBuff.toString();

                        if (!SharedMethods.IsKeepLocalReadingsEnabled(ctx))
                        {
                            // A row is deleted only when local copies are not kept, the status is
                            // 200 and the status message is "ok" in any letter case, e.g. "OK".
                            if ((respCode == HttpURLConnection.HTTP_OK && respMessage != null && respMessage.length() > 0) && (respMessage.toLowerCase().equals("ok")))
                            {
                                ReadingsHandler.Delete(reading.Id);
                            }
                        }
                    } finally
                    {
                        // This runs whether or not the deletion happened, so a later call skips
                        // the reading through the check above.
                        reading.UploadedTocloud = 1;
                        ReadingsHandler.UpdateReadingrow(reading);
                        in.close();
                    }

                } catch (Exception e)
                {
                    // The failure path also flags the row, so a reading that failed to send is not
                    // attempted again.
                    reading.UploadedTocloud = 1;
                    ReadingsHandler.UpdateReadingrow(reading);
                    e.printStackTrace();
                }
            }

        } catch (Exception e)
        {
        }
    }
}
