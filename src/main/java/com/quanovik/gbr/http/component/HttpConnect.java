/*
 * Executes one HttpQuery as a scheduled task: each run posts the prepared form to the host, passes
 * the body and status to the query's handler, and decides whether to keep repeating. countRepeat
 * starts from the query's repeat count and drops by one per run unless it is REPEAT_INFINITY. A
 * handled response with count left sets it to zero. Stopping aborts the POST and cancels the
 * scheduled future, and an aborted POST or an interrupted thread makes later runs return at once.
 */
package com.quanovik.gbr.http.component;

import android.util.Log;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpEntity;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntityHC4;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPostHC4;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.protocol.BasicHttpContextHC4;
import org.apache.http.util.EntityUtilsHC4;

/**
 * Класс для выполнения Http запросов.
 * Данный класс повторяет запросы через указанное время.
 */
public class HttpConnect implements Runnable {

    private final HttpQuery query;
    private final HttpComponent component;
    private final BasicHttpContextHC4 context;
    private final AtomicInteger countRepeat;

    private ScheduledFuture<?> descriptor;

    private boolean https;
    private HttpPostHC4 post;

    public static HttpConnect build(HttpComponent component, HttpQuery query) {
        return new HttpConnect(component, query);
    }

    private HttpConnect(HttpComponent aComponent, HttpQuery aQuery) {
        component=aComponent;
        query = aQuery;
        query.setHttpConnect(this);
        context = new BasicHttpContextHC4();
        countRepeat = new AtomicInteger(aQuery.getRepeatCount());
    }

    void setDescriptor(ScheduledFuture<?> descriptor) {
        this.descriptor = descriptor;
    }

    void createHttpPost() {
        https = component.getHost().contains("https");
        // The host and query path are joined with no separator added.
        post = new HttpPostHC4(component.getHost() + query.getURL());
        reinitConfig();
    }

    /**
     * Builds a new form body from the query's current parameters and uses one timeout value for
     * socket, connect and connection-request waits; calling it again replaces both on the same
     * POST.
     */
    public void reinitConfig() {
        RequestData requestData = new RequestData(query);
        UrlEncodedFormEntityHC4 entity = requestData.build();
        post.setEntity(entity);
        RequestConfig config = RequestConfig.custom()
                .setSocketTimeout(query.getTimeOut())
                .setConnectTimeout(query.getTimeOut())
                .setConnectionRequestTimeout(query.getTimeOut())
                .build();
        post.setConfig(config);
    }

    HttpComponent getComponent() {
        return component;
    }

    AtomicInteger getCountRepeat() {
        return countRepeat;
    }

    @Override
    public void run() {
        if (isStop()) return;

        // Example: with NOT_REPEAT the count goes from 1 to 0 here, so isRepeatNow is false after
        // this run and the task stops.
        if (countRepeat.get() != HttpQuery.REPEAT_INFINITY) countRepeat.decrementAndGet();

        try {
            CloseableHttpClient http = component.getClient();
            CloseableHttpResponse response = http.execute(post, context);
            int statusCode = response.getStatusLine().getStatusCode();
            
            String response_result;
            try {
                HttpEntity entity = response.getEntity();
                response_result = EntityUtilsHC4.toString(entity);
                EntityUtilsHC4.consume(entity);
            } finally {
                response.close();
            }
            
            // By default a non-200 status reaches the query's error handler through
            // handlerResponseDefault, not through the catch block below.
            boolean handlerCompleted = query.handlerResponce(response_result, statusCode, getComponent().getApplication());
            // Example: count 3 becomes 2 on the first run; a true result sets it to 0 and stops,
            // while a false one leaves 2 tries.
            if (countRepeat.get() > 0 && handlerCompleted) resetCountRepeat();
            if (!isRepeatNow()) {
                stop();
            }
        } catch (Exception e) {
            Log.d("error", "", e);
            query.error(getComponent().getApplication());
            
            // Failures also use up a repeat; while some remain, the worker sleeps 5 seconds on top
            // of the schedule delay, and an interrupt during that sleep stops the connection.
            if (isRepeatNow()) {
                try {
                    TimeUnit.SECONDS.sleep(5);
                } catch (InterruptedException ex2) {
                    stop();
                }
            } else {
                stop();
            }
        }

    }
    
    boolean isRepeatNow() {
        return (countRepeat.get() > 0 || countRepeat.get() == HttpQuery.REPEAT_INFINITY);
    }
    
    public boolean isStop() {
        // An aborted POST also cancels the schedule, so a connection aborted elsewhere stops
        // repeating at its next run.
        if (post.isAborted() && descriptor != null) descriptor.cancel(true);
        return (post.isAborted() || Thread.currentThread().isInterrupted());
    }

    public void stop() {
        // Returning early keeps onStop to one call; an interrupted current thread also counts as
        // stopped, so stop then skips onStop and the abort.
        if (isStop()) return;
        query.onStop();
        post.abort();
        if (descriptor != null) descriptor.cancel(true);
    }

    void resetCountRepeat() {
        countRepeat.set(0);
    }

}
