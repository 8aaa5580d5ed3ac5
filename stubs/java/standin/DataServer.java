// Stand-in for the mod's data server (the real one is not available here): logs each request, answers {}.
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Listens on 127.0.0.1, prints "[data] METHOD path body" for every request and answers 200 with
 * an empty JSON object. Port 0 picks a free port; read it from getAddress().getPort().
 */
public class DataServer {

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("Kullanim: DataServer <port>");
            System.exit(2);
        }
        baslat(Integer.parseInt(args[0]), System.out);
    }

    /**
     * Sunucuyu başlatır ve döner; durdurmak için stop(0).
     */
    public static HttpServer baslat(int port, PrintStream out) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                String govde = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                synchronized (out) {
                    out.println("[data] " + exchange.getRequestMethod() + " "
                            + exchange.getRequestURI().getPath() + " " + govde);
                    out.flush();
                }
                byte[] yanit = "{}".getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, yanit.length);
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(yanit);
                }
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }
}
