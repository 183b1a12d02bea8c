/*
 * Fetches drunk-level texts from the API on a background thread and replaces the shared static
 * list with them. ReadFromServer sets the language from the main context, then starts a thread
 * running WebRequestRunnable. That thread posts to the API with the service name and the default
 * locale in the query string and reads the whole reply. Only for a 200 "OK" status with a
 * non-empty body does it pass the parsed JSON to ParseAndSaveTextsJson. Callers return at once,
 * and the list changes later, or not at all if any step fails.
 */
package WebServices.In;

import DB.T_DrunkTextsHandler;

import GarteZo.DectoStatic;

import Resources.AlcoBACText;
import Resources.Language;

import StaticVariables.Lists;

import Tools.Enums.QueryStringVariables;
import Tools.Enums.UrlsList;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlcoTextsReader {
    /**
     * Returns immediately, because the list is updated later on the worker thread; callers must
     * not expect it filled when this returns.
     */
    public void ReadFromServer(){
        Language.SetLanguage(DectoStatic.MainContext);
        Thread webThread = new Thread(WebRequestRunnable);
        webThread.start();
    }

    Runnable WebRequestRunnable = new Runnable() {
        @Override
        public void run() {
            try
            {
                // The locale's string form, such as "en_US", is sent as the lang parameter. No
                // request body is written, so every input travels in the query string.
                URL _url = new URL(UrlsList.DectoAPIUrl + "?" + QueryStringVariables.ServiceName + "=getdrunktexts&lang=" + Locale.getDefault().toString()); // Create a URL object holding our url
                URLConnection connection = _url.openConnection(); // Create a connection from the URL object
                HttpsURLConnection httppost = (HttpsURLConnection) connection; // Downcast to a HTTP connection

                httppost.setConnectTimeout(30000); // 30 seconds timeout in milliseconds
                httppost.setReadTimeout(90000); // 90 seconds timeout in milliseconds
                httppost.setDoInput(true); // Allow inputs
                httppost.setDoOutput(true); // Allow outputs
                httppost.setRequestMethod("POST"); // Set HTTP method as POST
                httppost.setRequestProperty("Content-Type", "application/json"); // Set content type

                // Opening the input stream sends the request. An error status makes this throw,
                // which lands in the outer catch without touching the list.
                InputStream in = new BufferedInputStream(httppost.getInputStream());
                int respCode = httppost.getResponseCode();
                String respMessage = httppost.getResponseMessage();

                StringBuffer buffer = new StringBuffer();

                //reads the response buffer to end.
                try {

                    // Lines are rejoined with "\r\n"; the separators do not affect JSON parsing.
                    BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"), 8);
                    String line = null;
                    while ((line = br.readLine()) != null) {
                        buffer.append(line);
                        buffer.append("\r\n");
                    }

                    String reply = buffer.toString();

                    // Besides code 200, the status text must equal "ok" ignoring case; otherwise
                    // the reply is read and then discarded.
                    if (respCode == HttpsURLConnection.HTTP_OK && respMessage != null && respMessage.length() > 0 && respMessage.toLowerCase().equals("ok") && reply.length() > 0)
                    {
                        //creates json object
                        JSONObject json = new JSONObject(reply);
                        //parse it and keep the texts in the static list.
                        ParseAndSaveTextsJson(json);
                    }

                } finally {
                    in.close();
                }
            }catch(Exception ex){
                // Any failure, including a malformed JSON reply, ends the thread silently with the
                // old list still in place.
                ex.getMessage();
            }
        }
    };

    private void ParseAndSaveTextsJson(JSONObject json) {

        new T_DrunkTextsHandler(DectoStatic.MainContext);

        try {
            JSONArray texts = json.getJSONArray("drunklevels");
            // The list is replaced only after the loop. A malformed entry therefore leaves the
            // previous list in place.
            ArrayList<AlcoBACText> drunkLevelTexts = new ArrayList<AlcoBACText>();
            for (int i = 0; i < texts.length(); i++) {
                JSONObject text = texts.getJSONObject(i);
                AlcoBACText t = new AlcoBACText();
                // getString and getInt throw for a missing key, which abandons the whole batch.
                // Only "lang" is optional: when it is absent, Language keeps its default.
                t.Text = text.getString("text");
                t.PointLevel = text.getInt("pointlevel");
                t.Server_Id = text.getInt("id");
                if(text.has("lang"))
                {
                    t.Language = text.getString("lang");
                }
                drunkLevelTexts.add(t);
            }
            Lists.DrunkLevelTexts = drunkLevelTexts;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
