/*
 * Loads the native DPAPI library and round-trips a short string through DataProtector twice. The
 * first pass uses the String-based protect and unprotect; the second protects the string's UTF-8
 * bytes and decodes the recovered bytes as UTF-8.
 */
package com.hp.sw.bto.ast.security.lwcrypto.test;

import java.io.UnsupportedEncodingException;

import net.sourceforge.eldavex.DataProtector;

public class DPAPITest {

    public static void main(String[] args) {
        // DPAPI's methods are native, so this library must be loaded before the first
        // DataProtector call. The first argument, when given, is its path.
        System.load(args.length > 0 ? args[0] : "D:\\StarTeam\\SharedSecurity\\SharedSecurityDev\\ws\\assets\\lwcrypto\\modules\\LWJDPAPI\\release\\LWJDPAPI.dll");
        System.out.println("Loaded");
        DataProtector dprotector = new DataProtector();
        byte[] protectedBytes = dprotector.protect("vasia");
        System.out.println("Protected "+protectedBytes.length+ " bytes.");
        String unprotectedText = dprotector.unprotect(protectedBytes);
        System.out.println("Unprotected string: " + unprotectedText);
        
        try {
            // If encoding fails, protectedBytes keeps the first result, so the later steps still
            // run on valid data.
            protectedBytes  = dprotector.protect("vasia".getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        System.out.println("Protected "+protectedBytes.length+ " bytes.");
        try {
            // Decoding with the same charset used to encode gives back the original text.
            unprotectedText = new String(dprotector.unprotectToBytes(protectedBytes), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        System.out.println("Unprotected string: " + unprotectedText);
        
    }

}
