/*
 * Builds the parameter string used for signing and signs it. getSignStr joins entries sorted by
 * key, md5 hashes bytes to lower-case hex, and rsa signs with SHA1withRSA using a Base64 PKCS#8
 * private key and returns Base64 text.
 */
package com.evvinia.test;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Map;
import java.util.TreeMap;

public class EncryptUtil {
    public static String getSignStr(Map<String, String> inMap, String encode, boolean skipEmpty) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        // A TreeMap argument is read directly; any other map is copied into one so keys come out
        // in natural String order, e.g. {b=2, a=1} gives a=1&b=2.
        TreeMap<String, String> map = inMap instanceof TreeMap ? (TreeMap<String, String>) inMap : new TreeMap<String, String>();
        if (!(inMap instanceof TreeMap)) {
            map.putAll(inMap);
        }

        for (Map.Entry<String, String> entry : map.entrySet()) {
            // With skipEmpty, null and whitespace-only values drop out together with their key.
            if (skipEmpty && isEmpty(entry.getValue())) {
                continue;
            }
            sb.append(entry.getKey()).append("=");
            String itemValue = entry.getValue();
            if (encode != null) {
                itemValue = URLEncoder.encode(entry.getValue(), encode);
            }
            sb.append(itemValue);
            sb.append("&");
        }

        if (sb.length() > 0) {
            // Removes the trailing '&'; an empty or fully skipped map gives an empty string.
            sb.deleteCharAt(sb.length() - 1);
        }

        return sb.toString();
    }

    private static boolean isEmpty(String value) {
        return value == null || "".equals(value.trim());
    }

    public static String md5(byte[] s) {
        MessageDigest mdInst;
        try {
            mdInst = MessageDigest.getInstance("MD5");
            mdInst.reset();
            mdInst.update(s);
            // 获得密文
            byte[] md = mdInst.digest();
            // 把密文转换成十六进制的字符串形式
            StringBuffer sb = new StringBuffer(32);
            for (int n = 0; n < md.length; n++) {
                // 整数转成十六进制表示
                int nValue = md[n] & 0xFF;
                // Pads small values so every byte takes two hex characters, giving 32 characters
                // in all; 0x0A becomes 0a.
                if (nValue < 16) {
                    sb.append('0');
                }
                sb.append(Integer.toString(nValue, 16).toLowerCase());
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // If MD5 is unavailable, the input bytes decoded with the platform charset are
            // returned instead of a digest.
            return new String(s);
        }
    }

    public static String rsa(String signContent, String privateKey) throws Exception {
        KeyFactory keyf = KeyFactory.getInstance("RSA");
        // The key text is decoded with the local Base64 class into PKCS#8 bytes before KeyFactory
        // parses it.
        PrivateKey mPrivateKey = keyf.generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey.getBytes())));
        Signature signature = Signature.getInstance("SHA1WithRSA");
        signature.initSign(mPrivateKey);
        signature.update(signContent.getBytes("UTF-8"));

        return new String(Base64.encode(signature.sign()));
    }
}
