// Stand-in for the stats server that StatSender posts to; not the real server.
// Run: java stubs/StatServer.java PORT. It binds 127.0.0.1, prints each POST body as one Base64 line
// on stdout and answers 200; an empty body (or any other request) gets 400.
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Base64;

public class StatServer {

    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            boolean taken = "POST".equals(exchange.getRequestMethod()) && body.length > 0;
            if (taken) {
                System.out.println(Base64.getEncoder().encodeToString(body));
            }
            exchange.sendResponseHeaders(taken ? 200 : 400, -1);
            exchange.close();
        });
        server.start();
    }
}
