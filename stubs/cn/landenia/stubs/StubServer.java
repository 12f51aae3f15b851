/*
 * Stand-in for the SDK's server and for the web servers the library downloads from and calls: a
 * small HTTP server on 127.0.0.1 (a free port) that a test starts. It keeps the share reports
 * posted to /share/report, serves the files of a folder under /files/, and echoes requests at
 * /echo.
 */
package cn.landenia.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Reports are stored under the instance lock, and notifyAll wakes awaitReport, which polls in 100
 * ms waits until the wanted index exists or five seconds pass. File paths are logged before the
 * method and existence checks, so requestsFor also counts refused and missing files.
 */
public class StubServer {

    /** One report as the server got it: the Host it was sent to and its JSON body. */
    public static class Report {
        public final String host;
        public final String json;

        Report(String host, String json) {
            this.host = host;
            this.json = json;
        }
    }

    private final HttpServer server;
    private final File folder;
    private final List<Report> reports = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();
    private volatile int refusal;

    public StubServer(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/share/report", this::report);
        server.createContext("/files/", this::file);
        server.createContext("/echo", this::echo);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + port() + path;
    }

    /** While status is not 0, /share/report refuses every request with it and no body, as a busy server does. */
    public void refuseReports(int status) {
        refusal = status;
    }

    /** Waits up to five seconds for report number index (from 0). */
    public synchronized Report awaitReport(int index) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (reports.size() <= index && System.currentTimeMillis() < end) {
            wait(100);
        }
        return reports.size() > index ? reports.get(index) : null;
    }

    public synchronized int reportCount() {
        return reports.size();
    }

    /** How many requests asked for this path. */
    public synchronized int requestsFor(String path) {
        int n = 0;
        for (String p : requests) {
            if (p.equals(path)) {
                n++;
            }
        }
        return n;
    }

    private void report(HttpExchange exchange) throws IOException {
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        if (refusal != 0) {
            answer(exchange, refusal, "");
            return;
        }
        int count;
        synchronized (this) {
            reports.add(new Report(exchange.getRequestHeaders().getFirst("Host"), body));
            count = reports.size();
            notifyAll();
        }
        answer(exchange, 200, "{\"reports\":" + count + "}");
    }

    private void file(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        synchronized (this) {
            requests.add(path);
        }
        if (!"GET".equals(exchange.getRequestMethod())) {
            answer(exchange, 405, "method not allowed: " + exchange.getRequestMethod());
            return;
        }
        File file = new File(folder, path.substring("/files/".length()));
        if (!file.isFile()) {
            answer(exchange, 404, "not found: " + file.getName());
            return;
        }
        answer(exchange, 200, Files.readAllBytes(file.toPath()));
    }

    /** A GET gets its raw query back; a POST its Content-Type and body, on two lines. */
    private void echo(HttpExchange exchange) throws IOException {
        if ("GET".equals(exchange.getRequestMethod())) {
            String query = exchange.getRequestURI().getRawQuery();
            answer(exchange, 200, query == null ? "" : query);
        } else {
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            answer(exchange, 200, exchange.getRequestHeaders().getFirst("Content-Type") + "\n" + body);
        }
    }

    private static void answer(HttpExchange exchange, int status, String text) throws IOException {
        answer(exchange, status, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream os = exchange.getResponseBody();
        os.write(body);
        os.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }
}
