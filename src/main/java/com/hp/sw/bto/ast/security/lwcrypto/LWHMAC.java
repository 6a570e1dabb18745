/*
 * Adapts a Bouncy Castle HMac to LWMAC, inheriting string handling and verification from
 * LWMACBase.
 */
package com.hp.sw.bto.ast.security.lwcrypto;

import org.bouncycastle.crypto.macs.HMac;

public class LWHMAC extends LWMACBase implements LWMAC {
    HMac _hmac;

    public LWHMAC(HMac hmac) {
        _hmac = hmac;
    }

    /**
     * Synchronized since the shared HMac keeps state between calls.
     */
    public synchronized byte[] createDigest(byte[] src) {
        _hmac.update(src, 0, src.length);       
        byte[] out = new byte[_hmac.getMacSize()];
        _hmac.doFinal(out,0);
        _hmac.reset();
        return out;
    }
}
