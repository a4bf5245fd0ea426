/*
 * Repeats an empty command against the "event" address without limit, using the caller's delay and
 * a 20-second timeout, and passes each parsed reply to executeHandler. A lost connection is
 * reported only after errors last for TIME_OUT. error arms a one-shot timer, and a successful
 * reply or onStop cancels it. A 405 status triggers a logout instead.
 */
package com.quanovik.gbr.http.query;

import com.quanovik.gbr.GbrApplication;
import com.quanovik.gbr.http.component.HttpQuery;
import com.quanovik.gbr.http.component.RequestData;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class HttpQueryAjax extends HttpQuery {

    /**
     * Адрес по которому идет запрос
     */
    public final static String URL = "event";


    private final static int TIME_OUT = 20000;
    
    
    private final int delay;

    /**
     * Holds the pending disconnect timer. Null means none is armed, which keeps repeated errors
     * from stacking timers.
     */
    private TimerTask timer = null;
    
    /**
     * Конструктор
     */
    public HttpQueryAjax(int delay) {
        this.delay = delay;
        
    }

    @Override
    protected void addParametrs(RequestData request) {
    }

    @Override
    protected String getURL() {
        return URL;
    }

    @Override
    protected String getCMD() {
        return CMD_EMPTY;
    }

    @Override
    protected int getDelay() {
        return delay;
    }

    @Override
    protected int getRepeatCount() {
        return REPEAT_INFINITY;
    }

    @Override
    protected int getTimeOut() {
        return TIME_OUT;
    }

    @Override
    protected boolean handlerResponseOK(final String responseResult, final GbrApplication app) {
        try {
            // A reply that is not valid JSON is ignored, yet it still counts as contact with the
            // server below.
            executeHandler(getJSON(responseResult));
        } catch (JSONException ex) {
        }

        if(timer != null) {
            timer.cancel();
            timer = null;
        }       
        // onConnectToServer(true) fires only when the service was disconnected, not on every poll.
        if(!app.getService().isConnected())
            app.getService().onConnectToServer(true);

        return true;
    }

    @Override
    protected boolean handlerResponce(final String responseResult, final int responseCode, final GbrApplication app) {
        if(responseCode == 405) {
            app.getService().onLogoutFromServer();
            return true;
        }else{
        	return super.handlerResponce(responseResult, responseCode, app);
        }
    }

    
    @Override
    protected void error(final GbrApplication app) {
        if(timer == null) {
            timer = new TimerTask() {

                @Override
                public void run() {
                    // Clearing the field first lets a later error arm a new timer. The disconnect
                    // is reported only if the service still says it is connected.
                    timer = null;
                    if(app.getService().isConnected())
                        app.getService().onConnectToServer(false);
                }
            };
            (new Timer()).schedule(timer, TIME_OUT);
        }
    }

    
    @Override
    protected void onStop() {
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
    }
    
    
}
