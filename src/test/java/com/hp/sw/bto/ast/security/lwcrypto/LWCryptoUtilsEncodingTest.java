/*
 * Tests the encoding and helper functions of LWCryptoUtils and LWEncoding: Base64 and Base64Url
 * round trips over all 256 byte values, refusal of unknown mode names, removal of empty property
 * values, the byte and throwable formatting used in messages, and the utilities driver's printed
 * lines.
 */
package com.hp.sw.bto.ast.security.lwcrypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Properties;

import org.junit.Test;

import com.hp.sw.bto.ast.security.lwcrypto.test.LWCryptoUtilsTest;

public class LWCryptoUtilsEncodingTest {

    @Test
    public void base64AndBase64UrlRoundTrip() throws Exception {
        byte[] bytes = new byte[256];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) i;
        }
        assertArrayEquals(bytes, LWCryptoUtils.base64Decode(LWCryptoUtils.base64Encode(bytes)));
        assertArrayEquals(bytes, LWCryptoUtils.base64UrlDecode(LWCryptoUtils.base64UrlEncode(bytes)));
        // In standard Base64 the bytes 1, 2, -2, -1 give AQL+/w==; the URL form turns '+' into
        // '-', '/' into '_' and each '=' into '.'.
        assertEquals("AQL-_w..", new String(LWCryptoUtils.base64UrlEncode(new byte[] {1, 2, -2, -1}), "US-ASCII"));
        assertArrayEquals(bytes, new LWEncoding("Base64").decode(LWCryptoUtils.base64Encode(bytes)));
        assertArrayEquals(bytes, new LWEncoding("Base64Url").decode(LWCryptoUtils.base64UrlEncode(bytes)));
    }

    @Test
    public void unknownEncodingIsRefused() {
        // Mode names are case sensitive, so lower-case base64 is refused along with Hex and null.
        for (String mode : new String[] {"base64", "Hex", null}) {
            LWCryptoFactoryCipherTest.expectFailure(() -> new LWEncoding(mode));
        }
    }

    @Test
    public void deleteAllNullAndEmptyElementsDropsOnlyEmptyValues() {
        Properties p = new Properties();
        p.put("empty", "");
        p.put("kept", "value");
        p.put("blank", " ");
        // Only the empty string is dropped; a single space counts as a value and stays.
        LWCryptoUtils.deleteAllNullAndEmptyElements(p);
        assertEquals(2, p.size());
        assertEquals("value", p.getProperty("kept"));
        assertEquals(" ", p.getProperty("blank"));
    }

    @Test
    public void messagesFormatBytesAndThrowables() {
        // Each byte is followed by a comma and a space inside "[ " and " ]", so an empty array
        // gives "[  ]".
        assertEquals("[ 1, -2,  ]", LWCryptoUtils.arrayOfBytesToString(new byte[] {1, -2}));
        assertEquals("[  ]", LWCryptoUtils.arrayOfBytesToString(new byte[0]));
        String trace = LWCryptoUtils.throwableToString(new LWCryptoException("outer", new IllegalStateException("inner")));
        assertTrue(trace.contains("outer") && trace.contains("Caused by: java.lang.IllegalStateException: inner"));
    }

    @Test
    public void utilsDriverDecodesEachLineToTheOriginal() throws Exception {
        String[] lines = LWCryptoFactoryCipherTest.driverOutput(LWCryptoUtilsTest::main);
        // The original text is taken from the driver's first line, so the test does not fix which
        // text the driver encodes.
        String original = lines[0].substring("Original text: ".length());
        assertEquals("Base64 decoded text: " + original, lines[2]);
        assertEquals("Base64Url decoded text: " + original, lines[4]);
    }
}
