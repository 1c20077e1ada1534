/*
 * Checks the certificate plugins against a real PKCS#12 resource, user.p12, opened with 123456,
 * whose key alias is user. Before each test the file is imported for user 1001 with type tw. The
 * other plugins then find the certificate by user, type and password, and sign with it. The
 * signature is verified with the resource's own certificate, apart from the plugin code. Failing
 * calls return false and send cordova.callbackError with a numbered message about the offending
 * parameter.
 */
package com.jalvirex.mobile.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.jalvirex.mobile.account.phonegap.plugins.FileIsExistsWithPwdPlugin;
import com.jalvirex.mobile.account.phonegap.plugins.InitZsWithPwdPlugin;
import com.jalvirex.mobile.account.phonegap.plugins.IsCertExistPlugin;
import com.jalvirex.mobile.account.phonegap.plugins.SignWithPwdPlugin;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class CertificatePluginsTest extends PluginHost
{
    private byte[] p12;

    @Before
    public void importCertificate() throws Exception
    {
        // available() on a classpath resource is taken as its full length, and one read is
        // expected to fill the array.
        InputStream in = getClass().getResourceAsStream("/user.p12");
        p12 = new byte[in.available()];
        in.read(p12);
        in.close();
        // The import must succeed, or every test in this class starts from a wrong state.
        assertTrue(execute(new InitZsWithPwdPlugin(), "[{\"userId\":\"1001\",\"type\":\"tw\",\"pwd\":\"123456\",\"content\":\""
                + Base64.encodeToString(p12, Base64.NO_WRAP) + "\"}]"));
    }

    private String isExist(String type, String pwd) throws Exception
    {
        execute(new IsCertExistPlugin(), "[{\"userId\":\"1001\",\"type\":\"" + type + "\",\"pwd\":\"" + pwd + "\"}]");
        return page();
    }

    @Test
    public void importedCertificateExistsForItsTypeAndPassword() throws Exception
    {
        // A certificate counts as present only when the type and the password both match the
        // import; zd and a wrong password both give false.
        assertEquals(success("{\"isExist\":\"true\"}"), isExist("tw", "123456"));
        assertEquals(success("{\"isExist\":\"false\"}"), isExist("zd", "123456"));
        assertEquals(success("{\"isExist\":\"false\"}"), isExist("tw", "654321"));
    }

    @Test
    public void fileCheckFindsTheCertificateWithTheStoredPassword() throws Exception
    {
        // No password is passed here; the plugin has to find the one stored at import, and it
        // echoes mediaid on a hit and "" on a miss.
        execute(new FileIsExistsWithPwdPlugin(), "[{\"userId\":\"1001\",\"mediaid\":\"certificate\",\"type\":\"tw\"}]");
        assertEquals(success("{\"mediaId\":\"certificate\"}"), page());
        execute(new FileIsExistsWithPwdPlugin(), "[{\"userId\":\"1001\",\"mediaid\":\"certificate\",\"type\":\"zd\"}]");
        assertEquals(success("{\"mediaId\":\"\"}"), page());
    }

    @Test
    public void signatureCarriesTheContentAndVerifies() throws Exception
    {
        // medid is echoed back so the page can match the result to its request.
        assertTrue(execute(new SignWithPwdPlugin(), "[{\"medid\":\"P01\",\"content\":\"同意开户协议\",\"userId\":\"1001\",\"type\":\"tw\"}]"));
        String script = page();
        // The result object sits between the first "{" and the last ")" of the callback script.
        JSONObject result = new JSONObject(script.substring(script.indexOf('{'), script.lastIndexOf(')')));
        assertEquals("P01", result.getString("medid"));

        CMSSignedData signed = new CMSSignedData(Base64.decode(result.getString("ciphertext"), Base64.DEFAULT));
        // The signed data carries the original content, which proves the signature is attached.
        assertArrayEquals("同意开户协议".getBytes(), (byte[]) signed.getSignedContent().getContent());
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(getClass().getResourceAsStream("/user.p12"), "123456".toCharArray());
        X509Certificate cert = (X509Certificate) keyStore.getCertificate("user");
        SignerInformation signer = signed.getSignerInfos().getSigners().iterator().next();
        // Verifying with the certificate loaded straight from the resource shows the stored key
        // really made the signature.
        assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert)));
    }

    @Test
    public void missingFieldsBadContentAndNoCertificateAreErrors() throws Exception
    {
        // A missing pwd is reported as parameter 2 of InitZsWithPwdPlugin, while IsCertExistPlugin
        // reports it as parameter 3.
        assertFalse(execute(new InitZsWithPwdPlugin(), "[{\"userId\":\"1002\",\"type\":\"tw\",\"content\":\"AAAA\"}]"));
        assertEquals("cordova.callbackError(\"cb\",\"参数[2]:证书密码[pwd]不能为空\")", page());
        // Content that is no usable PKCS#12 file makes the import fail with an error callback.
        assertFalse(execute(new InitZsWithPwdPlugin(), "[{\"userId\":\"1002\",\"type\":\"tw\",\"pwd\":\"1\",\"content\":\"AAAA\"}]"));
        assertTrue(page().startsWith("cordova.callbackError("));
        assertFalse(execute(new IsCertExistPlugin(), "[{\"userId\":\"1001\",\"type\":\"tw\"}]"));
        assertEquals("cordova.callbackError(\"cb\",\"参数[3]:证书密码[pwd]不能为空\")", page());
        // User 1002 never had a certificate imported, so signing fails.
        assertFalse(execute(new SignWithPwdPlugin(), "[{\"medid\":\"P01\",\"content\":\"x\",\"userId\":\"1002\",\"type\":\"tw\"}]"));
        assertTrue(page().startsWith("cordova.callbackError("));
    }
}
