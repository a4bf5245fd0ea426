/*
 * Requests "get_alert_charact" for one id, given directly or taken from an Alert's getIdCust.
 * Failures are not reported, since error is empty.
 */
package com.quanovik.gbr.http.query;

import com.quanovik.gbr.GbrApplication;
import com.quanovik.gbr.entity.Alert;
import com.quanovik.gbr.http.component.HttpQuery;
import com.quanovik.gbr.http.component.RequestData;

public class HttpQueryGetAlertDescription extends HttpQuery{

    /**
     * Адрес по которому идет запрос
     */
    public final static String URL = "cmd";

    /**
     * Название запроса
     */
    public final static String CMD = "get_alert_charact";
    
    private final int idCust;
    
    public HttpQueryGetAlertDescription(Alert alert) {
        // Only the int id is kept, so later changes to the Alert do not affect the request.
        idCust = alert.getIdCust();
    }
    
    public HttpQueryGetAlertDescription(int idCust) {
        this.idCust = idCust;
    }

    @Override
    protected void addParametrs(RequestData request) {
        request.add("custid", String.valueOf(idCust));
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
     * Leaves failed requests unreported to the service.
     */
    @Override
    protected void error(GbrApplication app) {
    }

}
