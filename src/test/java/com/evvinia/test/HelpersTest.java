/*
 * Pins the helpers the payment screen uses by fixed inputs and expected outputs: the sorted
 * parameter string that gets signed, MD5 hex, SHA1withRSA signing, a Base64 codec checked against
 * java.util.Base64, and cents-to-yuan conversion.
 */
package com.evvinia.test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.HashMap;
import java.util.Map;

public class HelpersTest {
    @Test
    public void signStringSortsSkipsEmptyAndEncodes() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("b", "2");
        params.put("a", "x y&");
        params.put("c", " ");
        // Keys come out sorted whatever the HashMap order; true drops c's blank value, and with no
        // charset the values are joined raw, so the & inside a's value is left as it is.
        assertEquals("a=x y&&b=2", EncryptUtil.getSignStr(params, null, true));
        assertEquals("a=x y&&b=2&c= ", EncryptUtil.getSignStr(params, null, false));
        // With a charset each value is URL-encoded: the space becomes + and & becomes %26.
        assertEquals("a=x+y%26&b=2", EncryptUtil.getSignStr(params, "UTF-8", true));
    }

    @Test
    public void md5AndRsaSign() throws Exception {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", EncryptUtil.md5("abc".getBytes(StandardCharsets.UTF_8)));

        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        // An RSA private key's getEncoded gives PKCS#8 bytes, so rsa takes them Base64-encoded;
        // the non-ASCII character makes the check depend on UTF-8 being the signed encoding.
        String sign = EncryptUtil.rsa("a=1&b=二", java.util.Base64.getEncoder().encodeToString(pair.getPrivate().getEncoded()));
        Signature verifier = Signature.getInstance("SHA1withRSA");
        verifier.initVerify(pair.getPublic());
        verifier.update("a=1&b=二".getBytes(StandardCharsets.UTF_8));
        assertTrue(verifier.verify(java.util.Base64.getDecoder().decode(sign)));
    }

    @Test
    public void base64MatchesTheJdk() {
        // Lengths 3, 4, 5 and 0 cover no padding, two =, one = and empty input.
        for (String text : new String[]{"abc", "abcd", "abcde", ""}) {
            byte[] data = text.getBytes(StandardCharsets.UTF_8);
            String encoded = java.util.Base64.getEncoder().encodeToString(data);
            assertEquals(encoded, new String(Base64.encode(data)));
            assertArrayEquals(data, Base64.decode(encoded.getBytes(StandardCharsets.UTF_8)));
        }
    }

    @Test
    public void divideTurnsCentsIntoYuanHalfUp() {
        assertEquals("12.34", MainActivity.divide("1234"));
        assertEquals("1.00", MainActivity.divide("100"));
        // 0.5 cents is 0.005 yuan, which half-up rounding at two places turns into 0.01.
        assertEquals("0.01", MainActivity.divide("0.5"));
        assertEquals("999999.99", MainActivity.divide("99999999"));
    }
}
