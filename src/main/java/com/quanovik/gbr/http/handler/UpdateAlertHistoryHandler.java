/*
 * Parses the "history_alerts" array into a map from each "id" to a list of HistoryAlert records.
 * The records are built from the "date", "type" and "event" fields of the item's "hist" array, and
 * the map is then passed to CommandService.onHistoryAlert. A malformed item anywhere discards the
 * whole batch.
 */
package com.quanovik.gbr.http.handler;

import com.quanovik.gbr.CommandService;
import com.quanovik.gbr.Const;
import com.quanovik.gbr.entity.HistoryAlert;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateAlertHistoryHandler extends DataHandler {

    public static final String TYPE = "alert_history"; 

    @Override
    public void handlerCmd(JSONObject json, CommandService service) {
        try {
            // An empty "hist" array still produces an entry, holding an empty list.
            HashMap<Integer, ArrayList<HistoryAlert>> historyAlertList = new HashMap<Integer, ArrayList<HistoryAlert>>();

            JSONArray jsonArrayHistory = json.getJSONArray("history_alerts");
            for(int i = 0; i < jsonArrayHistory.length(); i++) {
                JSONObject item = jsonArrayHistory.getJSONObject(i);
                int idCust = item.getInt("id");
                ArrayList<HistoryAlert> history = new ArrayList<HistoryAlert>();
                JSONArray historyValue = item.getJSONArray("hist");
                for(int j = 0; j < historyValue.length(); j++) {
                    JSONObject itemData = historyValue.getJSONObject(j);
                    // Records keep their JSON order. "date" is read as a long, so values beyond
                    // the int range are kept.
                    history.add(new HistoryAlert(
                            itemData.getLong("date"),
                            itemData.getInt("type"),
                            itemData.getString("event")
                    ));
                }
                // A later item with the same id replaces the earlier list instead of merging with
                // it.
                historyAlertList.put(idCust, history);
            }
            
            // The first argument is always HISTORY_REPLACE, whatever the response held.
            service.onHistoryAlert(Const.HISTORY_REPLACE, historyAlertList);
            
        } catch (JSONException ex) {
            Logger.getLogger(UpdateAlertHistoryHandler.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

}
