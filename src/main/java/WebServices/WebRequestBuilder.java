package WebServices;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

/**
 * Both methods block until the whole response is read, so callers run them on their own threads.
 * Each returns the body with lines joined by "\r\n", or null on any failure.
 */
public class WebRequestBuilder {
    /**
     * Gets the Json data form request. takes the url and the data that will be post to the server
     * @param url The URL that should be called
     * @param data The data that should be posted to the server, as byte array.
     * @return the Json string. NULL if any error occurs.
     */
    public String GetResponse(String url, byte[] data){

        try {
            URL _url = new URL(url); // Create a URL object holding our url
            URLConnection connection = _url.openConnection(); // Create a connection from the URL object
            // A non-https URL makes this cast throw; the catch below then returns null.
            HttpsURLConnection httppost = (HttpsURLConnection) connection; // Downcast to a HTTP connection

            httppost.setConnectTimeout(30000); // 30 seconds timeout in milliseconds
            httppost.setReadTimeout(90000); // 90 seconds timeout in milliseconds
            httppost.setDoInput(true); // Allow inputs
            httppost.setDoOutput(true); // Allow outputs
            httppost.setRequestMethod("POST"); // Set HTTP method as POST
            httppost.setRequestProperty("Content-Type", "application/json"); // Set content type
            // Write data <-- Here you set the data you wished to post.

            if(data != null) {
                DataOutputStream dos = new DataOutputStream(httppost.getOutputStream());
                dos.write(data);
            }

            //read the response.
            httppost.getResponseCode();
            httppost.getResponseMessage();

            InputStream in = new BufferedInputStream(httppost.getInputStream());
            try {
                StringBuffer buffer = new StringBuffer();
                BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"), 8);
                String line = null;
                while ((line = br.readLine()) != null) {
                    buffer.append(line);
                    buffer.append("\r\n");
                }

                // The finally block still runs after this return, so the stream is closed on
                // success as well.
                return buffer.toString();
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                in.close();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Gets the HTML data from URL
     * @param url The URL that should be called
     * @param data The data that should be sent to the server, as byte array.
     * @return the Html string. NULL if any error occurs.
     */
    public String GetResponseHtml(String url, byte[] data){

        try {
            URL _url = new URL(url); // Create a URL object holding our url
            URLConnection connection = _url.openConnection(); // Create a connection from the URL object
            HttpsURLConnection httppost = (HttpsURLConnection) connection; // Downcast to a HTTP connection

            httppost.setConnectTimeout(30000); // 30 seconds timeout in milliseconds
            httppost.setReadTimeout(90000); // 90 seconds timeout in milliseconds
            httppost.setRequestMethod("GET"); // Set HTTP method as GET

            if (data != null) {
                httppost.setDoOutput(true); // Allow outputs
                DataOutputStream dos = new DataOutputStream(httppost.getOutputStream());
                dos.write(data);
            }

            //read the response.
            httppost.getResponseCode();
            httppost.getResponseMessage();

            InputStream in = new BufferedInputStream(httppost.getInputStream());

            try {
                StringBuffer buffer = new StringBuffer();
                BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"), 8);
                String line = null;
                while ((line = br.readLine()) != null) {
                    buffer.append(line);
                    buffer.append("\r\n");
                }

                return buffer.toString();
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                in.close();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }
}
