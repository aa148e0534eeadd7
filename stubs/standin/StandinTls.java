// Stand-in TLS for the local stand-in servers: ONE certificate per JVM (okhttp-tls HeldCertificate) for every host name in
// the hosts file (-Djdk.net.hosts.file) plus localhost/127.0.0.1. The first use writes a key store (key + certificate) and a
// trust store, records their paths in System properties and points javax.net.ssl.trustStore at the trust store, so the
// code's HttpsURLConnection/OkHttp clients trust the servers. Later uses, also from other class loaders (Robolectric
// sandboxes), read those files again. Call it before the first HTTPS client of the JVM is made.
package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.tls.HeldCertificate;

public final class StandinTls {

    private static final String KEY_STORE_PROPERTY = "standin.tls.keyStore";
    private static final String PASSWORD = "changeit";

    private static SSLSocketFactory serverSocketFactory;

    private StandinTls() {
    }

    /** The socket factory a server uses to present the certificate (MockWebServer.useHttps): the JDK's own TLS. */
    public static synchronized SSLSocketFactory serverSocketFactory() {
        if (serverSocketFactory == null) {
            try {
                KeyStore keys = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream(keyStorePath())) {
                    keys.load(in, PASSWORD.toCharArray());
                }
                KeyManagerFactory factory = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
                factory.init(keys, PASSWORD.toCharArray());
                SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
                context.init(factory.getKeyManagers(), null, null);
                serverSocketFactory = context.getSocketFactory();
            } catch (IOException | GeneralSecurityException e) {
                throw new IllegalStateException("stand-in TLS: " + e, e);
            }
        }
        return serverSocketFactory;
    }

    // The JDK's TLS reads its EC groups once per JVM, from the providers present then. Conscrypt, which Robolectric puts
    // first while a test runs, can't describe all of them, so that first read is done without it.
    private static void primeJdkTls() throws GeneralSecurityException {
        Provider conscrypt = Security.getProvider("Conscrypt");
        if (conscrypt != null) {
            Security.removeProvider("Conscrypt");
        }
        try {
            SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
            context.init(null, null, null);
            context.createSSLEngine();
        } finally {
            if (conscrypt != null) {
                Security.insertProviderAt(conscrypt, 1);
            }
        }
    }

    // System properties are shared by every class loader of the JVM, so they say whether the files exist already.
    private static String keyStorePath() throws IOException, GeneralSecurityException {
        synchronized (System.getProperties()) {
            String path = System.getProperty(KEY_STORE_PROPERTY);
            if (path == null) {
                primeJdkTls();
                HeldCertificate.Builder builder = new HeldCertificate.Builder().rsa2048().commonName("standin")
                        .addSubjectAlternativeName("localhost").addSubjectAlternativeName("127.0.0.1");
                for (String host : hostNames()) {
                    builder.addSubjectAlternativeName(host);
                }
                HeldCertificate held = builder.build();

                KeyStore keys = KeyStore.getInstance("PKCS12");
                keys.load(null, null);
                keys.setKeyEntry("standin", held.keyPair().getPrivate(), PASSWORD.toCharArray(),
                        new Certificate[] {held.certificate()});
                KeyStore trust = KeyStore.getInstance("PKCS12");
                trust.load(null, null);
                trust.setCertificateEntry("standin", held.certificate());

                path = store(keys, "standin-keys").getPath();
                String trustPath = store(trust, "standin-trust").getPath();
                System.setProperty("javax.net.ssl.trustStore", trustPath);
                System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
                System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
                System.setProperty(KEY_STORE_PROPERTY, path);
            }
            return path;
        }
    }

    private static String[] hostNames() throws IOException {
        String file = System.getProperty("jdk.net.hosts.file", "src/test/resources/hosts");
        StringBuilder names = new StringBuilder();
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            String[] words = line.replaceFirst("#.*", "").trim().split("\\s+");
            for (int i = 1; i < words.length; i++) {
                names.append(words[i]).append(' ');
            }
        }
        return names.toString().trim().split(" ");
    }

    private static File store(KeyStore keyStore, String name) throws IOException, GeneralSecurityException {
        File file = File.createTempFile(name, ".p12");
        file.deleteOnExit();
        try (OutputStream out = new FileOutputStream(file)) {
            keyStore.store(out, PASSWORD.toCharArray());
        }
        return file;
    }
}
