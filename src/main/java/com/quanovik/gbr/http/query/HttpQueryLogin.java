/*
 * Logs in to a chosen kernel by sending type "mobile", the login, the password and kernelId to the
 * "main" address, optionally repeating a caller-given number of times. The reply's "auth" code and
 * "text" message go to CommandService.onAuthorization with a last-attempt flag, and the service's
 * answer is returned. Failures reach onAuthorizationError only after the last attempt.
 */
package com.quanovik.gbr.http.query;

import com.quanovik.gbr.GbrApplication;
import com.quanovik.gbr.http.ParserHTML;
import com.quanovik.gbr.http.component.HttpQuery;
import com.quanovik.gbr.http.component.RequestData;

/**
 * Авторизация в системе
 */
public class HttpQueryLogin extends HttpQuery{
    /**
     * Адрес по которому идет запрос
     */
    public final static String URL = "main";

    /**
     * Период между автоматическими повторениями запроса
     */
    private final static int DELAY = 5000;

    /**
     * Авторизация пользователя запрещена
     */
    public final static int RESULT_FAIL = 0;    
    /**
     * Авторизация пользователя разрешена
     */
    public final static int RESULT_SUCCESSFUL = 1;

    /**
     * Логин
     */
    private final String login;
    /**
     * Пароль
     */
    private final String password;
       
    private final int idKernel;
    private final int countRepeat;
    
    /**
     * Конструктор
     * @param login
     * @param password
     * @param idKernel
     */
    public HttpQueryLogin(String login, String password, int idKernel) {
        // By default there is a single attempt with no repeats.
        this(login, password, idKernel, NOT_REPEAT);   
    }
    
    public HttpQueryLogin(String login, String password, int idKernel, int countRepeat) {
        this.login = login;
        this.password = password;
        this.idKernel = idKernel;
        this.countRepeat = countRepeat;
    }
        
    /**
     * Передача параметров на сервер
     * @param request
     */
    protected void addParametrs(RequestData request){
        request.add("type", "mobile");
        request.add("login", login);
        request.add("password", password);
        request.add("kernelId", String.valueOf(idKernel));
    }

    protected String getURL(){
        return URL;
    }

    /**
     * Основной запрос уходит с пустого
     * @return
     */
    protected String getCMD(){
        return HttpQuery.CMD_EMPTY;
    }

    
    protected int getDelay() {  
        // Uses the base delay for a one-shot login, and the fixed 5-second DELAY only when repeats
        // are configured.
        return getRepeatCount() == NOT_REPEAT ? super.getDelay() : DELAY;
    }
    
    protected int getRepeatCount() {
        return countRepeat;
    }
            
    @Override
    protected boolean handlerResponseOK(String responseResult, final GbrApplication app) {
        
        String auth = ParserHTML.getValue(false, responseResult, "auth", "", "");
        // A missing or non-numeric "auth" value makes Integer.parseInt throw, so onAuthorization
        // is not reached.
        int resultLogin = Integer.parseInt(auth);
        String msg = ParserHTML.getValue(false, responseResult, "text", "", "");
        
        // A remaining count of 0 marks the final attempt, which lets the service tell a last
        // refusal from one that will be retried.
        return app.getService().onAuthorization(resultLogin, msg, getRemainingCountRepeat() == 0);
    }

    
    @Override
    protected void error(final GbrApplication app) { 
        if(getRemainingCountRepeat() == 0) 
            app.getService().onAuthorizationError();
    }

}
