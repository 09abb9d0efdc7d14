// Stand-in for the ECG disease classification cloud (not available here): an HTTPS server on this
// machine, at the address of the app's string resource ecg_cloud_disease_url. POST
// /get_ecg_disease_classification {ssid, ecgdata: [samples at 512/s]} is classified by a plain
// rule: the heart rate from the R peaks gives the codes R00.0 (over 100/min) and R00.1 (under
// 60/min) as 1 or 0; a signal that swings far more than an ECG, or under 2 s of it, is
// bad_quality. The answer {resultcode 200, data, suspected_flag, bad_quality} is URL-encoded.
// Its certificate is made once with the JDK's keytool (target/disease-cloud.p12); a client trusts
// it through clientSocketFactory().
package ecgcloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class DiseaseCloud {
    private static final int RATE = 512;
    private static final char[] PASS = "changeit".toCharArray();
    private static final File STORE = new File("target/disease-cloud.p12");
    /** The running server, kept in the system properties: one per process, whatever the class loader. */
    private static final String KEY = "ecgcloud.disease.server";

    public static synchronized void start(String url) throws Exception {
        if (System.getProperties().get(KEY) != null) return;
        URI uri = URI.create(url);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        SSLContext tls = SSLContext.getInstance("TLS");
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore(), PASS);
        tls.init(keys.getKeyManagers(), null, null);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext(uri.getPath(), exchange -> {
            JsonObject body;
            try (InputStreamReader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
                body = JsonParser.parseReader(reader).getAsJsonObject();
            }
            byte[] bytes = URLEncoder.encode(classify(body.getAsJsonArray("ecgdata")).toString(), "UTF-8").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        System.getProperties().put(KEY, server);
    }

    public static synchronized void stop() {
        Object server = System.getProperties().remove(KEY);
        if (server != null) ((HttpServer) server).stop(0);
    }

    /**
     * A socket factory that trusts the stand-in's certificate.
     */
    public static SSLSocketFactory clientSocketFactory() throws Exception {
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("cloud", keyStore().getCertificate("cloud"));
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(trust);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, factory.getTrustManagers(), null);
        return tls.getSocketFactory();
    }

    private static synchronized KeyStore keyStore() throws Exception {
        if (!STORE.exists()) {
            STORE.getParentFile().mkdirs();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "cloud", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12",
                    "-keystore", STORE.getPath(), "-storepass", new String(PASS), "-keypass", new String(PASS))
                    .inheritIO().start();
            if (keytool.waitFor() != 0) throw new IllegalStateException("keytool failed");
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(STORE)) {
            store.load(in, PASS);
        }
        return store;
    }

    static JsonObject classify(JsonArray ecgdata) {
        int n = ecgdata == null ? 0 : ecgdata.size();
        int[] x = new int[n];
        int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
        long swing = 0;
        for (int i = 0; i < n; i++) {
            x[i] = ecgdata.get(i).getAsInt();
            min = Math.min(min, x[i]);
            max = Math.max(max, x[i]);
            if (i > 0) swing += Math.abs(x[i] - x[i - 1]);
        }
        // a clean ECG travels its range a few times a beat; noise does so on most samples
        boolean bad = n < 2 * RATE || swing > 40L * (max - min) * n / RATE;
        int peaks = 0, first = -1, last = -1, threshold = min + (max - min) * 6 / 10;
        for (int i = 1; !bad && i < n - 1; i++) {
            if (x[i] > threshold && x[i] >= x[i - 1] && x[i] > x[i + 1] && (last < 0 || i - last > RATE / 4)) {
                if (first < 0) first = i;
                last = i;
                peaks++;
            }
        }
        int hr = peaks > 1 ? Math.round(60f * RATE * (peaks - 1) / (last - first)) : 0;
        JsonObject data = new JsonObject();
        data.addProperty("R00.0", !bad && hr > 100 ? 1 : 0);
        data.addProperty("R00.1", !bad && hr > 0 && hr < 60 ? 1 : 0);
        JsonObject answer = new JsonObject();
        answer.addProperty("resultcode", 200);
        answer.add("data", data);
        answer.addProperty("suspected_flag", !bad && (hr > 100 || hr < 60));
        answer.addProperty("bad_quality", bad || hr == 0);
        answer.addProperty("heartrate", hr);
        return answer;
    }
}
