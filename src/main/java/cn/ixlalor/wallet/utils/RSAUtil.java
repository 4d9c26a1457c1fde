package cn.ixlalor.wallet.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * RSA key loading, signing and verifying with Base64 keys and signatures.
 */
public class RSAUtil {

    public static final String SIGN_ALGORITHMS_SHA1 = "SHA1WithRSA";
    public static final String SIGN_ALGORITHMS_SHA256 = "SHA256WithRSA";

    public static PublicKey loadPublicKey(String publicKeyStr) throws Exception {
        try {
            // Expects Base64 of an X.509 SubjectPublicKeyInfo DER. A null string surfaces as a
            // NullPointerException and is rethrown as a checked Exception.
            byte[] buffer = Base64.decode(publicKeyStr.getBytes(), Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(buffer);
            return keyFactory.generatePublic(keySpec);

        } catch (NullPointerException e) {
            throw new Exception("public key is null.");
        }
    }

    public static PrivateKey loadPrivateKey(String privateKeyStr) throws Exception {
        try {
            // Expects Base64 of a PKCS#8 DER private key.
            byte[] buffer = Base64.decode(privateKeyStr.getBytes(), Base64.DEFAULT);
            KeyFactory factory = KeyFactory.getInstance("RSA");
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(buffer);
            return factory.generatePrivate(keySpec);
        } catch (NullPointerException e) {
            throw new Exception("public key is null.");
        }
    }

    /**
     * Returns null rather than throwing when a listed crypto or encoding error occurs, so callers
     * must check for null. A null charset uses the platform default encoding.
     */
    public static String sign(String content, String privateKey, String charset, String algorithm) {

        try {

            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(privateKey.getBytes(), Base64.DEFAULT));
            KeyFactory factory = KeyFactory.getInstance("RSA");
            PrivateKey priKey = factory.generatePrivate(keySpec);
            Signature signature = Signature.getInstance(algorithm);
            signature.initSign(priKey);
            if (charset == null) {
                signature.update(content.getBytes());
            } else {
                signature.update(content.getBytes(charset));
            }
            byte[] signed = signature.sign();

            // Base64.DEFAULT breaks lines every 76 characters and adds a trailing newline. Whoever
            // compares or sends the signature gets those characters too.
            return new String(Base64.encode(signed, Base64.DEFAULT));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (SignatureException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();

        }
        return null;
    }

    public static String sign(String content, String privateKey, String algorithm) {

        return RSAUtil.sign(content, privateKey, null, algorithm);
    }

    /**
     * Every failure, including a bad key or malformed Base64, is caught and reported as false,
     * never thrown.
     */
    public static boolean doCheck(String content, String originSign, String publicKey, String charset, String algorithm) {
        try {
            PublicKey pubKey = loadPublicKey(publicKey);
            Signature signature = Signature.getInstance(algorithm);
            signature.initVerify(pubKey);
            if (charset == null) {
                signature.update(content.getBytes());
            } else {
                signature.update(content.getBytes(charset));
            }
            byte[] decoded = Base64.decode(originSign.getBytes(), Base64.DEFAULT);
            return signature.verify(decoded);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return false;
    }

    public static boolean doCheck(String content, String sign, String publicKey, String algorithm) {
        return RSAUtil.doCheck(content, sign, publicKey, null, algorithm);
    }


}
