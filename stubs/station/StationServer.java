/*
 * Stand-in for the radio station's servers, which can't be had here. It serves, on this machine:
 *   GET /stream       the MP3 file, looped, at its bit rate, as a live audio stream (audio/mpeg);
 *   GET /currentsong  the now-playing text, read from a file on every request.
 * Run: java stubs/station/StationServer.java [port] [mp3 file] [now-playing file]
 * (defaults: 18080, stubs/station/station.mp3, stubs/station/nowplaying.txt).
 */
package station;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Executors;

public class StationServer {

    /** station.mp3 is made with lame at a constant 128 kbit/s. */
    static final int BYTES_PER_SECOND = 128000 / 8;
    static final int TICKS_PER_SECOND = 10;

    private final HttpServer server;
    private final byte[] audio;
    private final Path nowPlaying;

    public StationServer(int port, Path mp3, Path nowPlaying) throws IOException {
        this.audio = Files.readAllBytes(mp3);
        this.nowPlaying = nowPlaying;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 16);
        server.createContext("/stream", this::stream);
        server.createContext("/currentsong", this::currentSong);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "station");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void stream(HttpExchange exchange) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
        exchange.sendResponseHeaders(200, 0);
        int chunk = BYTES_PER_SECOND / TICKS_PER_SECOND;
        int position = 0;
        try (OutputStream out = exchange.getResponseBody()) {
            while (true) {
                for (int left = chunk; left > 0; ) {
                    int n = Math.min(left, audio.length - position);
                    out.write(audio, position, n);
                    position = (position + n) % audio.length;
                    left -= n;
                }
                out.flush();
                Thread.sleep(1000 / TICKS_PER_SECOND);
            }
        } catch (IOException | InterruptedException listenerLeft) {
            exchange.close();
        }
    }

    private void currentSong(HttpExchange exchange) throws IOException {
        byte[] body = Files.readAllBytes(nowPlaying);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        Path mp3 = Paths.get(args.length > 1 ? args[1] : "stubs/station/station.mp3");
        Path text = Paths.get(args.length > 2 ? args[2] : "stubs/station/nowplaying.txt");
        new StationServer(port, mp3, text);
        System.out.println("Stand-in station on http://127.0.0.1:" + port + "/stream and /currentsong");
        Thread.currentThread().join();
    }
}
