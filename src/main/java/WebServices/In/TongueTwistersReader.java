/*
 * Downloads tongue twisters from the API over HTTPS and stores each one through T_TwistersHandler,
 * then calls TongueTwister.InitTwistersList. ReadFromServer starts a background thread running
 * WebRequestRunnable. That runnable posts to the gettwisters service and reads the whole reply. It
 * passes the reply to ParseAndSaveTwistersJson only when the status is 200 with message OK.
 * InitTwistersList runs after every attempt, whether the download succeeded or not.
 */
package WebServices.In;

import DB.T_TwistersHandler;

import GarteZo.DectoStatic;

import Resources.TongueTwister;

import Tools.Enums.QueryStringVariables;
import Tools.Enums.UrlsList;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TongueTwistersReader {

    public  void ReadFromServer(){
        Thread webThread = new Thread(WebRequestRunnable);
        webThread.start();
    }

    Runnable WebRequestRunnable = new Runnable() {
        @Override
        public void run() {
            try
            {
                // The service is chosen by a query string parameter, and the POST carries no body.
                URL _url = new URL(UrlsList.DectoAPIUrl+ "?"+ QueryStringVariables.ServiceName + "=gettwisters");
                URLConnection connection = _url.openConnection();
                // The cast throws for a non-HTTPS connection, and that exception is caught below.
                HttpsURLConnection httppost = (HttpsURLConnection) connection;

                httppost.setConnectTimeout(30000);
                httppost.setReadTimeout(90000);
                httppost.setDoInput(true);
                httppost.setDoOutput(true);
                httppost.setRequestMethod("POST");
                httppost.setRequestProperty("Content-Type", "application/json");

                int respCode = httppost.getResponseCode();
                String respMessage = httppost.getResponseMessage();
                InputStream in = httppost.getInputStream();

                try {
                    StringBuffer buffer = new StringBuffer();
                    // Lines are rejoined with CRLF, so the original line endings of the reply are
                    // not kept before JSON parsing.
                    BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"), 8);
                    String line = null;
                    while ((line = br.readLine()) != null) {
                        buffer.append(line + "\r\n");
                    }
                    in.close();
                    String reply = buffer.toString();
                    // The reply is parsed only for status 200, a response message equal to ok in
                    // any letter case, and a non-empty body.
                    if (respCode == HttpsURLConnection.HTTP_OK && respMessage != null && respMessage.length() > 0 && respMessage.toLowerCase().equals("ok") && reply.length() > 0 ) {
                        JSONObject json = new JSONObject(reply);
                        ParseAndSaveTwistersJson(json);
                    }
                }
                finally
                {
                    in.close();
                }
            }
            catch(Exception ex)
            {
                ex.getMessage();
            }
            // This call sits outside the try, so it also runs after network or parse failures.
            TongueTwister.InitTwistersList();
        }
    };

    private void ParseAndSaveTwistersJson(JSONObject json)
    {
        T_TwistersHandler TwistersHandler = new T_TwistersHandler(DectoStatic.MainContext);
        try {
            JSONArray twisters = json.getJSONArray("twisters");
            // A JSON error stops the loop, so twisters before the bad entry stay saved and the
            // later ones are skipped.
            for (int i = 0; i < twisters.length(); i++) {
                JSONObject twister = twisters.getJSONObject(i);
                TongueTwister t = new TongueTwister();
                t.Text = twister.getString("text");
                t.Language = twister.getString("lang");
                t.Level = twister.getInt("level");
                t.Server_Id = twister.getInt("id");
                TwistersHandler.SaveOrUpdateByServerID(t);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
}
