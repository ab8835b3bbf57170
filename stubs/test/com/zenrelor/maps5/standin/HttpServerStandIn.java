/*
 * Stand-in for the older generation's servers, not the real ones: the update server
 * (UpdateChecker's query, DownloadJob's download) and the error-report server
 * (SendErrorBackHomeTask's POST). A small HTTP server on 127.0.0.1 with an ephemeral port, started
 * by a test; the app is pointed at it through its settings (UpdateChecker.UPDATE_SERVER_SETTING,
 * SendErrorBackHomeTask.REPORT_SERVER_SETTING). Each path answers what the test gave it; every
 * request is recorded.
 */
package com.zenrelor.maps5.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
public class HttpServerStandIn {

    @DoNotInstrument
    public static final class Request {
        public final String method;
        public final String path;
        public final String query;
        public final String body;

        Request(String method, String path, String query, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }
    }

    private final HttpServer server;
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());

    public HttpServerStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.start();
    }

    /** http://127.0.0.1:port + path */
    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** From now on a request to path (and below it) gets this status and body. */
    public void answer(String path, final int status, final byte[] body) {
        try {
            server.removeContext(path);
        } catch (IllegalArgumentException e) {
            // no answer for that path yet
        }
        server.createContext(path, exchange -> {
            requests.add(new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                    exchange.getRequestURI().getRawQuery(), new String(readAll(exchange), "UTF-8")));
            reply(exchange, status, body);
        });
    }

    public void answer(String path, int status, String body) {
        try {
            answer(path, status, body.getBytes("UTF-8"));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<Request>(requests);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private static byte[] readAll(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[4096];
        for (int read; (read = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
