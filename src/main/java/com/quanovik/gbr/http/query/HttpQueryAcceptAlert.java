/*
 * Sends the "get_alert_accept" command with the car id and the alert's getIdCust value, and leaves
 * response handling to the inherited default. On failure it re-enables the given button and
 * reports the alert through onAcceptAlertError.
 */
package com.quanovik.gbr.http.query;

import android.widget.Button;

import com.quanovik.gbr.GbrApplication;
import com.quanovik.gbr.entity.Alert;
import com.quanovik.gbr.http.component.HttpQuery;
import com.quanovik.gbr.http.component.RequestData;

public class HttpQueryAcceptAlert extends HttpQuery{

    /**
     * Адрес по которому идет запрос
     */
    public final static String URL = "cmd";

    /**
     * Название запроса
     */
    public final static String CMD = "get_alert_accept";
    
    private final int idCar;
    private final Alert alert;
    private final Button button;
    
    public HttpQueryAcceptAlert(int idCar, Alert alert, Button button) {
        this.idCar = idCar;
        this.alert = alert;
        this.button = button;
    }

    @Override
    protected void addParametrs(RequestData request) {
        request.add("carid", String.valueOf(idCar));
        request.add("custid", String.valueOf(alert.getIdCust()));
    }

    @Override
    protected String getURL() {
        return URL;
    }

    @Override
    protected String getCMD() {
        return CMD;
    }

    @Override
    protected void error(GbrApplication app) {
        // View.post queues the change on the button's UI thread, so this works whatever thread
        // calls error.
        button.post(new Runnable() {
            public void run() {
                button.setEnabled(true);
            }
        });
        app.getService().onAcceptAlertError(alert);
    }

    @Override
    protected boolean handlerResponce(final String responseResult, int responseCode, final GbrApplication app) {
    	// There is no custom parsing here; the inherited handlerResponseDefault decides the
    	// outcome.
    	return handlerResponseDefault(responseResult, responseCode, app);
    }
}
