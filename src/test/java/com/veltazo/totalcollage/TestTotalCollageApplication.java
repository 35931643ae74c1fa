package com.veltazo.totalcollage;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import org.bouncycastle.x509.X509V1CertificateGenerator;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

/**
 * Robolectric's Application for the tests: a device always reports the certificate that signed the
 * package, Robolectric reports none, so this one gives the package a certificate of its own making
 * (never the release one that ActivityMain expects) before the app's own onCreate reads it.
 */
public class TestTotalCollageApplication extends TotalCollageApplication {

    @Override
    public void onCreate() {
        // Changes this PackageInfo in place, so later package-manager lookups report the new
        // signature.
        PackageInfo info = shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName());
        info.signatures = new Signature[] { new Signature(makeCertificate()) };
        super.onCreate();
    }

    /**
     * The Bouncy Castle v1 certificate generator is deprecated, hence the warning suppression.
     */
    @SuppressWarnings("deprecation")
    static byte[] makeCertificate() {
        try {
            // A fresh key pair on each call, so the certificate differs on every run.
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            KeyPair keys = generator.generateKeyPair();
            X500Principal name = new X500Principal("CN=TotalCollage Test,O=Test,C=US");
            X509V1CertificateGenerator certificate = new X509V1CertificateGenerator();
            // Issuer and subject are the same name, so the certificate is self-signed.
            certificate.setSerialNumber(BigInteger.ONE);
            certificate.setIssuerDN(name);
            certificate.setSubjectDN(name);
            certificate.setNotBefore(new Date());
            // Valid for one day from now: 86400000 ms = 24 × 3600 × 1000.
            certificate.setNotAfter(new Date(System.currentTimeMillis() + 86400000L));
            certificate.setPublicKey(keys.getPublic());
            certificate.setSignatureAlgorithm("SHA256WithRSAEncryption");
            return certificate.generate(keys.getPrivate()).getEncoded();
        } catch (Exception e) {
            // Checked exceptions are wrapped, so any failure surfaces from onCreate and stops the
            // run.
            throw new IllegalStateException(e);
        }
    }
}
