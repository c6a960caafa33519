/*
 * Stand-in for the hotel service, the app's server, which can't be had here: a small HTTP server
 * (the JDK's) on 127.0.0.1 that serves the calls the app makes: the launch ad, the two picture
 * uploads, the version info and the apk download. Tests and the start run it; the pom's
 * smallhotel.api and smallhotel.host point the app at it.
 */
package hotelservice;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicInteger;

public class HotelService {
    private final HttpServer server;
    private final File store;
    private final AtomicInteger uploads = new AtomicInteger();
    private volatile JsonObject ad;
    private volatile String releaseVersion;
    private volatile byte[] releaseApk;

    /** Serves on 127.0.0.1:port; uploaded pictures are stored under store. */
    public HotelService(int port, File store) throws IOException {
        this.store = store;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/small_hotel_api/testApi/adminAppLaunchManagementAPI/getAppLaunchData", exchange -> {
            JsonObject reply = new JsonObject();
            if (ad == null) {
                reply.addProperty("code", 0);
                reply.addProperty("msg", "no ad");
            } else {
                reply.addProperty("code", 1);
                reply.add("result", ad);
            }
            send(exchange, 200, reply.toString().getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/file/upload", exchange -> upload(exchange, ""));
        server.createContext("/file/uploadcard", exchange -> upload(exchange, "card/"));
        server.createContext("/version/info", exchange -> {
            JsonObject reply = new JsonObject();
            reply.addProperty("code", releaseVersion == null ? 0 : 1);
            reply.addProperty("version", releaseVersion);
            reply.addProperty("url", "http://127.0.0.1:" + port + "/download/smallhotel.apk");
            send(exchange, 200, reply.toString().getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/download/smallhotel.apk", exchange -> send(exchange, releaseApk == null ? 404 : 200, releaseApk == null ? new byte[0] : releaseApk));
        server.start();
    }

    /** The launch ad to serve: its link, picture file and length in seconds; null image: no ad. */
    public void setAd(String link, File image, int seconds) throws IOException {
        if (image == null) {
            ad = null;
            return;
        }
        JsonObject result = new JsonObject();
        result.addProperty("link", link);
        result.addProperty("img", Base64.getEncoder().encodeToString(Files.readAllBytes(image.toPath())));
        result.addProperty("timeLength", String.valueOf(seconds));
        ad = result;
    }

    /** The newest release that the version info names, and its apk. */
    public void release(String version, byte[] apk) {
        releaseVersion = version;
        releaseApk = apk;
    }

    /** The stored picture at a path that an upload replied with. */
    public File stored(String path) {
        return new File(store, path);
    }

    public void stop() {
        server.stop(0);
    }

    /** {"base64Img": ...} is decoded and stored: code 1 with its path, code 0 with a msg when there is no picture. */
    private void upload(HttpExchange exchange, String folder) throws IOException {
        JsonObject body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject reply = new JsonObject();
        if (!body.has("base64Img") || body.get("base64Img").isJsonNull() || body.get("base64Img").getAsString().isEmpty()) {
            reply.addProperty("code", 0);
            reply.addProperty("msg", "没有图片");
        } else {
            String name = System.currentTimeMillis() + "-" + uploads.incrementAndGet() + ".jpg";
            File file = new File(store, folder + name);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), Base64.getMimeDecoder().decode(body.get("base64Img").getAsString()));
            reply.addProperty("code", 1);
            reply.addProperty("path", name);
        }
        send(exchange, 200, reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
