/*
 * Produces a Base64 SHA1-with-RSA signature of a UTF-8 string, using a private key given as
 * Base64-encoded PKCS#8 bytes. Any failure is printed and reported as a null result.
 */
package app.util;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

import app.common.Base64Codec;

public class RsaSigner {
    public static final String CHARSET = "UTF-8";
    public static final String KEY_ALGORITHM = "RSA";
    public static final String SIGNATURE_ALGORITHM = "SHA1WithRSA";

    /**
     *
     * 签名字符串
     *
     * @param prikeyvalue
     *            RSA私钥
     * @param text
     *            需要签名的字符串
     * @return 签名结果
     */
    public static String sign(String text, String prikeyvalue) {

        // prikeyvalue must decode to an unencrypted PKCS#8 RSA key. A bad key, a Base64 error or
        // null text all land in the catch, so the method returns null.
        try {
            PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(Base64Codec.decode(prikeyvalue));;
            KeyFactory keyf = KeyFactory.getInstance(KEY_ALGORITHM);
            PrivateKey prikey = keyf.generatePrivate(priPKCS8);

            java.security.Signature signet = java.security.Signature
                    .getInstance(SIGNATURE_ALGORITHM);

            signet.initSign(prikey);
            signet.update(text.getBytes(CHARSET));

            byte[] signed = signet.sign();

             return Base64Codec.encode(signed);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
