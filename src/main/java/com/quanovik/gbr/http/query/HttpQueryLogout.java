package com.quanovik.gbr.http.query;

import android.content.Intent;

import com.quanovik.gbr.GbrApplication;
import com.quanovik.gbr.http.component.HttpQuery;
import com.quanovik.gbr.http.component.RequestData;

/**
 * Запрос на отключение.
 */
public class HttpQueryLogout extends HttpQuery{

    /**
     * Адрес по которому идет запрос
     */
    public final static String URL = "cmd";

    /**
     * Название запроса
     */
    public final static String CMD = "logout";
      
    /**
     * Нет авторизации
     */
    public final static int TYPE_NO_AUTHORIZATION = 1;
    
    /**
     * Logout reason codes continue the series started by TYPE_NO_AUTHORIZATION.
     */
    public final static int TYPE_USER_DELETE = 2;
    
    public final static int TYPE_SERVER_REBOOT = 3;
    
    public final static int TYPE_DELETE_LAST_KERNEL = 4;
    
    public final static int TYPE_NOT_RIGHT = 5;
        
    /**
     * A shorter wait of 5000 ms than the poll request uses.
     */
    private final static int TIME_OUT = 5000;
    
    /**
     * The same intent goes to both the success and error callbacks, so the logoutUser flag arrives
     * either way.
     */
    public final Intent intent;
    
    /**
     * Конструктор
     * @param logoutUser отключить пользователя
     */
    public HttpQueryLogout(boolean logoutUser) {
        // Extra key "logoutUser" is how the receivers tell a user logout from a session drop.
        intent = new Intent().putExtra("logoutUser", logoutUser);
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
     * Время ожидания ответа
     * @return
     */
    @Override
    protected int getTimeOut() {
        return TIME_OUT; 
    }

    
    /**
     * Запрос выполнен без ошибки
     * @param responseResult
     * @param app
     * @return
     */
    @Override
    protected boolean handlerResponseOK(final String responseResult, final GbrApplication app) {        
        // The body of the response is ignored; any OK reply counts as logged out.
        app.getService().onLogoutAtClient(intent);
        return true;
    }

    @Override
    protected void error(GbrApplication app) { 
        // The service still gets the intent, so it can finish the logout locally.
        app.getService().onLogoutAtClientError(intent);
    }
}
