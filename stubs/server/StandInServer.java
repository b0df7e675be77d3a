// Stand-in for the maker's recovery-mail and feedback server, the store's app page and the install
// trackers, which cannot be reached here; written for this project. Plain JDK: HTTPS on a loopback
// port with a self-signed certificate made at start.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Answers the two requests the app sends to its server. The recovery-mail path takes email and
 * passowrd in the query; the feedback path takes a form POST (email, reason, Base64 "log" and
 * "file" with "file_name"). A request that passes the checks is stored in the given directory
 * (mails appended to outbox.txt, submissions to feedback.txt, attachments beside it) and answered
 * 200 "success ..."; anything else gets 400 and an error body. The store's app page
 * (/store/apps/details?id=PKG) shows the version that versions.txt in the directory publishes for
 * PKG (package=version lines, read at each request; 404 when PKG has none); an install report
 * (/InstallTracking.aspx) with productId and device_name has its query appended to installs.txt.
 * At start the certificate's trust store is written to standin-trust.p12 (password "standin") and
 * standin-cert.pem; the certificate names HOSTS, which a hosts file points at this machine.
 */
public final class StandInServer {
    public static final String MAIL_PATH = "/sendy/api_to_send_lockforwhatsBapp.php";
    public static final String FEEDBACK_PATH = "/sendy/api_feedback_lockforwhatsBapp.php";
    public static final String STORE_PATH = "/store/apps/details";
    public static final String INSTALL_PATH = "/InstallTracking.aspx";
    public static final String[] HOSTS = {"localhost", "play.google.com", "www.tracking.example", "www.installs.example"};
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s.]+(\\.[^@\\s.]+)+");
    private static final char[] PASSWORD = "standin".toCharArray();

    private final HttpsServer server;
    private final File dir;
    private final SSLContext clientContext;
    private int feedbackCount;

    /**
     * A new self-signed certificate is made at each start and lasts 30 days, so clients must load
     * the trust store written here instead of relying on the system's certificate authorities.
     */
    private StandInServer(int port, File dir) throws Exception {
        this.dir = dir;
        dir.mkdirs();
        File keyStoreFile = new File(Files.createTempDirectory("standin").toFile(), "standin.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                "-dname", "CN=localhost", "-ext", "SAN=ip:127.0.0.1,dns:" + String.join(",dns:", HOSTS),
                "-storetype", "PKCS12", "-keystore", keyStoreFile.getPath(),
                "-storepass", "standin", "-keypass", "standin").redirectErrorStream(true).start();
        byte[] keytoolOutput = keytool.getInputStream().readAllBytes();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed: " + new String(keytoolOutput, StandardCharsets.UTF_8));
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStoreFile.toPath())) {
            keyStore.load(in, PASSWORD);
        }
        Files.delete(keyStoreFile.toPath());
        Files.delete(keyStoreFile.getParentFile().toPath());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD);
        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(kmf.getKeyManagers(), null, null);

        KeyStore trustStore = KeyStore.getInstance("PKCS12");
        trustStore.load(null, null);
        trustStore.setCertificateEntry("standin", keyStore.getCertificate("standin"));
        try (OutputStream out = new FileOutputStream(getTrustStore())) {
            trustStore.store(out, PASSWORD);
        }
        String pem = "-----BEGIN CERTIFICATE-----\n"
                + Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(keyStore.getCertificate("standin").getEncoded())
                + "\n-----END CERTIFICATE-----\n";
        Files.write(new File(dir, "standin-cert.pem").toPath(), pem.getBytes(StandardCharsets.US_ASCII));
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trustStore);
        clientContext = SSLContext.getInstance("TLS");
        clientContext.init(null, tmf.getTrustManagers(), null);

        if (getFeedbackFile().exists()) {
            // numbering goes on from an earlier run into the same directory
            feedbackCount = (int) Files.readAllLines(getFeedbackFile().toPath()).stream().filter(l -> l.startsWith("Feedback ")).count();
        }
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(serverContext));
        server.createContext(MAIL_PATH, this::handle);
        server.createContext(FEEDBACK_PATH, this::handle);
        server.createContext(STORE_PATH, this::handle);
        server.createContext(INSTALL_PATH, this::handle);
        server.start();
    }

    /** Starts a server on the loopback port (0 picks a free one) that stores into dir. */
    public static StandInServer start(int port, File dir) throws Exception {
        return new StandInServer(port, dir);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Value for Constants.emailApiUrl (the address is appended to it). */
    public String getMailUrl() {
        return "https://127.0.0.1:" + getPort() + MAIL_PATH + "?email=";
    }

    /** Value for Constants.feedbackApiUrl. */
    public String getFeedbackUrl() {
        return "https://127.0.0.1:" + getPort() + FEEDBACK_PATH;
    }

    /** A client context that trusts this server only, e.g. for HttpsURLConnection.setDefaultSSLSocketFactory. */
    public SSLContext getClientSslContext() {
        return clientContext;
    }

    public File getTrustStore() {
        return new File(dir, "standin-trust.p12");
    }

    public File getOutbox() {
        return new File(dir, "outbox.txt");
    }

    public File getFeedbackFile() {
        return new File(dir, "feedback.txt");
    }

    /** package=version lines: the versions the store page publishes. */
    public File getVersionsFile() {
        return new File(dir, "versions.txt");
    }

    public File getInstallsFile() {
        return new File(dir, "installs.txt");
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getHttpContext().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body;
        try {
            if (path.equals(STORE_PATH)) {
                body = storePage(parse(query));
            } else if (path.equals(INSTALL_PATH)) {
                body = storeInstall(query);
            } else if (path.equals(MAIL_PATH)) {
                body = sendMail(parse(query));
            } else if ("POST".equals(exchange.getRequestMethod())) {
                body = storeFeedback(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            } else {
                body = "error: feedback must be POSTed";
            }
        } catch (IllegalArgumentException e) {
            body = "error: malformed request (" + e.getMessage() + ")";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        boolean page = body.startsWith("<");
        exchange.getResponseHeaders().set("Content-Type", (page ? "text/html" : "text/plain") + "; charset=utf-8");
        exchange.sendResponseHeaders(page || body.startsWith("success") ? 200 : body.startsWith("not found") ? 404 : 400, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The app page, its version in the row that the app's selector div.hAyfc:nth-child(4) > span > div > span reads. */
    private String storePage(Map<String, String> query) throws IOException {
        String pkg = query.getOrDefault("id", "");
        String version = null;
        if (getVersionsFile().exists()) {
            for (String line : Files.readAllLines(getVersionsFile().toPath())) {
                String[] entry = line.split("=", 2);
                if (entry.length == 2 && entry[0].trim().equals(pkg)) version = entry[1].trim();
            }
        }
        if (version == null) {
            return "not found: " + getVersionsFile().getName() + " publishes no version of " + pkg;
        }
        String[][] rows = {{"Package", pkg}, {"Language", query.getOrDefault("hl", "")},
                {"Published in", getVersionsFile().getName()}, {"Current Version", version}};
        StringBuilder html = new StringBuilder("<html><head><title>" + escape(pkg) + "</title></head><body><div>");
        for (String[] row : rows) {
            html.append("<div class=\"hAyfc\"><div>").append(row[0]).append("</div><span><div><span>")
                    .append(escape(row[1])).append("</span></div></span></div>");
        }
        return html.append("</div></body></html>").toString();
    }

    /**
     * Only the two fields are checked, and the raw query is appended to installs.txt; the report
     * is not counted or forwarded anywhere else.
     */
    private synchronized String storeInstall(String query) throws IOException {
        Map<String, String> fields = parse(query);
        if (fields.getOrDefault("productId", "").isEmpty() || fields.getOrDefault("device_name", "").isEmpty()) {
            return "error: productId and device_name are required";
        }
        append(getInstallsFile(), query + "\n");
        return "success: install report stored";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * No mail is delivered: the message, with the passcode, is only appended to outbox.txt on this
     * machine.
     */
    private synchronized String sendMail(Map<String, String> query) throws IOException {
        String email = query.getOrDefault("email", "");
        String pin = query.getOrDefault("passowrd", "");
        if (!EMAIL.matcher(email).matches()) {
            return "error: invalid email address";
        }
        if (pin.isEmpty()) {
            return "error: empty passowrd";
        }
        append(getOutbox(), "To: " + email + "\nSubject: Passcode recovery\n\nYour passcode is " + pin + "\n.\n");
        return "success: mail sent to " + email;
    }

    /**
     * Submissions are only numbered and written to files in dir, and any Base64 attachments are
     * decoded and saved beside them; nothing is forwarded.
     */
    private synchronized String storeFeedback(Map<String, String> form) throws IOException {
        String email = form.getOrDefault("email", "").trim();
        String reason = form.getOrDefault("reason", "");
        if (!EMAIL.matcher(email).matches()) {
            return "error: invalid email address";
        }
        if (reason.trim().isEmpty()) {
            return "error: empty reason";
        }
        byte[] log = form.containsKey("log") ? Base64.getDecoder().decode(form.get("log")) : null;
        byte[] file = form.containsKey("file") ? Base64.getDecoder().decode(form.get("file")) : null;
        int n = ++feedbackCount;
        StringBuilder record = new StringBuilder("Feedback " + n + "\nFrom: " + email + "\nReason: " + reason + "\n");
        if (log != null) {
            record.append("Log: ").append(save("feedback-" + n + "-lfwb_log.txt", log)).append('\n');
        }
        if (file != null) {
            String name = new File(form.getOrDefault("file_name", "file")).getName();
            record.append("File: ").append(save("feedback-" + n + "-" + name, file)).append('\n');
        }
        append(getFeedbackFile(), record.append(".\n").toString());
        return "success: feedback " + n + " stored";
    }

    private String save(String name, byte[] content) throws IOException {
        Files.write(new File(dir, name).toPath(), content);
        return name;
    }

    private static void append(File file, String text) throws IOException {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> fields = new HashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                fields.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    /** Command line: java -cp target/classes server.StandInServer PORT OUTBOX_DIR */
    public static void main(String[] args) throws Exception {
        StandInServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Stand-in server on https://127.0.0.1:" + server.getPort());
        System.out.println("emailApiUrl    = " + server.getMailUrl());
        System.out.println("feedbackApiUrl = " + server.getFeedbackUrl());
        System.out.println("trust store    = " + server.getTrustStore() + " (PKCS12, password standin)");
        System.out.println("store versions = " + server.getVersionsFile() + " (package=version lines)");
        System.out.println("install reports= " + server.getInstallsFile());
    }
}
