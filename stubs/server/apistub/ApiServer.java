/*
 * Stand-in for the station's web API (ConfigClass.baseUrl, set in assets/config.json) and for the
 * stream-address host hard-coded in ApiFactory.get101Retrofit (reached through the
 * JVM's http.proxyHost/http.proxyPort pointing here, so requests may carry an absolute URL).
 * It answers every endpoint of network.ServiceApi from data.json beside it, and serves the
 * addresses it hands out: generated MP3-like bytes for streams and samples, a small PNG for images.
 */
package apistub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class ApiServer {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm");
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd.MM.yyyy");

    private final HttpServer server;
    private final JsonObject data;

    /** Starts the server on 127.0.0.1:port; addresses in the data point back at it. */
    public static ApiServer start(int port) throws IOException {
        return new ApiServer(port);
    }

    private ApiServer(int port) throws IOException {
        InputStream in = ApiServer.class.getResourceAsStream("data.json");
        String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        data = new Gson().fromJson(text.replace("{base}", "http://127.0.0.1:" + port), JsonObject.class);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        // getPath() is the same for "/api/..." and "http://<that host>/api/..." targets.
        String path = ex.getRequestURI().getPath();
        String[] p = path.split("/");
        try {
            if (path.startsWith("/img/")) {
                send(ex, 200, "image/png", png());
            } else if (path.startsWith("/audio/") || path.startsWith("/stream/")) {
                // Paced as it plays: a sample for about 2 s, a live stream until the listener goes (60 s at most).
                play(ex, path.startsWith("/stream/") ? 115 : 4);
            } else if (path.startsWith("/api/")) {
                JsonObject reply = api(p, query(ex.getRequestURI().getRawQuery(), "filter"));
                if (reply == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
                }
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** p is the path split on "/": "", "api", group, method, arguments... */
    private JsonObject api(String[] p, String filter) {
        switch (p[3]) {
            case "listNews": {
                int start = Integer.parseInt(p[4]);
                JsonArray all = data.getAsJsonArray("news");
                JsonArray page = new JsonArray();
                for (int i = start; i < all.size() && i < start + 7; i++) {
                    page.add(all.get(i));
                }
                return ok(list(page.size() == 0 ? new JsonPrimitive(false) : page));
            }
            case "GetFromLenta": {
                JsonArray items = new JsonArray();
                JsonArray tema = data.getAsJsonObject("lenta").getAsJsonArray(p[4]);
                for (int i = 0; tema != null && i < tema.size(); i++) {
                    JsonElement f = tema.get(i).getAsJsonObject().get("filter");
                    if (filter == null || filter.isEmpty() || (f != null && f.getAsString().equals(filter))) {
                        items.add(tema.get(i));
                    }
                }
                return ok(list(items));
            }
            case "getNoveltyTracks":
                return ok(list(items("novelties", Integer.MAX_VALUE)));
            case "getChartTracks":
                return ok(list(items("chart", Integer.MAX_VALUE)));
            case "getPopularTracks":
                return ok(items("chart", Integer.parseInt(p[5])));
            case "getTitleBroadcast": {
                List<Play> played = playedBefore(LocalDateTime.now().plusSeconds(1));
                JsonObject result = new JsonObject();
                result.add("short", shortOf(played.get(played.size() - 1).track));
                return ok(result);
            }
            case "HistoryBroadcast": {
                List<Play> played = playedBefore(LocalDateTime.now().plusSeconds(1));
                JsonArray history = new JsonArray();
                // The track on air now is not history; the ten before it are, latest first.
                for (int i = played.size() - 2; i >= 0 && i >= played.size() - 11; i--) {
                    JsonObject h = new JsonObject();
                    JsonObject track = played.get(i).track;
                    h.addProperty("titleExecutor", track.get("artist").getAsString());
                    h.addProperty("titleTrack", track.get("title").getAsString());
                    h.add("short", shortOf(track));
                    JsonObject wasTime = new JsonObject();
                    wasTime.addProperty("time", played.get(i).at.format(TIME));
                    h.add("was_time", wasTime);
                    history.add(h);
                }
                return ok(history);
            }
            case "searchBroadcastAir":
                return search(LocalDateTime.of(Integer.parseInt(p[6]), Integer.parseInt(p[4]), Integer.parseInt(p[5]),
                        Integer.parseInt(p[7]), Integer.parseInt(p[8])), p[9]);
            case "getServers":
                for (JsonElement c : data.getAsJsonArray("channels")) {
                    JsonObject channel = c.getAsJsonObject();
                    if (channel.get("id").getAsString().equals(p[4]) && channel.get("type").getAsString().equals(p[5])) {
                        JsonArray servers = new JsonArray();
                        for (JsonElement url : channel.getAsJsonArray("streams")) {
                            JsonObject server = new JsonObject();
                            server.add("urlStream", url);
                            servers.add(server);
                        }
                        return ok(servers);
                    }
                }
                return reply("0", "404", null);
            default:
                return null;
        }
    }

    /** The tracks played in the hour before the moment, in the order asked ("ASC" or "DESC"). */
    private JsonObject search(LocalDateTime end, String order) {
        LocalDateTime start = end.minusHours(1);
        JsonArray tracks = new JsonArray();
        List<Play> played = playedBefore(end);
        if (!"ASC".equalsIgnoreCase(order)) {
            Collections.reverse(played);
        }
        for (Play play : played) {
            if (!play.at.isBefore(start)) {
                JsonObject t = new JsonObject();
                t.addProperty("id", play.at.toString());
                t.addProperty("titleExecutor", play.track.get("artist").getAsString());
                t.addProperty("titleTrack", play.track.get("title").getAsString());
                t.addProperty("lastTimeStringDate", play.at.format(DATE));
                t.addProperty("lastTimeStringTime", play.at.format(TIME));
                t.add("short", shortOf(play.track));
                tracks.add(t);
            }
        }
        if (tracks.size() == 0) {
            return reply("0", "1", new JsonPrimitive("В эфире с " + start.format(TIME) + " по " + end.format(TIME) + " треков не было"));
        }
        JsonObject period = new JsonObject();
        period.addProperty("startDateString", start.format(DATE));
        period.addProperty("startTimeString", start.format(TIME));
        period.addProperty("endTimeString", end.format(TIME));
        JsonObject result = new JsonObject();
        result.add("period", period);
        result.add("tracks", tracks);
        return ok(result);
    }

    /** The daily play log of the moment's day and the day before, up to (not at) the moment, oldest first. */
    private List<Play> playedBefore(LocalDateTime moment) {
        List<Play> played = new ArrayList<>();
        for (LocalDate day = moment.toLocalDate().minusDays(1); !day.isAfter(moment.toLocalDate()); day = day.plusDays(1)) {
            for (JsonElement e : data.getAsJsonArray("playlog")) {
                LocalDateTime at = day.atTime(LocalTime.parse(e.getAsJsonArray().get(0).getAsString()));
                if (at.isBefore(moment)) {
                    played.add(new Play(at, track(e.getAsJsonArray().get(1).getAsInt())));
                }
            }
        }
        return played;
    }

    /** The tracks listed (by index) under key, each as {short}, at most count of them. */
    private JsonArray items(String key, int count) {
        JsonArray items = new JsonArray();
        for (JsonElement i : data.getAsJsonArray(key)) {
            if (items.size() < count) {
                JsonObject item = new JsonObject();
                item.add("short", shortOf(track(i.getAsInt())));
                items.add(item);
            }
        }
        return items;
    }

    private JsonObject track(int index) {
        return data.getAsJsonArray("tracks").get(index).getAsJsonObject();
    }

    /** A track as model.title.Short reads it: cover false or {cover150}, sample false or an address. */
    private static JsonObject shortOf(JsonObject track) {
        JsonObject s = new JsonObject();
        s.add("titleExecutor", track.get("artist"));
        s.add("titleExecutorFull", track.get("artist"));
        s.add("titleTrack", track.get("title"));
        s.addProperty("title", track.get("artist").getAsString() + " - " + track.get("title").getAsString());
        s.add("sample", track.has("sample") ? track.get("sample") : new JsonPrimitive(false));
        if (track.has("cover")) {
            JsonObject cover = new JsonObject();
            cover.add("cover150", track.get("cover"));
            s.add("cover", cover);
        } else {
            s.addProperty("cover", false);
        }
        return s;
    }

    private static JsonObject list(JsonElement list) {
        JsonObject result = new JsonObject();
        result.add("list", list);
        return result;
    }

    private static JsonObject ok(JsonElement result) {
        return reply("1", "0", result);
    }

    private static JsonObject reply(String status, String errorCode, JsonElement result) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.addProperty("errorCode", errorCode);
        reply.add("result", result);
        return reply;
    }

    private static String query(String rawQuery, String name) throws IOException {
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv[0].equals(name)) {
                return kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "";
            }
        }
        return null;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Chunked audio: the 20 frames of mp3() each 520 ms (their playing time), count times. */
    private static void play(HttpExchange ex, int count) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "audio/mpeg");
        ex.sendResponseHeaders(200, 0);
        try (OutputStream out = ex.getResponseBody()) {
            for (int i = 0; i < count; i++) {
                out.write(mp3());
                out.flush();
                Thread.sleep(520);
            }
        } catch (InterruptedException e) {
            // the server stopped
        }
    }

    /** 20 MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz, 417 bytes each) with empty audio data. */
    private static byte[] mp3() {
        byte[] bytes = new byte[20 * 417];
        for (int i = 0; i < bytes.length; i += 417) {
            bytes[i] = (byte) 0xFF;
            bytes[i + 1] = (byte) 0xFB;
            bytes[i + 2] = (byte) 0x90;
            bytes[i + 3] = (byte) 0x64;
        }
        return bytes;
    }

    private static byte[] png() throws IOException {
        BufferedImage image = new BufferedImage(150, 150, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 150; x++) {
            for (int y = 0; y < 150; y++) {
                image.setRGB(x, y, 0x3A6EA5 + (x + y) / 2);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static class Play {
        final LocalDateTime at;
        final JsonObject track;

        Play(LocalDateTime at, JsonObject track) {
            this.at = at;
            this.track = track;
        }
    }
}
