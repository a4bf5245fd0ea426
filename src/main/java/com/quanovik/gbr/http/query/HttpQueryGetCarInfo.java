/*
 * Sends "getcarinfo" with the car's id and passes the JSON reply to executeHandler. Both transport
 * errors and an unparseable reply end in CommandService.loadError.
 */
package com.quanovik.gbr.http.query;

import com.quanovik.gbr.GbrApplication;
import com.quanovik.gbr.entity.Car;
import com.quanovik.gbr.http.component.HttpQuery;
import com.quanovik.gbr.http.component.RequestData;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;

public class HttpQueryGetCarInfo extends HttpQuery{

    public final static String URL = "cmd";

    /**
     * Название запроса
     */
    public final static String CMD = "getcarinfo";
   
    private final Car car;
    
    /**
     * Конструктор
     */
    public HttpQueryGetCarInfo(Car car) {
        this.car = car;
    }

    @Override
    protected String getURL() {
        return URL;
    }

    @Override
    protected String getCMD() {
        return CMD;
    }

    /**
     * Передача параметров на сервер
     */
    @Override
    protected void addParametrs(RequestData request) {
        // Only the car id is sent; the rest of the Car object is not used.
        request.add("carid", String.valueOf(car.getId()));
    }

    @Override
    protected boolean handlerResponseOK(String responseResult, GbrApplication app) {
        try {
            // A JSON parse failure is logged and then routed through error, so the service sees it
            // the same way as a failed request.
            executeHandler(getJSON(responseResult));
        } catch (JSONException ex) {
            Logger.getLogger(HttpQueryGetCarInfo.class.getName()).log(Level.SEVERE, null, ex);
            error(app);
        }    

        // Returns true in both the success and the parse-failure branch.
        return true;
    }

    @Override
    protected void error(GbrApplication app) {
        app.getService().loadError();
    }

}
