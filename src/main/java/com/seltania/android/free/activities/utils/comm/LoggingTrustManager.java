/*
 * Validates server certificate chains with PKIX against a pruned copy of the device's system CA
 * keystore, with the platform's default trust manager as a fallback. The constructor loads the BKS
 * file and keeps only the CLASS3_ROOT_PRINCIPAL certificate and self-signed certificates. It
 * always removes INTERNATIONAL_SERVER_CA_PRINCIPAL, then builds PKIXParameters from what remains
 * with revocation checking off. checkServerTrusted tries that validation first and consults the
 * default manager only when it throws.
 */
package com.seltania.android.free.activities.utils.comm;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidator;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXParameters;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Enumeration;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import javax.security.auth.x500.X500Principal;

public class LoggingTrustManager implements X509TrustManager {

    /**
     * This subject is kept even when its certificate is not self-signed.
     */
    private static final X500Principal CLASS3_ROOT_PRINCIPAL = new X500Principal("OU=Class 3 Public Primary Certification Authority, O=\"VeriSign, Inc.\", C=US");
    /**
     * This subject is removed even when its certificate is self-signed.
     */
    private static final X500Principal INTERNATIONAL_SERVER_CA_PRINCIPAL = new X500Principal("OU=www.verisign.com/CPS Incorp.by Ref. LIABILITY LTD.(c)97 VeriSign, OU=VeriSign International Server CA - Class 3, OU=\"VeriSign, Inc.\", O=VeriSign Trust Network");

    final X509TrustManager defaultTrustManager;
    final CertPathValidator validator;
    final CertificateFactory certificateFactory;
    final PKIXParameters params;

    /**
     * Throws if the keystore file is missing or unreadable. RestClient catches that and falls back
     * to a plain client.
     */
    LoggingTrustManager() throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory use the system's default trust anchors. The first
        // manager is taken to be an X509TrustManager.
        factory.init((KeyStore) null);

        defaultTrustManager = (X509TrustManager)factory.getTrustManagers()[0];

        KeyStore keyStore = KeyStore.getInstance("BKS");
        final String filename = "/system/etc/security/cacerts.bks";
        InputStream in = new BufferedInputStream(new FileInputStream(filename));
        // A null password loads the store without an integrity check.
        keyStore.load(in, null);
        in.close();

        // keep the VeriSign Class 3 root and the self-signed roots, drop everything else
        Enumeration<String> aliases = keyStore.aliases();
        while (aliases.hasMoreElements()) {
            String alias = aliases.nextElement();
            X509Certificate cert = (X509Certificate)keyStore.getCertificate(alias);
            X500Principal subject = cert.getSubjectX500Principal();
            X500Principal issuer = cert.getIssuerX500Principal();
            
            if (subject.equals(CLASS3_ROOT_PRINCIPAL)) {
                continue;
            }

            if (subject.equals(INTERNATIONAL_SERVER_CA_PRINCIPAL)) {
                keyStore.deleteEntry(alias);
                continue;
            }
            
            // A certificate whose subject equals its issuer is a self-signed root and stays. One
            // issued by another CA is removed.
            if (!subject.equals(issuer)) {
                keyStore.deleteEntry(alias);
            }
        }

        validator = CertPathValidator.getInstance("PKIX");
        certificateFactory = CertificateFactory.getInstance("X509");

        // PKIXParameters throws InvalidAlgorithmParameterException if no trusted certificate
        // entries remain.
        params = new PKIXParameters(keyStore);
        // With revocation off, validation needs no CRL or OCSP lookups.
        params.setRevocationEnabled(false);
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {

    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {

        try {
            // The path keeps the chain's order as given by the peer.
            CertPath path = certificateFactory.generateCertPath(Arrays.asList(chain));
            validator.validate(path, params);
        } catch (Exception e) {
            // fall back to the system trust manager, which throws if the chain is not trusted
            defaultTrustManager.checkServerTrusted(chain, authType);
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return null;
    }
}
