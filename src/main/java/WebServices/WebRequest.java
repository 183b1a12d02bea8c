/*
 * Sends one request to the API on an AsyncTask worker thread and hands the reply to a listener on
 * the main thread. The Request supplies the method and body. getResponse always targets the fixed
 * API URL, logs method, body, status and reply at debug level, and returns the reply text or null
 * on failure. onPostExecute passes that value, null included, to the listener and catches anything
 * the listener throws.
 */
package WebServices;

import Tools.Enums.UrlsList;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class WebRequest extends AsyncTask<String, Void, String>
{
    Request request;
    private OnRequestCompleted listener;

    public WebRequest(Request _request, OnRequestCompleted _listener)
    {
        this.request = _request;
        this.listener = _listener;
    }

    @Override
    protected void onPostExecute(String s)
    {
        super.onPostExecute(s);
        // A listener exception is printed and dropped, so it does not propagate out of the
        // main-thread callback.
        if (listener != null) {
            try {
                listener.onRequestCompleted(s, this.request);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * The execute arguments are not read; every input comes from the Request given to the
     * constructor.
     */
    @Override
    protected String doInBackground(String... params)
    {
        return this.getResponse();
    }

    public String getResponse()
    {
        String log= "";
        try
        {
            URL _url = new URL(UrlsList.DectoAPIUrl); // Create a URL object holding our url
            HttpURLConnection conn = (HttpURLConnection) _url.openConnection();

            //Set Method and headers
            conn.setConnectTimeout(90000);
            conn.setReadTimeout(90000);
            conn.setDoInput(true);

            // getMethod and getBodyJson are called several times in this method, so they should
            // return the same value on each call.
            conn.setRequestMethod(this.request.getMethod());
            conn.setRequestProperty("Content-Type", "application/json");

            log = request.getMethod() + " ";


            // A null or empty body skips the output stream entirely and leaves doOutput false, so
            // a GET can be sent.
            if (this.request.getBodyJson() != null && this.request.getBodyJson().length() > 0) {
                conn.setDoOutput(true);
                OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
                try {
                    writer.write(this.request.getBodyJson());
                    writer.flush();
                } finally {
                    writer.close();
                }

                log += "\nRequest body: " + this.request.getBodyJson();
            }

            InputStream in;
            // Reading the status code completes the request. A reply other than 200 or 201 is then
            // read from the error stream, so the listener still gets the server's body.
            int respCode = conn.getResponseCode();
            String respMessage = conn.getResponseMessage();

            //get reponse, from the error stream unless the code is 200 or 201
            if (respCode == HttpURLConnection.HTTP_OK || respCode == HttpURLConnection.HTTP_CREATED) {
                in = new BufferedInputStream(conn.getInputStream());
            } else {
                in = new BufferedInputStream(conn.getErrorStream());
            }

            String reply = null;

            log += "\n" + respCode + " " + respMessage;

            try {
                StringBuffer buffer = new StringBuffer();
                BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"), 8);
                String line;

                while ((line = br.readLine()) != null) {
                    buffer.append(line);
                    buffer.append("\r\n");
                }
                reply = buffer.toString();
                log += "\nRESPONSE: " + reply;

            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                in.close();
                Log.d("WebRequest", log);
            }
            // If reading failed, this returns null, after the stream has been closed and the log
            // written.
            return reply;

        }catch(Exception ex)
        {
            ex.printStackTrace();
            Log.d("WebRequest", log);
        }
        return null;
    }
}
