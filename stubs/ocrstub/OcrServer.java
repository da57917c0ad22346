package ocrstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the OCR cloud API (dm-51 / dm-58 hosts), served over HTTPS on 127.0.0.1:443; the
 * build's hosts file points those names here and its trust store trusts the key made at build
 * time. It cannot read text from a picture: it answers from the request itself. 401 without an
 * APPCODE, 400 when the image is missing or is not base64, else 200 with the side asked for and
 * the image's byte count.
 */
public class OcrServer {
    private static final Pattern IMAGE = Pattern.compile("\"image\"\\s*:\\s*\"([^\"]*)\"");
    private static final Pattern SIDE = Pattern.compile("side\\\\?\"\\s*:\\s*\\\\?\"(\\w+)");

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
        Matcher side = SIDE.matcher(body);
        lastSide = side.find() ? side.group(1) : null;
        lastImage = null;
        Matcher image = IMAGE.matcher(body);
        String reply;
        int status = 200;
        if (lastAuthorization == null || !lastAuthorization.matches("APPCODE \\S+")) {
            status = 401;
            reply = "{\"error\":\"missing APPCODE\"}";
        } else if (!image.find() || image.group(1).isEmpty() || !decode(image.group(1))) {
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

    /**
     * The client wraps its base64 in lines (Android's default flags) and sends "null" for a file it
     * could not read.
     */
    private boolean decode(String text) {
        if (text.equals("null")) {
            return false;
        }
        try {
            lastImage = Base64.getDecoder().decode(text.replace("\\n", "").replaceAll("\\s", ""));
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
