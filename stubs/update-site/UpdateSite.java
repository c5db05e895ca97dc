// Stand-in for the two update servers the plug-ins ask (the plug-in catalog plugins.example and the
// Modrinth API api.modrinth.com): HTTPS on 127.0.0.1:443 answering from the release given on the
// command line. JDK only. Run from the repository root:
//   java stubs/update-site/UpdateSite.java --latest 9.1 [--keystore FILE]
// Its key and certificate are made with keytool on first run into FILE (default
// stubs/update-site/target/update-site.p12); the certificate also goes into truststore.jks beside it,
// for the client JVM's -Djavax.net.ssl.trustStore (names resolved by -Djdk.net.hosts.file=stubs/update-site/hosts).
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class UpdateSite {

    static final char[] PASS = "changeit".toCharArray();

    public static void main(String[] args) throws Exception {
        String latest = null;
        File keystore = new File("stubs/update-site/target/update-site.p12");
        for (int i = 0; i + 1 < args.length; i += 2)
            if (args[i].equals("--latest")) latest = args[i + 1];
            else if (args[i].equals("--keystore")) keystore = new File(args[i + 1]);
        if (latest == null) {
            System.err.println("usage: java UpdateSite.java --latest VERSION [--keystore FILE]");
            System.exit(2);
        }
        if (!keystore.exists()) makeKeys(keystore.getAbsoluteFile());

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, PASS);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASS);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        String version = latest;
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", ex -> {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
            String path = ex.getRequestURI().getPath();
            boolean get = ex.getRequestMethod().equals("GET");
            // The Modrinth branch answers only a GET on this one project's version list, and
            // returns a one-element array holding just project_id and version_number; the real
            // Modrinth API lists the project's versions, each object carrying many more fields
            // such as id, files and game_versions, and serves other paths where this stub gives
            // 404.
            if (get && host.equals("plugins.example") && path.matches("/catalog/[^/]+/version"))
                answer(ex, 200, "text/plain", version);
            else if (get && host.equals("api.modrinth.com") && path.equals("/v2/project/jC5TcUPE/version"))
                answer(ex, 200, "application/json", "[{\"project_id\":\"jC5TcUPE\",\"version_number\":\"" + version + "\"}]");
            else
                answer(ex, 404, "text/plain", "not found");
            System.out.println(ex.getRequestMethod() + " " + host + path + " -> " + ex.getResponseCode());
        });
        server.start();
        System.out.println("update site on https://127.0.0.1:443, latest " + version + ", truststore "
                + new File(keystore.getAbsoluteFile().getParentFile(), "truststore.jks"));
    }

    static void answer(HttpExchange ex, int code, String type, String body) throws java.io.IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(code, b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }

    /** keytool: a key with a certificate for both names into keystore, the certificate into truststore.jks beside it. */
    static void makeKeys(File keystore) throws Exception {
        File dir = keystore.getParentFile();
        dir.mkdirs();
        File cert = new File(dir, "update-site.crt"), trust = new File(dir, "truststore.jks");
        trust.delete();
        keytool("-genkeypair", "-alias", "update-site", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=plugins.example", "-ext", "SAN=dns:plugins.example,dns:api.modrinth.com",
                "-storetype", "PKCS12", "-keystore", keystore.getPath(), "-storepass", "changeit", "-keypass", "changeit");
        keytool("-exportcert", "-rfc", "-alias", "update-site", "-keystore", keystore.getPath(), "-storepass", "changeit",
                "-file", cert.getPath());
        keytool("-importcert", "-noprompt", "-alias", "update-site", "-file", cert.getPath(), "-storetype", "JKS",
                "-keystore", trust.getPath(), "-storepass", "changeit");
    }

    static void keytool(String... args) throws Exception {
        String[] cmd = new String[args.length + 1];
        cmd[0] = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        System.arraycopy(args, 0, cmd, 1, args.length);
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IllegalStateException("keytool failed: " + out);
    }
}
