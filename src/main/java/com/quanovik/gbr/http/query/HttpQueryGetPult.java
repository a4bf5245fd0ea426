/*
 * Announces the app to the server by sending its version and device identifier to the "mobile"
 * address, then reads the reply with ParserHTML. The reply's "right" code, server "version" and
 * "kernels" list decide what CommandService.onGetPult receives: a result flag, the final right
 * code and a list of Kernel objects. Errors are passed on only after the last repeat fails.
 */
package com.quanovik.gbr.http.query;

import com.quanovik.gbr.GbrApplication;
import com.quanovik.gbr.Lib;
import com.quanovik.gbr.entity.Kernel;
import com.quanovik.gbr.http.ParserHTML;
import com.quanovik.gbr.http.Properti;
import com.quanovik.gbr.http.component.HttpQuery;
import com.quanovik.gbr.http.component.RequestData;

import java.util.ArrayList;

/**
 * Запрос подключения мобильного приложения к пульту
 */
public class HttpQueryGetPult extends HttpQuery{
    /**
     * Адрес по которому идет запрос
     */
    public final static String URL = "mobile";
    public final static int RESULT_FAIL = 0;
    public final static int RESULT_SUCCESSFUL = 1;
    /**
     * Устройство не зарегистрировано на сервере
     */
    public final static int TYPE_DEVICE_NOT_REGISTERED_ON_SERVER = 0;    
    /**
     * Версия клиента не актуальна
     */
    public final static int TYPE_VERSION_CLIENT_FAIL = 2;   
    /**
     * Версия сервера не актуальна
     */
    public final static int TYPE_VERSION_SERVER_FAIL = 3;
    /**
     * Версия мобильного приложения
     */
    private final String version;
    /**
     *Идентификационный код устройства
     */
    private final String imei;

    /**
     * Конструктор
     * @param app
     */
    public HttpQueryGetPult(final GbrApplication app) {
        // Both values are read once, so every send of this instance carries the same version and
        // identifier.
        version = Lib.getVersion(app);
        imei = Lib.getIMEI(app);
    }
    
    /**
     * Передача параметров на сервер
     * @param request
     */
    protected void addParametrs(RequestData request){
        request.add("type", URL);
        request.add("version", version);
        request.add("imei", imei);
    }

    @Override
    protected boolean handlerResponseOK(String responseResult, final GbrApplication app) {
        int result = RESULT_FAIL;
        // Defaults to success, so a reply without a "right" value is treated as allowed.
        int typeRight = RESULT_SUCCESSFUL;        
        ArrayList<Kernel> listKernel = new ArrayList<Kernel>();

        String right = ParserHTML.getValue(false, responseResult, "right", "", "");
        if(right != null)
            typeRight = Integer.parseInt(right);
        
        if(typeRight == RESULT_SUCCESSFUL) { //попали на свой сервер

            // Servers older than "0.4.3 (10)", as judged by Lib.versionMinimumAllowable, are
            // rejected.
            if(Lib.versionMinimumAllowable(ParserHTML.getValue(false, responseResult, "version", "", ""), "0.4.3 (10)")) {
                    
                ArrayList<Properti> pultBuff = ParserHTML.getValuesProperties(
                        ParserHTML.getValue(false, responseResult, "kernels", "", ""),
                        "kernel", "id");

                for (Properti pult : pultBuff) {
                    // Each property's key is parsed as the Kernel's int argument, so a non-numeric
                    // key throws NumberFormatException.
                    listKernel.add(new Kernel(Integer.parseInt(pult.getKey()), pult.getValue()));
                }            
            } else {
                // In this case the kernel list stays empty.
                typeRight = TYPE_VERSION_SERVER_FAIL;
            }
        }
        
        // Example: no "right" and a new enough server give result 1, typeRight 1 and the kernels.
        // A "right" of "2" skips the version check and gives result 0, typeRight 2 and an empty
        // list.
        if(typeRight == RESULT_SUCCESSFUL)
            result = HttpQueryGetPult.RESULT_SUCCESSFUL;
        
        app.getService().onGetPult(result, typeRight, listKernel);
        return true;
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
    
    @Override
    protected void error(final GbrApplication app) { 
        if(getRemainingCountRepeat() == 0) //как последняя попытка
            app.getService().onGetPultError();
    }
    
    
    
}
