/*
 * Keeps one PKCS#12 keystore per user id as a file in the app's private files directory, and uses
 * it to sign data. importCert checks that the Base64 text opens as a keystore holding a private
 * key, and only then writes the raw bytes to the user's file. getCertificateInfo and attachedSign
 * reopen that file through the private load helpers with the same password each time. Nothing is
 * cached between calls: every method reads the file again. keyAlias is the one rule that picks
 * which entry is "the" key: the first alias that is a key entry.
 */
package com.jalvirex.mobile.account.certificate;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Enumeration;

import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * 证书管理: 用户的PKCS#12证书按用户编号保存在应用私有目录中
 */
public class CertificateManager
{
    /**
     * Process-wide singleton; no instance state is kept, so one object serves every user and
     * context.
     */
    private static CertificateManager instance;

    private CertificateManager()
    {
    }

    /**
     * The licence is taken as the callers read it from the settings; nothing checks it.
     */
    public static synchronized CertificateManager getInstance(Context context, String license)
    {
        // The guard runs under the class lock from synchronized, so concurrent first calls still
        // build only one instance; later calls ignore their context and license.
        if (instance == null)
        {
            instance = new CertificateManager();
        }
        return instance;
    }

    /**
     * 导入证书: content is the Base64 text of a PKCS#12 file that pwd opens. Anything else throws and
     * nothing is stored.
     */
    public void importCert(Context context, String userId, String content, String pwd) throws Exception
    {
        byte[] p12 = Base64.decode(content, Base64.DEFAULT);
        // Parsing and finding a key come before the output stream is opened, because opening a
        // FileOutputStream truncates any earlier certificate for this user.
        keyAlias(load(new ByteArrayInputStream(p12), pwd));
        // An existing file for the same userId is replaced, so a re-import with a new password
        // makes the old password stop working.
        FileOutputStream out = new FileOutputStream(certFile(context, userId));
        try
        {
            out.write(p12);
        }
        finally
        {
            out.close();
        }
    }

    /**
     * null when nothing is stored under userId or pwd does not open it.
     */
    public CertificateInfo getCertificateInfo(Context context, String userId, String pwd)
    {
        try
        {
            KeyStore keyStore = load(context, userId, pwd);
            // The certificate comes from the same alias as the private key, so it belongs to the
            // signing key and not to a CA entry in the file.
            return new CertificateInfo((X509Certificate) keyStore.getCertificate(keyAlias(keyStore)));
        }
        catch (Exception e)
        {
            // A missing file, a wrong password and a keystore without a key all end here and look
            // the same to the caller.
            return null;
        }
    }

    /**
     * 带原文签名: the Base64 of a CMS (PKCS#7) SignedData that carries content, signed with the stored key.
     */
    public String attachedSign(Context context, String userId, byte[] content, String pwd) throws Exception
    {
        KeyStore keyStore = load(context, userId, pwd);
        String alias = keyAlias(keyStore);
        // The key entry is opened with the keystore password, so files whose key has its own
        // separate password fail here.
        PrivateKey key = (PrivateKey) keyStore.getKey(alias, pwd.toCharArray());
        X509Certificate cert = (X509Certificate) keyStore.getCertificate(alias);

        CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
        // SHA256withRSA fixes the signature algorithm, so only RSA keys can sign; a key of another
        // type fails when the signer is built.
        generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(key), cert));
        // Embedding the signer certificate lets a receiver verify the signature without holding a
        // copy of it.
        generator.addCertificates(new JcaCertStore(Collections.singletonList(cert)));
        // The true flag puts content inside the SignedData, which is what makes this an attached
        // signature.
        byte[] signed = generator.generate(new CMSProcessableByteArray(content), true).getEncoded();
        // NO_WRAP keeps the result on one line with no line breaks, so it can be passed on as a
        // single JSON string value.
        return Base64.encodeToString(signed, Base64.NO_WRAP);
    }

    private static File certFile(Context context, String userId)
    {
        // The file name is the userId plus ".p12" in getFilesDir, e.g. user 1001 maps to
        // files/1001.p12.
        return new File(context.getFilesDir(), userId + ".p12");
    }

    private static KeyStore load(Context context, String userId, String pwd) throws Exception
    {
        File file = certFile(context, userId);
        // Checked first so that a missing certificate gives a readable message naming the user
        // instead of a FileNotFoundException.
        if (!file.exists())
        {
            throw new IOException("用户[" + userId + "]的证书不存在");
        }
        InputStream in = new FileInputStream(file);
        try
        {
            return load(in, pwd);
        }
        finally
        {
            in.close();
        }
    }

    private static KeyStore load(InputStream in, String pwd) throws Exception
    {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        // A wrong password makes load throw, which is how getCertificateInfo tells a bad password
        // apart from a good one.
        keyStore.load(in, pwd.toCharArray());
        return keyStore;
    }

    private static String keyAlias(KeyStore keyStore) throws Exception
    {
        // Aliases are taken in the order the keystore enumerates them, and the first key entry
        // wins even if the file holds several.
        for (Enumeration<String> aliases = keyStore.aliases(); aliases.hasMoreElements(); )
        {
            String alias = aliases.nextElement();
            if (keyStore.isKeyEntry(alias))
            {
                return alias;
            }
        }
        throw new IOException("证书中没有私钥");
    }
}
