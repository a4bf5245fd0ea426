/*
 * Converts the "param_alert" array into a map from each entry's "id" to an inner map of parameter
 * "type" to "str" text, then hands the whole structure to CommandService.onParametrAlert.
 */
package com.quanovik.gbr.http.handler;

import com.quanovik.gbr.CommandService;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateAlertDescriptionParamHandler extends DataHandler {

    public static final String TYPE = "alert_oper"; 

    @Override
    public void handlerCmd(JSONObject json, CommandService service) {
        try {
            // Example: [{id:7, param:[{type:1,str:"a"},{type:2,str:"b"}]}] becomes
            // {7:{1:"a",2:"b"}}.
            HashMap<Integer, HashMap<Integer, String>> paramAlerts = new HashMap<Integer, HashMap<Integer, String>>();

            JSONArray jsonArrayParam = json.getJSONArray("param_alert");
            for(int i = 0; i < jsonArrayParam.length(); i++) {
                JSONObject jsonParam = jsonArrayParam.getJSONObject(i);
                int idCust = jsonParam.getInt("id");
                HashMap<Integer, String> param = new HashMap<Integer, String>();
                JSONArray data = jsonParam.getJSONArray("param");
                for(int j = 0; j < data.length(); j++) {
                    JSONObject itemData = data.getJSONObject(j);
                    int typeParam = itemData.getInt("type");
                    String value = itemData. getString("str");
                    // A type repeated within one entry overwrites the earlier text for that type.
                    param.put(typeParam, value);                    
                }
                // A repeated id replaces the whole inner map built for the earlier entry.
                paramAlerts.put(idCust, param);
            }
            
            service.onParametrAlert(paramAlerts);
            
        } catch (JSONException ex) {
            // Any parse error means onParametrAlert is never called and the error is only logged.
            Logger.getLogger(UpdateAlertDescriptionParamHandler.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

}
