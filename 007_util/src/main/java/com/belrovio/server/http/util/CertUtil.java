package com.belrovio.server.http.util;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;

///////////////////////////////////////////////////////////////////////////////
// CertUtil
//
// Turns the server's CLIENT_CERT request variable (the client certificate,
// base64 encoded DER, possibly in PEM "-----BEGIN CERTIFICATE-----" lines)
// into an X509Certificate.
//
public class CertUtil
{
    /**
     * @return the certificate, or null if the text is not one.
     */
    public static X509Certificate getX509Certificate(String cert)
    {
        try {
            String b64 = cert;
            int begin = b64.indexOf("-----BEGIN");
            if (begin != -1) {
                // The BEGIN line is skipped up to its newline. Without a newline, begin + 1 is 0
                // and the whole text is kept.
                begin = b64.indexOf('\n', begin);
                int end = b64.indexOf("-----END");
                // Without an END line, everything to the end of the text is decoded.
                b64 = b64.substring(begin + 1, end == -1 ? b64.length() : end);
            }
            // The MIME decoder ignores line breaks and any other characters outside the base64
            // alphabet.
            byte[] der = Base64.getMimeDecoder().decode(b64);
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            return (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(der));
        } catch (Exception e) {
            LogUtil.logWarning("CertUtil: bad client certificate: " + e);
            return null;
        }
    }
}
