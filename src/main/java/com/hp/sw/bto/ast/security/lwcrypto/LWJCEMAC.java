/*
 * Adapts a JCE Mac to LWMAC, computing each digest with one doFinal call.
 */
package com.hp.sw.bto.ast.security.lwcrypto;

import javax.crypto.Mac;

public class LWJCEMAC extends LWMACBase implements LWMAC {
    Mac _mac;

    public LWJCEMAC(Mac mac) {
        _mac = mac;
    }

    public byte[] createDigest(byte[] bytes) { 
        return _mac.doFinal(bytes);
    }
}
