package ocrstub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.Strictness;
import com.google.gson.stream.JsonReader;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Base64;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the OCR cloud API (dm-51 / dm-58 hosts), served over HTTPS on 127.0.0.1:443; the
 * build's hosts file points those names here and its trust store trusts the key made at build
 * time. It cannot read text from a picture: it answers from the request itself. 401 without an
 * APPCODE, 400 when the body is not strict JSON or its image is missing or is not base64, else 200
 * with the side asked for and the image's byte count.
 */
public class OcrServer {

    private final HttpsServer mServer;
    public volatile String lastPath;
    public volatile String lastAuthorization;
    public volatile String lastSide;
    public volatile byte[] lastImage;

    public OcrServer() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("ocr.keyStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        mServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        mServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
        mServer.createContext("/rest/160601/ocr/ocr_idcard.json", this::answer);
        mServer.createContext("/rest/160601/ocr/ocr_business_license.json", this::answer);
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        lastPath = exchange.getRequestURI().getPath();
        lastAuthorization = exchange.getRequestHeaders().getFirst("Authorization");
        lastSide = null;
        lastImage = null;
        JsonObject request = parse(body);
        if (request != null && request.has("configure")) {
            JsonObject configure = parse(request.get("configure").getAsString());
            lastSide = configure == null || !configure.has("side") ? null : configure.get("side").getAsString();
        }
        String reply;
        int status = 200;
        if (lastAuthorization == null || !lastAuthorization.matches("APPCODE \\S+")) {
            status = 401;
            reply = "{\"error\":\"missing APPCODE\"}";
        } else if (request == null || !request.has("image") || !decode(request.get("image").getAsString())) {
            status = 400;
            reply = "{\"error\":\"invalid image\"}";
        } else if (lastPath.endsWith("ocr_idcard.json")) {
            reply = "{\"success\":true,\"side\":\"" + lastSide + "\",\"image_bytes\":" + lastImage.length + "}";
        } else {
            reply = "{\"success\":true,\"image_bytes\":" + lastImage.length + "}";
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** Reads a JSON object as a strict parser does: no trailing comma, no raw line break in a string. */
    private static JsonObject parse(String text) {
        try {
            JsonReader reader = new JsonReader(new StringReader(text));
            reader.setStrictness(Strictness.STRICT);
            JsonElement element = new Gson().getAdapter(JsonElement.class).read(reader);
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private boolean decode(String text) {
        try {
            lastImage = Base64.getDecoder().decode(text);
            return lastImage.length > 0;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
