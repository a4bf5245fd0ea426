/*
 * Runs HttpQuery subclasses through HttpComponent against an in-process JDK HttpServer whose
 * status codes follow a script. The tests pin down the retry series: how many requests go out, the
 * remaining-repeat count error() sees each time, and that a handled answer ends a finite series.
 * They also check that a stopped infinite series sends nothing more. Query records each callback
 * HttpConnect makes into it, and onStop releases the latch the tests wait on.
 */
package com.quanovik.gbr.http.component;

import static org.junit.Assert.*;

import com.quanovik.gbr.GbrApplication;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** How many times a query is sent, when error() hears of the last failure and when the series ends. */
@RunWith(RobolectricTestRunner.class)
public class HttpConnectTest {
    private HttpServer server;
    /**
     * Counts requests the server has received. A test resets it with set(0) before starting a new
     * series.
     */
    private final AtomicInteger requests = new AtomicInteger();
    /**
     * Request n gets statuses[n], and every request past the end gets the last entry, so {500}
     * fails them all. The field is volatile because the server thread reads it.
     */
    private volatile int[] statuses = {500};
    private HttpComponent http;

    @Before
    public void start() throws Exception {
        // Port 0 gives a free port, read back when building the component's base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            int n = requests.getAndIncrement();
            // The length 2 matches the body "{}" written next.
            ex.sendResponseHeaders(statuses[Math.min(n, statuses.length - 1)], 2);
            ex.getResponseBody().write("{}".getBytes());
            ex.close();
        });
        server.start();
        http = new HttpComponent((GbrApplication) RuntimeEnvironment.getApplication(),
                "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @After
    public void stop() {
        // The component is shut down first so no retry reaches a stopped server.
        http.shutdown();
        server.stop(0);
    }

    static class Query extends HttpQuery {
        final int repeat;
        final List<Integer> errors = new CopyOnWriteArrayList<>();
        final AtomicInteger handled = new AtomicInteger();
        final CountDownLatch stopped = new CountDownLatch(1);

        Query(int repeat) {
            this.repeat = repeat;
        }

        @Override protected String getURL() { return "event"; }
        @Override protected String getCMD() { return CMD_EMPTY; }
        @Override protected void addParametrs(RequestData request) { }
        @Override protected int getRepeatCount() { return repeat; }
        /**
         * A non-repeating query has no delay; every other query waits 10 ms between attempts.
         */
        @Override protected int getDelay() { return repeat == NOT_REPEAT ? NOT_DELAY : 10; }
        @Override protected void onStop() { stopped.countDown(); }
        /**
         * Records how many attempts remain at the moment each failure is reported.
         */
        @Override protected void error(GbrApplication app) { errors.add(getRemainingCountRepeat()); }

        @Override protected boolean handlerResponseOK(String responseResult, GbrApplication app) {
            // Returning true marks the answer as handled, which ends a finite series.
            handled.incrementAndGet();
            return true;
        }

        void awaitStop() throws InterruptedException {
            assertTrue(stopped.await(4, TimeUnit.SECONDS)); // less than the pause after a failure
        }
    }

    @Test
    public void finiteSeries() throws Exception {
        Query q = new Query(3);
        http.runQuery(q);
        q.awaitStop();
        // Three failures report 2, 1 and 0. error() hears every failure, and the last one sees 0
        // attempts left.
        assertEquals("[2, 1, 0]", q.errors.toString());
        assertEquals(3, requests.get());

        // a handled answer ends the series early
        requests.set(0);
        // Request 0 fails and request 1 is handled, so the 500 at index 2 is never reached.
        statuses = new int[] {500, 200, 500};
        q = new Query(3);
        http.runQuery(q);
        q.awaitStop();
        assertEquals("[2]", q.errors.toString());
        assertEquals(1, q.handled.get());
        assertEquals(2, requests.get());

        // a connection failure on the last attempt reports at once, without the pause
        q = new Query(HttpQuery.NOT_REPEAT);
        // The server is stopped before the query runs, so the only attempt fails to connect.
        server.stop(0);
        http.runQuery(q);
        q.awaitStop();
        assertEquals("[0]", q.errors.toString());
    }

    @Test
    public void infiniteSeries() throws Exception {
        // After index 4 every request gets 200, so the series keeps mixing handled answers and
        // failures.
        statuses = new int[] {200, 500, 200, 500, 200};
        Query q = new Query(HttpQuery.REPEAT_INFINITY);
        HttpConnect connect = http.runQuery(q);
        // Polls for up to 5 s until six requests have gone out.
        for (long end = System.currentTimeMillis() + 5000; requests.get() < 6 && System.currentTimeMillis() < end; )
            Thread.sleep(10);
        assertTrue(requests.get() >= 6);
        assertTrue(q.handled.get() >= 3);
        // A failure in an infinite series reports -1 remaining attempts, never 0.
        assertEquals(-1, (int) q.errors.get(0)); // never the "last attempt"
        // The latch is still up, so the series has not ended by itself.
        assertEquals(1, q.stopped.getCount());
        connect.stop();
        q.awaitStop();
        int sent = requests.get();
        // 100 ms covers ten 10 ms delays, and the count must not grow after stop.
        Thread.sleep(100); // ten delays
        assertEquals(sent, requests.get());
    }
}
