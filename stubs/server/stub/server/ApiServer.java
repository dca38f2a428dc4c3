package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's own web API, which can't be had: a loopback HTTP server that keeps its
 * state in memory. Answers carry "error_code": 2000 on success.
 * <ul>
 * <li>POST /statistic/upload_token_v2?type=bind|unbind&amp;auth_token=T with the JSON body
 * {platform, thirdparty_token, access_id}: bind keeps the push token under the auth token, unbind
 * removes it when it is the one kept.</li>
 * </ul>
 */
public class ApiServer {
    public static final int OK = 2000;
    public static final int BAD_REQUEST = 4000;

    private final HttpServer mServer;
    private final Map<String, String> mPushTokens = new ConcurrentHashMap<>();

    private ApiServer(HttpServer server) {
        mServer = server;
        mServer.createContext("/statistic/upload_token_v2", this::uploadToken);
        mServer.start();
    }

    /**
     * Starts on a free loopback port.
     */
    public static ApiServer start() throws IOException {
        return new ApiServer(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0));
    }

    /**
     * @return "127.0.0.1:port"
     */
    public String address() {
        return "127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    /**
     * The push token kept for an auth token, or null.
     */
    public String pushToken(String authToken) {
        return mPushTokens.get(authToken);
    }

    private void uploadToken(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String authToken = query.get("auth_token");
        int code = BAD_REQUEST;
        try {
            String token = new JSONObject(read(exchange.getRequestBody())).getString("thirdparty_token");
            if (authToken != null && !authToken.isEmpty() && !"null".equals(authToken)) {
                if ("bind".equals(query.get("type"))) {
                    mPushTokens.put(authToken, token);
                    code = OK;
                } else if ("unbind".equals(query.get("type")) && mPushTokens.remove(authToken, token)) {
                    code = OK;
                }
            }
        } catch (Exception malformed) {
            // answered as a bad request
        }
        answer(exchange, "{\"error_code\":" + code + "}");
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return params;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
