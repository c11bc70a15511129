/*
 * Checks how ServerRequester turns a real HttpURLConnection reply into a Response code and
 * message, and when requestWithRetry asks again. Before each test, startServer opens a loopback
 * HttpServer whose handler answers with the path after the first slash as its body and counts each
 * request in hits. stopServer shuts the server after each test. parse opens a genuine connection
 * and hands it straight to parseResponse, so the code under test reads from real sockets.
 */
package com.soldelin.sdm.util;

import com.soldelin.sdm.AppTest;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ServerRequesterTest extends AppTest {
    /**
     * Counts the requests the handler has served; the retry test reads it to show the 503 path was
     * fetched once. JUnit makes a new instance for each test, so it starts at zero each time.
     */
    private final AtomicInteger hits = new AtomicInteger();
    private HttpServer server;
    private String base;

    /** A server that answers each path's name as its body, "404" as its code. */
    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port; the chosen port is read back into base after
        // start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange x) throws IOException {
                hits.incrementAndGet();
                // substring(1) drops the leading slash: the root path gives an empty name, and /ok
                // gives "ok".
                String name = x.getRequestURI().getPath().substring(1);
                byte[] body = name.getBytes("UTF-8");
                // A length of -1 tells HttpServer there is no body, which is how the empty root
                // reply is sent; 0 would mean a chunked body.
                x.sendResponseHeaders(name.equals("404") ? 404 : 200, body.length == 0 ? -1 : body.length);
                try (OutputStream out = x.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static Response parse(String url) throws IOException {
        return new ServerRequester().parseResponse((HttpURLConnection) new URL(url).openConnection());
    }

    /** One-character bodies are status markers; other bodies, an empty one too, are the reply's text; an unreachable server is 504. */
    @Test
    public void repliesMapToCodes() throws Exception {
        assertEquals(503, parse(base + "3").getCode());
        assertEquals(502, parse(base + "4").getCode());
        assertEquals(501, parse(base + "x").getCode());
        Response empty = parse(base);
        assertEquals(200, empty.getCode());
        assertEquals("", empty.getMessage());
        Response text = parse(base + "ok");
        assertEquals(200, text.getCode());
        assertEquals("ok", text.getMessage());
        Response missing = parse(base + "404");
        assertEquals(404, missing.getCode());
        assertEquals("Not Found", missing.getMessage());
        // closedPort gives a port nobody listens on, so the connection is refused and
        // parseResponse reports 504.
        assertEquals(504, parse(closedPort()).getCode());
    }

    /** Only an unreachable server (504) is asked again, a second apart; any answer ends the attempts. */
    @Test
    public void onlyUnreachableServerIsAskedAgain() throws Exception {
        long started = System.currentTimeMillis();
        // With a count of 2 the call must take at least 2000 ms, which matches one second for each
        // attempt against the refused port.
        assertEquals(504, new ServerRequester().requestWithRetry(closedPort(), null, "t", 2).getCode());
        assertTrue(System.currentTimeMillis() - started >= 2000);
        assertEquals(503, new ServerRequester().requestWithRetry(base + "3", null, "t", 5).getCode());
        // The refused port never reaches this server, and the 503 reply ends requestWithRetry
        // after one request even with 5 attempts allowed, so hits is 1.
        assertEquals(1, hits.get());
    }

    /**
     * Binding port 0 and closing at once yields a port that was free a moment ago; the path does
     * not matter because no reply ever comes.
     */
    private static String closedPort() throws IOException {
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        return "http://127.0.0.1:" + socket.getLocalPort() + "/v1/team";
    }
}
