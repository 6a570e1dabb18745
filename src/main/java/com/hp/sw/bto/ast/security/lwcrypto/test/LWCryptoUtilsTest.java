/*
 * Encodes a fixed string's UTF-8 bytes with standard and URL-safe Base64 through LWCryptoUtils,
 * then decodes each result and prints every stage so it can be compared with the original.
 */
package com.hp.sw.bto.ast.security.lwcrypto.test;

import com.hp.sw.bto.ast.security.lwcrypto.LWCryptoUtils;

import java.io.UnsupportedEncodingException;

public class LWCryptoUtilsTest {

    public static void main(String[] args) {
        final String text = "Testab;kalsdfla;j dlkfjef;df";
        System.out.println("Original text: "+text);
        String base64EncodedText;
        try {
            // The encoded bytes become a String through the platform default charset, which is
            // enough for Base64's ASCII alphabet.
            base64EncodedText = new String(LWCryptoUtils.base64Encode(text.getBytes("UTF-8")));
            System.out.println("Base64 encoded text: "+base64EncodedText);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // Returning here is required: the decode step reads base64EncodedText, which is
            // assigned only on success.
            return;
        }
        
        String base64DecodedText;
        try {
            base64DecodedText = new String(LWCryptoUtils.base64Decode(base64EncodedText.getBytes("UTF-8")));
            System.out.println("Base64 decoded text: "+base64DecodedText);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        
        String base64UrlEncodedText;
        try {
            base64UrlEncodedText = new String(LWCryptoUtils.base64UrlEncode(text.getBytes("UTF-8")));
            System.out.println("Base64Url encoded text: "+base64UrlEncodedText);
        } catch (UnsupportedEncodingException e) {
           e.printStackTrace();
            // For the same reason, base64UrlEncodedText must be assigned before it is decoded.
            return;
        }
        
        String base64UrlDecodedText;
        try {
            base64UrlDecodedText = new String(LWCryptoUtils.base64UrlDecode(base64UrlEncodedText.getBytes("UTF-8")));
            System.out.println("Base64Url decoded text: "+base64UrlDecodedText);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }
}
