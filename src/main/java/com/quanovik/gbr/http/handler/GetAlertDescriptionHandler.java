/*
 * Reads one alert description from the "id", "char" and "route" fields and passes them to
 * CommandService.onDescriptionAlert.
 */
package com.quanovik.gbr.http.handler;

import com.quanovik.gbr.CommandService;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAlertDescriptionHandler extends DataHandler {

    public static final String TYPE = "alert_char";

    @Override
    public void handlerCmd(JSONObject json, CommandService service) {
        try {
            // If any of the three fields is missing or has the wrong type, nothing is delivered
            // and the exception is only logged.
            service.onDescriptionAlert(
                    json.getInt("id"),
            		json.getString("char"),
                    json.getString("route"));
        } catch (JSONException ex) {
            Logger.getLogger(GetAlertDescriptionHandler.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    
}
