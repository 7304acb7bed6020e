/*
 * Checks what SignedHttpClient puts on the wire, using a local HTTP server. The handler records
 * each request as one line: the method, path with query, X-Token header, whether X-Sign matches a
 * signature recomputed from those values and X-Timestamp, and the body. The test points apiBase at
 * the server, sets a token and sends a GET with params and a POST with a body. It then compares
 * the recorded lines, while the after-method resets the static settings.
 */
package app.link;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import config.AppConstants;
import http.RequestParams;

@RunWith(RobolectricTestRunner.class)
public class SignedHttpClientTest {
    private HttpServer server;

    @After
    public void stop() {
        // apiBase and token are static, so they are reset to keep later tests from inheriting
        // them.
        server.stop(0);
        SignedHttpClient.apiBase = "";
        AppConstants.token = "";
    }

    @Test
    public void sendsToTheApiBaseWithTokenSignatureQueryAndBody() throws Exception {
        List<String> seen = new ArrayList<>();
        // Port 0 lets the system pick a free port, read back below for apiBase.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().toString();
            String token = exchange.getRequestHeaders().getFirst("X-Token");
            String time = exchange.getRequestHeaders().getFirst("X-Timestamp");
            try {
                seen.add(exchange.getRequestMethod() + " " + path + " " + token + " "
                        + SignedHttpClient.sign(exchange.getRequestMethod(), path, time, token)
                                .equals(exchange.getRequestHeaders().getFirst("X-Sign"))
                        + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            } catch (Exception e) {
                // sign may throw a checked exception the handler cannot pass on, so it is wrapped.
                throw new RuntimeException(e);
            }
            byte[] reply = "{\"code\":0}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(reply);
            }
        });
        server.start();
        SignedHttpClient.apiBase = "http://127.0.0.1:" + server.getAddress().getPort();
        AppConstants.token = "t1";

        RequestParams params = new RequestParams();
        params.put("date", "20261216");
        params.put("q", "a b");
        assertEquals("{\"code\":0}", SignedHttpClient.getInstance().get("https://api.example/api/event/soccer", params));
        SignedHttpClient.getInstance().post("https://s.api-host.example/api/user/info?x=1", null, "{\"userName\":\"n\"}");

        // The given URL's host is replaced by apiBase and its path kept; params are appended with
        // a space encoded as "+", and the GET's empty body leaves a trailing space.
        assertEquals("GET /api/event/soccer?date=20261216&q=a+b t1 true ", seen.get(0));
        // The query already in the URL is kept, and null params add nothing to it.
        assertEquals("POST /api/user/info?x=1 t1 true {\"userName\":\"n\"}", seen.get(1));
    }
}
