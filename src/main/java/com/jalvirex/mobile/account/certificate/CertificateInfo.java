/*
 * Wraps the X509 certificate that CertificateManager finds beside the private key in a user's
 * stored PKCS#12 keystore.
 */
package com.jalvirex.mobile.account.certificate;

import java.security.cert.X509Certificate;

/**
 * 用户证书信息
 */
public class CertificateInfo
{
    private final X509Certificate certificate;

    public CertificateInfo(X509Certificate certificate)
    {
        this.certificate = certificate;
    }
}
