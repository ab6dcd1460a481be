// Plain stand-in for the game's account and payment server (a game server, which can't be had
// here). The start example and the tests run it in-process on the 127.0.0.1 port and paths that
// assets/ok_config.cfg names. It takes no money: every order is unpaid unless a test marks all
// orders paid.
package gameserver;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public class GameServer {
    private static HttpServer server;
    private static volatile boolean allPaid;
    private static final AtomicLong ORDERS = new AtomicLong();

    /** Starts the server once, where the app's ok_config.cfg points. */
    public static synchronized void start(Context context) throws IOException {
        if (server != null) {
            return;
        }
        Properties config = new Properties();
        config.load(context.getAssets().open("ok_config.cfg"));
        URI login = URI.create(config.getProperty("login_url"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", login.getPort()), 0);
        server.createContext(login.getPath(), new Handler() {
            @Override
            JSONObject answer(Map<String, String> form) throws JSONException {
                String userId = form.get("userId");
                if (userId == null || userId.isEmpty()) {
                    return new JSONObject().put("ret_status", 0);
                }
                JSONObject data = new JSONObject()
                        .put("token", UUID.randomUUID().toString())
                        .put("userId", userId)
                        .put("extendInfo", new JSONObject().put("isMinor", false).toString());
                return new JSONObject().put("ret_status", 1).put("data", data);
            }
        });
        server.createContext(URI.create(config.getProperty("pre_pay_url")).getPath(), new Handler() {
            @Override
            JSONObject answer(Map<String, String> form) throws JSONException {
                String orderId = "order-" + System.currentTimeMillis() + "-" + ORDERS.incrementAndGet();
                return new JSONObject().put("result", "1").put("payMentId", orderId)
                        .put("expandInfo", form.get("sign"));
            }
        });
        server.createContext(URI.create(config.getProperty("query_order_url")).getPath(), new Handler() {
            @Override
            JSONObject answer(Map<String, String> form) throws JSONException {
                return new JSONObject().put("result", allPaid ? 1 : 0);
            }
        });
        server.start();
    }

    /** For a test's own call only: the order query answers paid (1) for every order. */
    public static void setAllPaid(boolean paid) {
        allPaid = paid;
    }

    private abstract static class Handler implements HttpHandler {
        abstract JSONObject answer(Map<String, String> form) throws JSONException;

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            byte[] body;
            try {
                body = answer(parse(exchange.getRequestBody())).toString().getBytes("UTF-8");
            } catch (JSONException e) {
                body = new byte[0];
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }

        private static Map<String, String> parse(InputStream in) throws IOException {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            Map<String, String> form = new HashMap<>();
            for (String pair : buffer.toString("UTF-8").split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            return form;
        }
    }
}
