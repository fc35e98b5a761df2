package com.pritelor.core.ssl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selbero.azimov.services.ContentServerFixture;
import com.selbero.azimov.services.FileDownloader;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.util.Base64;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A download (FileDownloader) given a pin goes through SSLTrustFactory, over a local TLS server
 * whose certificate the test makes with keytool. The device trusts that certificate (it is in the
 * platform's trust store), so only the pin decides.
 */
@RunWith(RobolectricTestRunner.class)
public class SslPinningTest {

    /**
     * keytool appends this password to every command as -storepass, and load and the key manager
     * use it too, so every keystore and the trust store share it.
     */
    private static final char[] PASSWORD = "changeit".toCharArray();

    @Rule
    public final ContentServerFixture app = new ContentServerFixture();

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    private HttpsServer server;

    private Certificate serverCertificate;

    private Certificate otherCertificate;

    @Before
    public void startServer() throws Exception {
        File keys = keyPair("server");
        // This key pair only supplies a second certificate whose pin must be refused; it is never
        // served or trusted.
        File other = keyPair("other");
        File trusted = new File(folder.getRoot(), "trusted.p12");
        keytool("-exportcert", "-rfc", "-alias", "server", "-keystore", keys.getPath(), "-file", folder.getRoot() + "/server.pem");
        // The server certificate is exported to PEM and imported into a store of its own, so the
        // chain check passes for the local server and only the pin can reject a connection.
        keytool("-importcert", "-noprompt", "-alias", "server", "-file", folder.getRoot() + "/server.pem", "-keystore", trusted.getPath());
        System.setProperty("javax.net.ssl.trustStore", trusted.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));

        KeyStore store = load(keys);
        serverCertificate = store.getCertificate("server");
        otherCertificate = load(other).getCertificate("other");
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(store, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        // Null trust managers and null randomness let SSLContext use its defaults; the key
        // managers give the server its private key and certificate.
        tls.init(keyManagers.getKeyManagers(), null, null);

        // Port 0 lets the system pick a free port, which download reads back through getAddress.
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/handout.txt", exchange -> {
            byte[] body = "handout".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void onlyThePinnedServerIsTrusted() throws Exception {
        FileDownloader pinned = download(pin(serverCertificate));
        assertTrue("the pinned server's file", pinned.getFile().exists());
        assertEquals("handout", new String(Files.readAllBytes(pinned.getFile().toPath()), StandardCharsets.UTF_8));

        FileDownloader refused = download(pin(otherCertificate));
        assertFalse("nothing from a server whose certificate is not pinned", refused.getFile().exists());
        assertTrue(refused.getError(), refused.getError().contains("pin"));
    }

    private FileDownloader download(String pin) throws Exception {
        // createTempFile reserves a unique name and delete removes the empty file, so exists()
        // afterwards is true only if the downloader wrote it; without the delete the refused
        // download would still show a file.
        File file = File.createTempFile("download", ".txt", folder.getRoot());
        file.delete();
        FileDownloader downloader = new FileDownloader(file, "https://127.0.0.1:" + server.getAddress().getPort() + "/handout.txt", null);
        // The pin string reaches the downloader through this setter.
        downloader.setClientCertificate(pin);
        downloader.run();
        return downloader;
    }

    /** The pin as the app writes it: the Base64 SHA-256 of the certificate's public key. */
    private static String pin(Certificate certificate) throws Exception {
        // Only the DER-encoded public key is hashed, so the pin follows the key and not the rest
        // of the certificate.
        return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(certificate.getPublicKey().getEncoded()));
    }

    private File keyPair(String alias) throws Exception {
        File keys = new File(folder.getRoot(), alias + ".p12");
        keytool("-genkeypair", "-alias", alias, "-keyalg", "EC", "-groupname", "secp256r1", "-dname", "CN=127.0.0.1",
                "-ext", "san=ip:127.0.0.1", "-validity", "2", "-keystore", keys.getPath());
        return keys;
    }

    private static KeyStore load(File file) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(file)) {
            store.load(in, PASSWORD);
        }
        return store;
    }

    private static void keytool(String... args) throws Exception {
        // The array holds the keytool path, the arguments and four fixed options; for three
        // arguments it has 8 slots: 0 the path, 1–3 the arguments, 4 -storepass, 5 the password, 6
        // -storetype, 7 PKCS12.
        String[] command = new String[args.length + 5];
        command[0] = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        System.arraycopy(args, 0, command, 1, args.length);
        command[args.length + 1] = "-storepass";
        command[args.length + 2] = new String(PASSWORD);
        command[args.length + 3] = "-storetype";
        command[args.length + 4] = "PKCS12";
        // Merging stderr into stdout lets one read collect all of keytool's output, and that
        // output becomes the assertion message if the exit code is not 0.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(output, 0, process.waitFor());
    }
}
