/*
 * Stand-in for the app's PHP server, which is not here. Listens on 127.0.0.1 at the given port.
 * A POST to /inputRating.php or /inputUserNo_R1.php has its form decoded, recorded as one line
 * on standard output and answered with 200 and that line; any other request gets 404.
 * Start: java stubs/PhpServer.java 8000 (the app then runs with -Ddumptrek.server=http://127.0.0.1:8000).
 */

package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class PhpServer {

    /** The lines recorded so far. */
    public static final List<String> received = new CopyOnWriteArrayList<String>();

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                byte[] answer = new byte[0];
                int status = 404;
                if (exchange.getRequestMethod().equals("POST")
                        && (path.equals("/inputRating.php") || path.equals("/inputUserNo_R1.php"))) {
                    Map<String, String> form = new TreeMap<String, String>();
                    String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                    for (String pair : body.split("&")) {
                        String[] field = pair.split("=", 2);
                        if (field.length == 2)
                            form.put(URLDecoder.decode(field[0], "UTF-8"), URLDecoder.decode(field[1], "UTF-8"));
                    }
                    String line = path + " " + form;
                    System.out.println(line);
                    received.add(line);
                    answer = line.getBytes(StandardCharsets.UTF_8);
                    status = 200;
                }
                exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
                exchange.getResponseBody().write(answer);
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
    }
}
