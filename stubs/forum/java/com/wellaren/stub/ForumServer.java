// Stand-in for the forum's web server, which can't be had here: an HTTP server on 127.0.0.1 that
// answers the app's SessionStore from a data file (stubs/forum/forum-data.json). Every answer is
// computed from `data`, so changing the data changes the answers.
package com.wellaren.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

public final class ForumServer {

    public JSONObject data;
    private final File dataFile;
    private final HttpServer server;

    public ForumServer(final File dataFile, final int port) throws IOException, JSONException {
        this.dataFile = dataFile;
        reload();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Reads the data file again, dropping every change made since. */
    public void reload() throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(final HttpExchange exchange) throws IOException {
        final String path = exchange.getRequestURI().getPath();
        try {
            final JSONObject avatarOf = path.matches("/avatars/\\d+\\.png") ? member(Long.parseLong(path.replaceAll("\\D", ""))) : null;
            if (path.equals("/config")) {
                send(exchange, 200, data.getJSONObject("config"));
            } else if (path.equals("/user")) {
                final JSONObject member = sessionMember(exchange);
                if (member == null) {
                    send(exchange, 401, new JSONObject().put("message", "Unknown session"));
                } else {
                    send(exchange, 200, new JSONObject().put("id", member.getLong("id")).put("name", member.getString("name"))
                            .put("avatarUrl", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/avatars/" + member.getLong("id") + ".png"));
                }
            } else if (path.equals("/signout") && exchange.getRequestMethod().equals("POST")) {
                if (sessionMember(exchange) == null) {
                    send(exchange, 401, new JSONObject().put("message", "Unknown session"));
                } else {
                    final JSONArray sessions = data.getJSONArray("sessions");
                    sessions.remove(sessionIndex(exchange));
                    send(exchange, 200, new JSONObject());
                }
            } else if (path.equals("/statistics")) {
                send(exchange, 200, statistics());
            } else if (avatarOf != null) {
                sendAvatar(exchange, avatarOf);
            } else {
                send(exchange, 404, new JSONObject().put("message", "No such request: " + path));
            }
        } catch (final JSONException e) {
            send(exchange, 500, new JSONObject());
        }
    }

    /** The board counts; a part missing from the data leaves its counts out. */
    private JSONObject statistics() throws JSONException {
        final JSONObject counts = new JSONObject();
        final JSONArray threads = data.optJSONArray("threads");
        if (threads != null) {
            long posts = 0;
            for (int i = 0; i < threads.length(); i++) {
                posts += threads.getJSONObject(i).getLong("posts");
            }
            counts.put("totalThreads", threads.length()).put("totalPosts", posts);
        }
        final JSONArray members = data.optJSONArray("members");
        long online = 0;
        if (members != null) {
            long active = 0;
            for (int i = 0; i < members.length(); i++) {
                active += members.getJSONObject(i).optBoolean("active") ? 1 : 0;
                online += members.getJSONObject(i).optBoolean("online") ? 1 : 0;
            }
            counts.put("totalMembers", members.length()).put("activeMembers", active);
        }
        if (data.has("guestsOnline")) {
            final long guests = data.getLong("guestsOnline");
            counts.put("totalOnline", online + guests).put("guestOnline", guests);
        }
        return counts;
    }

    private int sessionIndex(final HttpExchange exchange) throws JSONException {
        final String token = exchange.getRequestHeaders().getFirst("X-Session-Token");
        final String secret = exchange.getRequestHeaders().getFirst("X-Session-Secret");
        final JSONArray sessions = data.getJSONArray("sessions");
        for (int i = 0; i < sessions.length(); i++) {
            final JSONObject session = sessions.getJSONObject(i);
            if (session.getString("token").equals(token) && session.getString("secret").equals(secret)) {
                return i;
            }
        }
        return -1;
    }

    private JSONObject sessionMember(final HttpExchange exchange) throws JSONException {
        final int index = sessionIndex(exchange);
        return index < 0 ? null : member(data.getJSONArray("sessions").getJSONObject(index).getLong("member"));
    }

    private JSONObject member(final long id) throws JSONException {
        final JSONArray members = data.getJSONArray("members");
        for (int i = 0; i < members.length(); i++) {
            if (members.getJSONObject(i).getLong("id") == id) {
                return members.getJSONObject(i);
            }
        }
        return null;
    }

    /** The member's avatar: a disc of the member's colour. */
    private void sendAvatar(final HttpExchange exchange, final JSONObject member) throws IOException, JSONException {
        final BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_ARGB);
        final java.awt.Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.decode(member.getString("color")));
        graphics.fillOval(0, 0, 48, 48);
        graphics.dispose();
        final ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.size());
        try (OutputStream out = exchange.getResponseBody()) {
            png.writeTo(out);
        }
    }

    private static void send(final HttpExchange exchange, final int status, final JSONObject body) throws IOException {
        final byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
