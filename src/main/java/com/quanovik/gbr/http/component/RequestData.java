/*
 * Collects form parameters for a query's POST body. The constructor adds "cmd" when the query's
 * command is not null, build() lets the query append its own pairs, and everything is encoded as a
 * UTF-8 url-encoded form entity.
 */
package com.quanovik.gbr.http.component;

import java.nio.charset.Charset;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntityHC4;
import org.apache.http.message.BasicNameValuePair;

/**
 * Класс формирует параметры Http запроса.
 * Хранит пары значений параметров Http запроса.
 */
public class RequestData {
    private final HttpQuery query;
    private final ArrayList<NameValuePair> parametrs=new ArrayList<NameValuePair>();
    
    public RequestData(HttpQuery aQuery) {
    	query = aQuery;
    	// CMD_EMPTY is null, so this comparison is a null check.
    	if (aQuery.getCMD() != HttpQuery.CMD_EMPTY){
            add("cmd",aQuery.getCMD());
    	}
    }
    
    public void add(String name, String value) {
        parametrs.add(new BasicNameValuePair(name, value));
    }

    /**
     * Each call appends the query's parameters to the same list again, so call it once per
     * instance.
     */
    public UrlEncodedFormEntityHC4 build() {
        query.addParametrs(this);
        return new UrlEncodedFormEntityHC4(parametrs, Charset.forName("UTF-8"));
    }

}
