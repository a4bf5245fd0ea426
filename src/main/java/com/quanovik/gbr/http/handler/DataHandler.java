/*
 * Maps a response type string to a DataHandler subclass and builds a fresh instance of it on
 * request. Each subclass parses one kind of JSON payload and forwards the result to CommandService
 * through handlerCmd.
 */
package com.quanovik.gbr.http.handler;

import android.util.Log;

import com.quanovik.gbr.CommandService;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class DataHandler {

    /**
     * Filled once by the static block below. A new handler needs its TYPE and class added there,
     * or getHandlerInstance returns null for it.
     */
    private static final HashMap<String, Class<? extends DataHandler>> jsonHandler = new HashMap<String, Class<? extends DataHandler>>();

    //регистрация классов
    static {
        jsonHandler.put(AddCarListHandler.TYPE, AddCarListHandler.class);
        jsonHandler.put(UpdAlertListHandler.TYPE, UpdAlertListHandler.class);
        jsonHandler.put(GetAlertDescriptionHandler.TYPE, GetAlertDescriptionHandler.class);
        jsonHandler.put(UpdateAlertDescriptionParamHandler.TYPE, UpdateAlertDescriptionParamHandler.class);
        jsonHandler.put(UpdateAlertHistoryHandler.TYPE, UpdateAlertHistoryHandler.class);
    }

    /**
     * получение экземпляра хендлера по типу
     *
     * @param type тип хендлера
     * @return экземпляр или null
     */
    public static DataHandler getHandlerInstance(String type) {
        Log.d("ttt", "TYPE HANDLER: " + type);
        DataHandler curHandler = null;
        final Class<? extends DataHandler> curClass = jsonHandler.get(type);

        if (curClass != null) {
            try {
                // Reflection needs an accessible no-argument constructor. If construction fails,
                // null is returned, just as for an unknown type.
                curHandler = curClass.newInstance();
            } catch (InstantiationException ex) {
            } catch (IllegalAccessException ex) {
            }
        }

        return curHandler;
    }

    public abstract void handlerCmd(JSONObject json, CommandService service);
}
