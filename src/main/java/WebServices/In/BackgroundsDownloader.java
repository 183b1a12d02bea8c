/*
 * Loads theme records from the API and keeps local background images and their thumbnails in step
 * with a remote listing. DownloadBackgrounds posts an "app_get_themes" message through WebRequest,
 * and when the reply arrives it rebuilds the shared theme list from its JSON array. The
 * getBackgroundsFromFtp runnable separately lists remote file names. It downloads each one missing
 * from the backgrounds directory and makes a thumbnail for each one already present. A thumbnail
 * has the same file name as its background, in a thumbs directory, and both existence checks rely
 * on that name.
 */
package WebServices.In;

import DTO.ThemesDTO;

import GarteZo.DectoStatic;

import StaticVariables.Lists;

import Tools.SharedMethods;
import Tools.Enums.UrlsList;

import WebServices.OnRequestCompleted;
import WebServices.Request;
import WebServices.WebRequest;
import WebServices.WebRequestBuilder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BackgroundsDownloader {
    public BackgroundsDownloader() {
    }
    public void DownloadBackgrounds(){
        initThemes();
    }

    private void initThemes() {
        // WebRequest is an AsyncTask, so the request runs on a worker thread and the completion
        // callback runs on the main thread.
        WebRequest webRequest = new WebRequest(new Request() {
            @Override
            public String getMethod() {
                return "POST";
            }

            @Override
            public String getBodyJson() {
                // Starts empty, so if building the JSON fails, WebRequest sees an empty body and
                // sends the request without one.
                String jsonText = "";
                try {
                    // JSON olusturuluyor
                    JSONObject jo = new JSONObject();
                    jo.put("messageType", "app_get_themes");
                    jsonText = jo.toString();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                return jsonText;
            }
        }, new OnRequestCompleted() {
            @Override
            public void onRequestCompleted(String response, Request request) {
                try {
                    // If the response is null or not an array, this throws before the list is
                    // replaced, so the previous themes stay.
                    JSONArray ja = new JSONArray(response);
                    Lists.themesDTOs = new ArrayList<>();
                    for (int i = 0; i < ja.length(); i++) {
                        // Each entry is parsed under its own catch. An entry with a missing or
                        // mistyped field is dropped while the rest are kept.
                        try {
                            JSONObject jo = ja.getJSONObject(i);
                            ThemesDTO dto = new ThemesDTO();
                            dto.setId(jo.getLong("Id"));
                            dto.setTheme_Name(jo.getString("Theme_Name"));
                            dto.setPrice_In_Points(jo.getInt("Price_In_Points"));
                            dto.setTheme_Url_Port(jo.getString("Theme_Url_Port"));
                            dto.setTheme_Url_Land(jo.getString("Theme_Url_Land"));

                            Lists.themesDTOs.add(dto);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });
        webRequest.execute("background");
    }

    Runnable getBackgroundsFromFtp = new Runnable() {
        @Override
        public void run() {
            // listFiles returns null when the directory is missing or unreadable. fileExists
            // treats null as empty, so every listed file is then downloaded.
            File[] localfiles = new File(Tools.SharedMethods.GetDectoFilesDirecotry("backgrounds") + "/").listFiles();

            List<String> files = getFilenames();
            for (String file : files) {
                if (!fileExists(localfiles, file)) {
                    downloadAndSaveFile(file);
                } else {
                    createThumb(file);
                }
            }
        }
    };

    private void createThumb(String file) {
        try {
            // The directory is listed on each call, so a thumbnail written by an earlier call in
            // the same run is seen.
            File[] localthumbs = new File(Tools.SharedMethods.GetDectoFilesDirecotry("thumbs") + "/").listFiles();
            // An existing thumbnail is not regenerated, even if its background has changed.
            if (!fileExists(localthumbs, file)) {
                // The target size is 100 by 200 dp converted to pixels for the current density.
                // The source's aspect ratio is not kept.
                Bitmap bm = Bitmap.createScaledBitmap(android.graphics.BitmapFactory.decodeFile(Tools.SharedMethods.GetDectoFilesDirecotry("backgrounds") + "/" + file, new BitmapFactory.Options()),
                        (int) Tools.SharedMethods.convertDpToPixel(100, DectoStatic.MainContext),
                        (int) Tools.SharedMethods.convertDpToPixel(200, DectoStatic.MainContext), true);

                try {
                    FileOutputStream out = new FileOutputStream(Tools.SharedMethods.GetDectoFilesDirecotry("thumbs") + "/" + file);
                    bm.compress(Bitmap.CompressFormat.PNG, 50, out);
                    out.flush();
                    out.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                Log.d("BackgroundsDownloader", "Converted image to thumb: " + file);
            }

        } catch (Exception ex) {
            Log.e("BackgroundsDownloader", "Cannot convert image to thumb: " + file + "\n" + ex.getMessage());
        }

    }

    /**
     * Compares exact names, case-sensitively, by a linear scan.
     */
    private boolean fileExists(File[] localfiles, String file) {
        if (localfiles != null) {
            for (File f : localfiles) {
                if (f.getName().equals(file)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void downloadAndSaveFile(String filename) {
        // Names that do not end in ".png" are skipped here, including other quoted values picked
        // up by getFilenames.
        if (!filename.endsWith(".png")) {
            return;
        }
        try {
            URL url = new URL(UrlsList.AppBackgroundsUrl + filename);
            InputStream input = url.openStream();
            try {
                OutputStream output = new FileOutputStream(Tools.SharedMethods.GetDectoFilesDirecotry("backgrounds") + "/" + filename);
                try {
                    byte[] buffer = new byte[4 * 1024]; // or other buffer size
                    int read;

                    // read returns -1 only at end of stream, so each chunk of up to 4 KB is
                    // written until then.
                    while ((read = input.read(buffer, 0, buffer.length)) >= 0) {
                        output.write(buffer, 0, read);
                    }
                } finally {
                    output.close();
                }
            } finally {
                input.close();
            }
            // Runs after both streams are closed, so the decoder sees the complete file.
            createThumb(filename);
        } catch (Exception ex) {
            ex.printStackTrace();
            // A partial file would count as downloaded on the next run, so it is removed.
            new File(Tools.SharedMethods.GetDectoFilesDirecotry("backgrounds") + "/" + filename).delete();
        }
    }

    public static List<String> getFilenames() {
        List<String> files = new ArrayList<String>();
        try {
            // A null reply makes html.length() throw, and the catch below then returns the empty
            // list.
            String html = new WebRequestBuilder().GetResponseHtml(UrlsList.AppBackgroundsUrl, null);
            //reads the <a> tags for files.     <a href="KAYGAN-_0.png">KAYGAN-_0.png</a>
            int startindex = 0;
            // Collects the text between each pair of double quotes, not only href values. For <a
            // href="x/KAYGAN-_0.png">, the first quote sets startindex and the second takes
            // "x/KAYGAN-_0.png". The part after the last slash gives "KAYGAN-_0.png". With no
            // slash, lastIndexOf gives -1 and the whole value is kept.
            for (int i = 0; i < html.length(); i++) {
                char c = html.charAt(i);
                if (c == '"' && startindex == 0) {
                    startindex = i;
                } else if (c == '"') {
                    String file = html.substring(startindex + 1, i);
                    String name = file.substring(file.lastIndexOf('/') + 1, file.length());
                    files.add(name);
                    startindex = 0;
                }
            }
        }
        catch (NoClassDefFoundError ncdfe){
            ncdfe.printStackTrace();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }


        return files;
    }
}
