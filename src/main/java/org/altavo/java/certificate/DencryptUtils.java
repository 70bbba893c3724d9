/*
 * Groups small byte-level crypto helpers: hex conversion, a generic Cipher call, and nested AES,
 * HMAC, MD5 and SHA helpers. AES derives its key from a seed through a seeded SecureRandom. It
 * sends both directions through runCipher into dencrypt, which requests the "BC" provider. The
 * cipher and HMAC helpers catch exceptions, print them and return null, so callers must check for
 * a null result.
 */
package org.altavo.java.certificate;

import android.annotation.SuppressLint;

import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class DencryptUtils {

    private DencryptUtils() {
    }

    @SuppressLint("DefaultLocale")
    public static String byte2hex(byte[] b) {
        // Each byte becomes two uppercase hex digits, with a 0 prepended to single-digit values;
        // e.g. {0x0A, 0xFF} gives "0AFF".
        StringBuffer result = new StringBuffer(b.length);
        for (int i = 0; i < b.length; i++) {
            String tmp = Integer.toHexString(b[i] & 0xff);
            if (tmp.length() < 2)
                result.append(0);
            result.append(tmp);
        }
        return result.toString().toUpperCase();
    }

    /**
     * Reads the input as ASCII hex text, two bytes at a time; e.g. the bytes of "0AFF" give {10,
     * -1}. Odd length throws, and a non-hex pair makes parseInt throw NumberFormatException.
     */
    public static byte[] hex2byte(byte[] b) {
        if (b.length % 2 != 0)
            throw new IllegalArgumentException("Length is not even.");
        byte[] ret = new byte[b.length / 2];
        for (int i = 0; i < b.length; i = i + 2) {
            String item = new String(b, i, 2);
            ret[i / 2] = (byte) Integer.parseInt(item, 16);
        }
        return ret;
    }

    /**
     * mode is a Cipher constant such as ENCRYPT_MODE. Any failure, including a missing provider or
     * bad padding, is printed and returns null.
     */
    public static byte[] dencrypt(String algorithm, int mode, Key key, byte[] src) {
        byte[] res = null;
        try {
            Cipher cipher = Cipher.getInstance(algorithm, "BC");
            cipher.init(mode, key);
            res = cipher.doFinal(src);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    public static class AES {
        @SuppressLint("TrulyRandom")
        public static byte[] getRawKey(byte[] seed)
                throws NoSuchAlgorithmException, NoSuchProviderException {
            KeyGenerator kgen = KeyGenerator.getInstance("AES", "BC");
            // Seeding before init makes the 128-bit key follow from the seed, so encrypt and
            // decrypt with the same seed use the same key; both named providers must be available,
            // or this throws.
            SecureRandom sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");
            sr.setSeed(seed);
            kgen.init(128, sr);
            SecretKey skey = kgen.generateKey();
            return skey.getEncoded();
        }

        /**
         * Derives the key from seed again on every call and uses ECB with PKCS5 padding; failures
         * in key derivation and in the cipher both end as null.
         */
        private static byte[] runCipher(byte[] src, byte[] seed, int mode) {
            byte[] res = null;
            try {
                Key key = new SecretKeySpec(getRawKey(seed), "AES");
                res = dencrypt("AES/ECB/PKCS5Padding", mode, key, src);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }

        public static byte[] encrypt(byte[] src, byte[] seed) {
            return runCipher(src, seed, Cipher.ENCRYPT_MODE);
        }

        public static byte[] decrypt(byte[] src, byte[] seed) {
            return runCipher(src, seed, Cipher.DECRYPT_MODE);
        }
    }

    public static class HMAC {

        /**
         * Returns the HMAC-MD5 of src keyed by key, or null if the key is rejected or the
         * algorithm is unavailable.
         */
        public static byte[] encrypt(byte[] src, byte[] key) {
            byte[] res = null;
            try {
                SecretKey secretKey = new SecretKeySpec(key, "HmacMD5");
                Mac mac = Mac.getInstance("HmacMD5");
                mac.init(secretKey);
                res = mac.doFinal(src);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }
    }

    public static class MD5 {

        /**
         * Returns the 16-byte MD5 digest of src in one update.
         */
        public static byte[] encrypt(byte[] src) {
            MessageDigest md5 = null;
            try {
                md5 = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            md5.update(src);
            return md5.digest();
        }

    }

    public static class SHA {

        /**
         * The JCA name "SHA" selects SHA-1, so the result is a 20-byte digest.
         */
        public static byte[] encrypt(byte[] src) {
            MessageDigest sha = null;
            try {
                sha = MessageDigest.getInstance("SHA");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            sha.update(src);
            return sha.digest();
        }
    }

}
