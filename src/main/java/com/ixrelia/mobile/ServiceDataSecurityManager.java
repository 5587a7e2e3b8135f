package com.ixrelia.mobile;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class ServiceDataSecurityManager {

    public static boolean isEncryptionOn = false;
    private static String securityKey = "SECURITY_KEY_PLACEHOLDER";
    public static final String DEFAULT_ALGORITHM = "AES";
    public static final String DEFAULT_CODING = "utf-8";

    /**
     * Sets the security key.
     *
     * @param key
     */
    public static void setSecurityKey(String key) {
        securityKey = key;
    }

    /**
     * Sets an empty security key.
     */
    public static void resetSecurityKey() {
        securityKey = "";
    }


    /**
     * Generates a key from the MD5 digest of the given string value.
     *
     * @param key
     * @return secretkey.
     * @throws Exception
     */
    private static byte[] generateKey(final String key) throws Exception {
        byte[] salt = key.getBytes(DEFAULT_CODING);
        MessageDigest messagedigest = MessageDigest.getInstance("MD5");
        byte[] digest = messagedigest.digest(salt);
        SecretKey secretKey = new SecretKeySpec(digest, DEFAULT_ALGORITHM);
        return secretKey.getEncoded();
    }

    private static byte[] toByte(String hexString) {
        int len = hexString.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++) {
            result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
        }
        return result;
    }

    private static String parseByte2HexStr(byte buf[]) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < buf.length; i++) {
            String hex = Integer.toHexString(buf[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * Encode the byte data using secret key
     *
     * @param key
     * @param data
     * @return byte[]
     * @throws Exception
     */
    public static byte[] encodeFile(byte[] key, byte[] data) throws Exception {
        SecretKey secretKey = new SecretKeySpec(key, DEFAULT_ALGORITHM);
        Cipher cipher = Cipher.getInstance(DEFAULT_ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);
        return cipher.doFinal(data);
    }

    /**
     * Decode the byte data using secret key
     *
     * @param key
     * @param data
     * @return byte[]
     * @throws Exception
     */
    public static byte[] decodeFile(byte[] key, byte[] data) throws Exception {
        SecretKey secretKey = new SecretKeySpec(key, DEFAULT_ALGORITHM);
        Cipher cipher = Cipher.getInstance(DEFAULT_ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, secretKey);
        return cipher.doFinal(data);
    }
}
