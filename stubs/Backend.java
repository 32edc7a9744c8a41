// Stand-in for the BasicKNX backend (a server): a small HTTP server for the private test network.
// It takes the POST that RequestManager sends, prints its JSON and answers with a JSON object
// built from it.
//
// Usage: java stubs/Backend.java [port]   (default 80)
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class Backend {

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
            boolean jsonObject = "POST".equals(exchange.getRequestMethod()) && body.startsWith("{") && body.endsWith("}");
            String answer = jsonObject
                    ? "{\"status\":\"received\",\"path\":\"" + exchange.getRequestURI().getPath() + "\",\"received\":" + body + "}"
                    : "{\"status\":\"rejected\"}";
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(jsonObject ? 200 : 400, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        System.out.println("backend listening on port " + port);
    }
}
