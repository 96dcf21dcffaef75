/*
 * Serves random bytes over HTTP on a free loopback port. Tests read data to compare the saved
 * file, read ranges to see what was asked, and set slowMillis or cutAt while the server runs,
 * which is why those fields are volatile.
 */
package mathe.asdlibs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * A local HTTP server for the tests: it serves one file to several clients at once, with byte
 * ranges when asked to, in slices of 4 KB with a pause after each when slow is set, and records
 * each Range header.
 */
public class TestFileServer {
    public final byte[] data;
    public final List<String> ranges = new CopyOnWriteArrayList<>();
    public volatile int slowMillis;
    /** When set, each answer breaks off at this offset of the file and the connection drops. */
    public volatile long cutAt = -1;
    private final HttpServer server;

    public TestFileServer(int size, boolean acceptRanges) throws IOException {
        data = new byte[size];
        // Seeded with the size, so the same size always gives the same bytes.
        new Random(size).nextBytes(data);
        // Port 0 lets the system choose a free port, which url() reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            // A request without Range is recorded as the string "null".
            ranges.add(String.valueOf(range));
            long from = 0, to = data.length - 1;
            if (acceptRanges && range != null) {
                // "bytes=150000-" splits into one element because split drops the trailing empty
                // string, so to stays at the last byte.
                String[] r = range.substring("bytes=".length()).split("-");
                from = Long.parseLong(r[0]);
                if (r.length > 1) to = Long.parseLong(r[1]);
                exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
                // For bytes=150000-300000 the length sent is 300000 - 150000 + 1 = 150,001.
                exchange.sendResponseHeaders(206, to - from + 1);
            } else {
                // With ranges off, a ranged request still gets the whole file with 200.
                exchange.sendResponseHeaders(200, data.length);
            }
            try (OutputStream out = exchange.getResponseBody()) {
                // at is an offset in the file, not in the response, so cutAt refers to the same
                // position whichever range is served.
                for (long at = from; at <= to; at += 4096) {
                    // thrown out of the handler, it makes the server drop the connection
                    if (cutAt >= 0 && at >= cutAt) throw new IllegalStateException("cut off");
                    out.write(data, (int) at, (int) Math.min(4096, to + 1 - at));
                    out.flush();
                    if (slowMillis > 0) Thread.sleep(slowMillis);
                }
            } catch (IOException | InterruptedException ignored) {
                // the client hung up
            }
        });
        // The default executor would serve one exchange at a time; a cached pool lets the chunks
        // and several downloads be served in parallel.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public String url(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
    }

    public void stop() {
        server.stop(0);
    }
}
