/*
 * Builds an Alert from each entry of the "alerts" array and passes them all to
 * CommandService.updateAlertList in one map keyed by getIdCust().
 */
package com.quanovik.gbr.http.handler;

import android.util.Log;

import com.quanovik.gbr.CommandService;
import com.quanovik.gbr.entity.Alert;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdAlertListHandler extends DataHandler {

    public static final String TYPE = "update_alert"; 

    @Override
    public void handlerCmd(JSONObject json, CommandService service) {
        try {
            JSONArray jsonArrayAlert = json.getJSONArray("alerts");
            HashMap<Integer, Alert> alertList = new HashMap<Integer, Alert>();
            for(int i = 0; i < jsonArrayAlert.length(); i++) {
                Alert alert = new Alert(jsonArrayAlert.getJSONObject(i));
                // When two entries share the same getIdCust value, only the later one stays in the
                // map.
                alertList.put(alert.getIdCust(), alert);
            }  

            service.updateAlertList(alertList);
            
        } catch (JSONException ex) {
            // One bad entry drops the whole update, so updateAlertList is not called.
            Log.d("ttt", "handlerCmd update_alert...", ex);
            
        }
    }

}
