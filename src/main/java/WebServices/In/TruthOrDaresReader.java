/*
 * Fetches truth-or-dare entries from the API on a background thread. Only the entries whose
 * language matches the current locale are kept in Lists.truthOrDareDTOs. ReadFromServer starts
 * WebRequestRunnable, which starts a second thread that posts a get_truth_or_dares request through
 * WebRequestBuilder and passes the reply to the public ParseResponse.
 */
package WebServices.In;

import DTO.TruthOrDareDTO;

import StaticVariables.Lists;

import Tools.Enums.UrlsList;
import Tools.SharedMethods;

import WebServices.WebRequestBuilder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TruthOrDaresReader {

    public void ReadFromServer() {
        Thread webThread = new Thread(WebRequestRunnable);
        webThread.start();
    }

    Runnable WebRequestRunnable = new Runnable() {
        @Override
        public void run() {
            Thread webThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    JSONObject jsonParam = new JSONObject();
                    try {
                        jsonParam.put("messageType", "get_truth_or_dares");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    byte[] data = jsonParam.toString().getBytes();
                    String response = new WebRequestBuilder().GetResponse(UrlsList.DectoAPIUrl, data);
                    ParseResponse(response);
                }
            });
            webThread.start();
        }
    };

    public static void ParseResponse(String jsonString) {
        try {
            // An existing list is emptied in place first, so a failed request leaves it empty
            // rather than holding old entries.
            if (Lists.truthOrDareDTOs != null) {
                Lists.truthOrDareDTOs.clear();
            }
            JSONObject json = new JSONObject(jsonString);

            if (!json.has("error")) {
                JSONArray objects = json.getJSONArray("truth_or_dares");
                if (objects.length() == 0) {
                    Lists.truthOrDareDTOs = new ArrayList<>();
                } else {
                    for (int i = 0; i < objects.length(); i++) {
                        JSONObject tjson = objects.getJSONObject(i);
                        TruthOrDareDTO entity = new TruthOrDareDTO();
                        // Id and Lang are read for every entry. The remaining fields are read only
                        // once SharedMethods.isCurrentLocale accepts the language, so entries in
                        // other languages are skipped even if those fields are absent.
                        entity.Id = tjson.getLong("Id");
                        entity.Lang = tjson.getString("Lang");
                        if (SharedMethods.isCurrentLocale(entity.Lang)) {
                            entity.Given_Points = tjson.getInt("Given_Points");
                            entity.Type = tjson.getString("Type");
                            entity.Guide_Json = tjson.getString("Guide_Json");
                            Lists.truthOrDareDTOs.add(entity);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Errors are only printed, and entries added before the failing one stay in the list.
            e.printStackTrace();
        }
    }
}
