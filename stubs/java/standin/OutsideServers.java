/*
 * Stand-in for the ground station app's two outside servers, which are not here: the update-file
 * server of PilotingPresenter.checkForUpdates and the stats-upload server of
 * internet.AircraftStatsUploader. A small HTTP server on loopback (the JDK's
 * com.sun.net.httpserver), own code; runs and tests point the app's URL settings at it.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * GET /update.json answers the given update file ({"version","url","notes"}); a GET of the path of
 * that file's "url" answers the file of the same name beside it (the package to download).
 * POST /aircraftstats takes one JSON object of stats, keeps it and answers 201; anything not a
 * JSON object gets 400, and while refusing every post gets 503.
 */
public class OutsideServers {
    private final HttpServer mServer;
    private final File mUpdateFile;
    private final List<String> mPostedStats = new CopyOnWriteArrayList<>();
    private volatile boolean mRefusing;

    /** Port 0 takes a free one. */
    public OutsideServers(int port, File updateFile) throws IOException {
        mUpdateFile = updateFile;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::servePackage);
        mServer.createContext("/update.json", exchange -> serveFile(exchange, mUpdateFile, "application/json"));
        mServer.createContext("/aircraftstats", this::takeStats);
        mServer.start();
    }

    public static void main(String[] args) throws IOException {
        OutsideServers servers = new OutsideServers(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Update file at " + servers.baseUrl() + "update.json, stats base URL " + servers.baseUrl());
    }

    /** The stats base URL; the update file is at baseUrl() + "update.json". */
    public String baseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    /** The stats bodies taken so far, oldest first. */
    public List<String> postedStats() {
        return mPostedStats;
    }

    public void setRefusing(boolean refusing) {
        mRefusing = refusing;
    }

    public void stop() {
        mServer.stop(0);
    }

    private void servePackage(HttpExchange exchange) throws IOException {
        File file = null;
        try {
            String json = new String(Files.readAllBytes(mUpdateFile.toPath()), StandardCharsets.UTF_8);
            URL named = new URL(JsonParser.parseString(json).getAsJsonObject().get("url").getAsString());
            if (named.getPath().equals(exchange.getRequestURI().getPath())) {
                file = new File(mUpdateFile.getAbsoluteFile().getParentFile(), new File(named.getPath()).getName());
            }
        } catch (Exception e) {
            // no readable update file or no "url" in it: nothing to download
        }
        serveFile(exchange, file, "application/vnd.android.package-archive");
    }

    private static void serveFile(HttpExchange exchange, File file, String type) throws IOException {
        if (file == null || !file.isFile() || !"GET".equals(exchange.getRequestMethod())) {
            answer(exchange, 404);
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private void takeStats(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer(exchange, 405);
            return;
        }
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        if (mRefusing) {
            answer(exchange, 503);
            return;
        }
        JsonElement stats;
        try {
            stats = JsonParser.parseString(body);
        } catch (RuntimeException e) {
            stats = null;
        }
        if (stats == null || !stats.isJsonObject()) {
            answer(exchange, 400);
            return;
        }
        mPostedStats.add(body);
        System.out.println("Stats taken: " + body);
        answer(exchange, 201);
    }

    private static void answer(HttpExchange exchange, int code) throws IOException {
        exchange.sendResponseHeaders(code, -1);
        exchange.close();
    }
}
