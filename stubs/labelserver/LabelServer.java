/*
 * Stand-in for the label server behind "<server>/openapi/addeasylabel", which can't be had here.
 * It listens on loopback, keeps the labels added (client id to username) and answers each POST
 * from its input: added; refused when the username or the client id is missing, or when that
 * client id is already added. Start it with its port as the only argument (0 picks a free one).
 */
package labelserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LabelServer {
    /** Client id to username, for each label added. */
    public final Map<String, String> labels = new ConcurrentHashMap<>();
    private final HttpServer server;

    public LabelServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/openapi/addeasylabel", this::addEasyLabel);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void addEasyLabel(HttpExchange exchange) throws IOException {
        int status = 200;
        String reply;
        try {
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(),
                    StandardCharsets.UTF_8));
            String username = request.optString("username");
            String clientid = request.optString("clientid");
            if (username.isEmpty() || clientid.isEmpty()) {
                reply = answer(1, "refused: username and clientid are required");
            } else if (labels.putIfAbsent(clientid, username) != null) {
                reply = answer(2, "refused: label " + clientid + " is already added");
            } else {
                reply = answer(0, "label " + clientid + " added for " + username);
            }
        } catch (JSONException e) {
            status = 400;
            reply = answer(400, "refused: the body is not a JSON object");
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String answer(int code, String msg) {
        try {
            return new JSONObject().put("code", code).put("msg", msg).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        LabelServer labelServer = new LabelServer(Integer.parseInt(args[0]));
        System.out.println("Label server stand-in on 127.0.0.1:" + labelServer.getPort());
    }
}
