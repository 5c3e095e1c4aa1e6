// Stand-in for the app's unreachable backend (requestjson.php?case=NAME): a small HTTPS server on the
// loopback address, port 443, that the app's fixed host names reach through stubs/hosts. Its
// certificate is its own, made once by the JDK's keytool for every name in that file; the tests' JVM
// trusts it through javax.net.ssl.trustStore (pom).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {
    private static HttpServer server;
    private static ExecutorService pool;
    private static Store store; // kept when the server stops, as a real server keeps its data

    public static synchronized void start() {
        if (server != null) return;
        try {
            if (store == null) store = new Store(System.getProperty("backend.catalogue", "stubs/catalogue.json"));
            HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
            s.setHttpsConfigurator(new HttpsConfigurator(tls()));
            s.createContext("/", ex -> serve(store, ex));
            pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend-standin"); t.setDaemon(true); return t; });
            s.setExecutor(pool);
            Thread t = new Thread(s::start); // the server's dispatcher thread inherits daemon from this one
            t.setDaemon(true);
            t.start();
            t.join();
            server = s;
        } catch (IOException | InterruptedException | GeneralSecurityException e) {
            throw new IllegalStateException("backend stand-in did not start", e);
        }
    }

    private static SSLContext tls() throws IOException, InterruptedException, GeneralSecurityException {
        File file = new File(System.getProperty("javax.net.ssl.trustStore", "target/standin-tls.p12"));
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "standin").toCharArray();
        if (!file.exists()) {
            StringBuilder san = new StringBuilder("SAN=dns:localhost");
            for (String line : Files.readAllLines(Paths.get(System.getProperty("jdk.net.hosts.file", "stubs/hosts")))) {
                String[] f = line.trim().split("\\s+");
                if (f.length > 1 && !f[0].startsWith("#")) san.append(",dns:").append(f[1]);
            }
            Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=backend stand-in", "-ext", san.toString(), "-storetype", "PKCS12",
                    "-keystore", file.getPath(), "-storepass", new String(password)).inheritIO().start();
            if (p.waitFor() != 0) throw new IOException("keytool failed");
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(file)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        pool.shutdownNow();
        server = null;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        new CountDownLatch(1).await();
    }

    private static void serve(Store store, HttpExchange ex) throws IOException {
        String text;
        int code = 200;
        try {
            Req r = new Req();
            r.parse(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8);
            String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            if (ct.startsWith("application/x-www-form-urlencoded")) {
                int i = ct.indexOf("charset=");
                r.parse(body, i < 0 ? StandardCharsets.UTF_8 : Charset.forName(ct.substring(i + 8).split(";")[0].trim()));
            }
            text = store.answer(r);
        } catch (RuntimeException e) {
            code = 500;
            text = "{\"statuscode\":1,\"error\":\"" + e.getClass().getSimpleName() + "\"}";
        }
        byte[] out = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", (text.startsWith("<") ? "text/html" : "application/json") + "; charset=UTF-8");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** Request parameters, query string and form merged; repeated keys keep every value. */
    static class Req extends HashMap<String, List<String>> {
        void parse(String s, Charset cs) {
            if (s == null) return;
            for (String kv : s.split("&")) {
                if (kv.isEmpty()) continue;
                int i = kv.indexOf('=');
                String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), cs);
                computeIfAbsent(k, x -> new ArrayList<>()).add(i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), cs));
            }
        }

        /** First value of a parameter, "" when absent. */
        String p(String k) {
            List<String> v = get(k);
            return v == null ? "" : v.get(0);
        }

        List<String> all(String k) {
            return getOrDefault(k, new ArrayList<>());
        }

        /** True when every named parameter is present and not empty. */
        boolean has(String... ks) {
            for (String k : ks) if (p(k).isEmpty()) return false;
            return true;
        }
    }
}
