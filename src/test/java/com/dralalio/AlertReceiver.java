package com.dralalio;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Loopback stand-in for the partner's alert server: records (and prints to out, when set) each
 * request it gets and answers it with status.
 */
public final class AlertReceiver {
    /** Each request as {x-dralalio-app header or null, body}, in order of arrival. */
    public static final List<String[]> requests = Collections.synchronizedList(new ArrayList<>());
    /** The status code of the answers. */
    public static volatile int status = 200;
    /** Where each request is printed as it arrives; null prints nothing. */
    public static volatile PrintStream out;
    private static HttpServer server;

    /** Starts the receiver on a free loopback port (once) and gives the URL for configureAlerts. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", exchange -> {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                String app = exchange.getRequestHeaders().getFirst("x-dralalio-app");
                int answer = status;
                requests.add(new String[]{app, body});
                PrintStream print = out;
                if (print != null) print.println("alert -> " + answer + " x-dralalio-app=" + app + " " + body);
                exchange.sendResponseHeaders(answer, -1);
                exchange.close();
            });
            server.start();
        }
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/alert";
    }

    /** Waits up to 10 s until n requests have arrived; gives whether they did. */
    public static boolean await(int n) throws InterruptedException {
        for (int i = 0; i < 200 && requests.size() < n; i++) Thread.sleep(50);
        return requests.size() >= n;
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }
}
