package com.quanovik.gbr.http.component;

import android.util.Log;

import com.quanovik.gbr.GbrApplication;
import com.quanovik.gbr.http.handler.DataHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Класс абстрактного Http запроса.
 * Позволяет задать параметры Http запроса.
 * Дочерний класс задает необходимые параметры запроса.
 */
public abstract class HttpQuery {
    /**
     * This is null and is compared by reference in RequestData; returning it from getCMD leaves
     * out the cmd parameter.
     */
    public final static String CMD_EMPTY = null;
    
    /**
     * Counts are total runs, so 1 means a single execution.
     */
    public final static int NOT_REPEAT=1;	//Нет повторения, разовое выполнение.
    public final static int REPEAT_INFINITY=-1;	//Бесконечноне количество повторов.
    /**
     * Allowed only with NOT_REPEAT; HttpComponent rejects it together with REPEAT_INFINITY.
     */
    public final static int NOT_DELAY=0;	//Нет задержки для повторов.
	
    /**
     * 32 seconds, used as the socket, connect and connection-request timeout.
     */
    public final static int TIME_OUT_DEFAULT=1000*32;

    private HttpConnect httpConnect;
    
    /**
     * Задает URL по которому идет обращение в RequestData.
     * @return URL для обращения. 
     */
    protected abstract String getURL();
    
    /**
     * Задает комманду по которой идет обращение в RequestData.
     * @return комманда. 
     */
    protected abstract String getCMD();
    
    /**
     * В обработчик переопределенного класса передается список запросов.
     * @param request - список запросов.
     */
    protected abstract void addParametrs(RequestData request);

    /**
     * Задает нужное число попыток повторения.
     * @return Число попыток. По умолчанию {@link HttpQuery#NOT_REPEAT}.
     */
    protected int getRepeatCount() {
        return NOT_REPEAT;
    }

    /**
     * Задает задержку между повторными посылками.
     * @return Число миллисекунд.
     */
    protected int getDelay() {
        return NOT_DELAY;
    }

    /**
     * Обрабатывает полученный ответ от сервра. Вызывает handlerResponseDefault.
     * Если необходим другой алгоритм переопределить.
     * @param responseResult - ответ сервера.
     * @return <code>true</code> - ответ был обработан.
     */
    protected boolean handlerResponce(String responseResult, int responseCode, GbrApplication app) {
        // Returning true ends a finite repeat series early; false keeps trying while repeats
        // remain.
        return handlerResponseDefault(responseResult, responseCode, app);
    }

    /**
     * Обрабатывает полученный ответ.
     * @param responseResult - ответ сервера.
     * @return <code>true</code> - ответ был обработан.
     */
    protected boolean handlerResponseOK(String responseResult, GbrApplication app) {
        return true;
    }    
    
    /**
     * Обрабатывает полученный ответ от сервра. 
     * @param response_result - ответ сервера.
     * @return <code>true</code> - ответ был обработан.
     */    
    protected boolean handlerResponseDefault(String response_result, int responseCode, GbrApplication app) {
        boolean result = false;
        // Only 200 counts as success. Any other status, including other 2xx codes, calls error and
        // returns false.
        switch (responseCode) {
            case 200:
                result = handlerResponseOK(response_result, app);
                break;
            default:
                error(app);
                break;
        }
        return result;
    }
    
    /**
     * Обработчик ошибки при выполнении Http запроса.
     * <p> Метод вызывается при при неудачной попытке.
     */
    protected abstract void error(GbrApplication app);
    
    /**
     * Метод вызывается при остановке выполнения Http запросов.
     */
    protected void onStop() {
    }
    
    /**
     * Возвращает число оставшихся повторений Http запроса.
     * @return Число оставшихся повторений.
     */
    protected int getRemainingCountRepeat() {
        // Works only after HttpComponent.runQuery has attached the connection; before that
        // httpConnect is null and this throws NullPointerException.
        return httpConnect.getCountRepeat().get();
    }
    
    /**
     * Задает время ожидания ответа от сервера.
     * <p> Метод вызывается при инициализции запроса.
     * @return Таймаут ожидания в милисекундах.
     */
    protected int getTimeOut() {
        return HttpQuery.TIME_OUT_DEFAULT;
    }

    void setHttpConnect(HttpConnect aHttpConnect) {
        httpConnect = aHttpConnect;
    }

    protected JSONObject getJSON(String response) throws JSONException {
        return new JSONObject(response);
    }

    protected boolean executeHandler(JSONObject json) {
        boolean res = false;
        try {
            // A non-string evt throws ClassCastException, which is not caught here.
            String type = (String) json.get("evt");
            if (type.equalsIgnoreCase("group_event")) {
                // Это групповое событие
                JSONArray dataList = (JSONArray) json.get("gdata");
                // Each gdata entry is dispatched by its own evt. The group result is true even if
                // no entry had a handler.
                for (int i = 0; i < dataList.length(); i++) {
                    JSONObject object = (JSONObject) dataList.get(i);
                    type = (String) object.get("evt");
                    res = handler(DataHandler.getHandlerInstance(type), object);
                }
                res = true;
            } else {
                // Это обычное событие
                res = handler(DataHandler.getHandlerInstance(type), json);
            }
        } catch (JSONException ex) {
            // After a JSON error the method returns whatever result was set before the error,
            // false if none was.
            Log.d("ttt", "JSON ОШИБКА", ex);
        }
        return res;

    }

    private boolean handler(DataHandler handler, JSONObject json) {
        boolean handled = false;
        if (handler != null) {
            // The handler receives the application's service.
            handler.handlerCmd(json, httpConnect.getComponent().getApplication().getService());
            handled = true;
        }
        return handled;
    }

}
