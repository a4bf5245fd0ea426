/*
 * Sends the parameterless "page_init" command to the "cmd" address and feeds the JSON reply to
 * executeHandler. Neither a parse failure nor a transport error reaches the service: the first is
 * only logged, and error does nothing.
 */
package com.quanovik.gbr.http.query;

import com.quanovik.gbr.GbrApplication;
import com.quanovik.gbr.http.component.HttpQuery;
import com.quanovik.gbr.http.component.RequestData;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;

public class HttpQuerytInitClient extends HttpQuery{

    /**
     * Адрес по которому идет запрос
     */
    public final static String URL = "cmd";

    /**
     * Название запроса
     */
    public final static String CMD = "page_init";
      
    
    /**
     * Конструктор
     */
    public HttpQuerytInitClient() {
    }

    /**
     * Присоединение параметров к запросу
     * @param request
     */
    @Override
    protected void addParametrs(RequestData request){
    }

    protected String getURL(){
        return URL;
    }

    protected String getCMD(){
        return CMD;
    }

    /**
     * Запрос выполнен без ошибки
     * @param responseResult
     * @param app
     * @return
     */
    @Override
    protected boolean handlerResponseOK(final String responseResult, final GbrApplication app) {
        
        try {
            // A parse failure is logged, but the method still returns true, the same as for a
            // handled reply.
            executeHandler(getJSON(responseResult));
        } catch (JSONException ex) {
            Logger.getLogger(HttpQuerytInitClient.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        return true;
    }


    /**
     * Nothing is retried or reported here when the request fails.
     */
    @Override
    protected void error(GbrApplication app) {
    }
}
