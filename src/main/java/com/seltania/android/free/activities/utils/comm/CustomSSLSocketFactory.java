/*
 * Adapts the Apache HttpClient SSLSocketFactory so that its sockets come from a TLS SSLContext
 * backed by LoggingTrustManager. The truststore handed to super is not used for the sockets made
 * here. Layered sockets are still checked with the factory's hostname verifier.
 */
package com.seltania.android.free.activities.utils.comm;

import java.io.IOException;
import java.net.Socket;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class CustomSSLSocketFactory extends SSLSocketFactory {

    /**
     * Field initialisers run before the constructor body, so the context exists when init is
     * called below.
     */
    SSLContext sslContext = SSLContext.getInstance("TLS");

    public CustomSSLSocketFactory(KeyStore truststore) throws IOException, InvalidAlgorithmParameterException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException {
        super(truststore);

        LoggingTrustManager tm = new LoggingTrustManager();

        // Null key managers and a null SecureRandom make the context use its defaults.
        sslContext.init(null, new TrustManager[] {tm}, null);
    }

    @Override
    public Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        // The verifier is the one the caller set, browser-compatible in RestClient. It throws an
        // SSLException when the host does not match the certificate, so no socket is returned.
        getHostnameVerifier().verify(host, sslSocket);
        return sslSocket;
    }
}
