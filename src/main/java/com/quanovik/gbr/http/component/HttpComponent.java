/*
 * Runs HttpQuery requests against one host through a pooled Apache HttpClient and a scheduled
 * thread pool. runQuery rejects an infinite repeat with no delay, builds an HttpConnect bound to
 * this component and prepares its POST. It then schedules the connection once or with a fixed
 * delay and returns it so callers can stop it. While running, HttpConnect reads the host, client
 * and application back through the package getters, and shutdown closes the client and pool and
 * stops the executor.
 */
package com.quanovik.gbr.http.component;

import com.quanovik.gbr.GbrApplication;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * Http компонент для выполнения Http запросов.
 * Класс позволяет выполнять Http запросы на указанный хост один раз
 * или с заданной периодичностью. Хранит пул подключений.
 */
public class HttpComponent {

    /**
     * Prefix of every request URL; each query's getURL() is appended directly to it.
     */
    private final String host;
    private final GbrApplication application;

    private final PoolingHttpClientConnectionManager pool;
    private final CloseableHttpClient client;
    private final ScheduledThreadPoolExecutor executor;

    /**
     * Конструктор.
     * @param host - Адрес хоста на который происходит отправка.
     */
    public HttpComponent(GbrApplication application, String host) {
        this.host = host;
        this.application = application;

        pool = new PoolingHttpClientConnectionManager();
        // Both limits are 100, so a single host can use the whole pool.
        pool.setMaxTotal(100);
        pool.setDefaultMaxPerRoute(100);

        client = HttpClients.custom().setConnectionManager(pool).build();
        
         // Core size 100 sets the worker count; CallerRunsPolicy only acts on rejected tasks, and
         // once the executor is shut down it discards them.
         executor = new ScheduledThreadPoolExecutor(100,
                new ThreadPoolExecutor.CallerRunsPolicy());
    }

    public void shutdown() {
        try {
            // If closing the client throws, the pool close and shutdown are skipped, but the
            // executor below is still stopped.
            client.close();
            pool.close();
            pool.shutdown();
        } catch (IOException ex) {
            Logger.getLogger(HttpComponent.class.getName()).log(Level.SEVERE, null, ex);
        }
        // shutdownNow interrupts running tasks, which HttpConnect.isStop reads as stopped, and
        // drops tasks still waiting.
        executor.shutdownNow();
    }

    public String getHost() {
        return host;
    }

    GbrApplication getApplication() {
        return application;
    }

    CloseableHttpClient getClient() {
        return client;
    }

    /**
     * Устанавливает для HttpsURLConnection доверие любым сертификатам.
     */
    private void setHTTPSPreference() {
        try {
            TrustManager easyTrustManager = new X509TrustManager() {
                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return null;
                }
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                }
                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                }

            };

            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, new TrustManager[]{easyTrustManager}, null);
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (KeyManagementException | NoSuchAlgorithmException e) {
            Logger.getLogger(HttpComponent.class.getName()).log(Level.SEVERE, null, e);
        }
    }

    /**
     * Создает запрос с использование параметров запроса. 
     * Запускает выполнение в соответсвие с параметрами запроса.
     * @param query - параметры запроса.
     */
    public HttpConnect runQuery(HttpQuery query) {
        // scheduleWithFixedDelay also throws IllegalArgumentException for a delay of zero or less,
        // so any repeat count other than NOT_REPEAT needs a positive delay.
        if (query.getRepeatCount() == HttpQuery.REPEAT_INFINITY && query.getDelay() == HttpQuery.NOT_DELAY) {
            throw new IllegalArgumentException("HttpQuery " + query.getClass().getName() + ": Когда REPEAT_INFINITY, то не может быть NOT_DELAY. Используйте конкретное значение delay");
        }

        HttpConnect connect = HttpConnect.build(this, query);
        // The POST must exist before scheduling, since run() executes it.
        connect.createHttpPost();
        // Example: NOT_REPEAT (1) runs once at once; 3 or REPEAT_INFINITY (-1) run at once, then
        // again delay milliseconds after each run ends, until HttpConnect cancels the descriptor.
        if (query.getRepeatCount() == HttpQuery.NOT_REPEAT) {
            // With zero delay the task may run before setDescriptor is called, which is why
            // HttpConnect checks descriptor for null.
            connect.setDescriptor(executor.schedule(connect, 0, TimeUnit.MILLISECONDS));
        } else {
            connect.setDescriptor(executor.scheduleWithFixedDelay(connect, 0, query.getDelay(), TimeUnit.MILLISECONDS));
        }

        return connect;
    }

}
