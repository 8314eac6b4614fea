// Stand-in for the WNS SDK's com.tencent.wns.openssl.OpenSSLNative (a native OpenSSL key exchange, not
// served by any registry): an ECDH (P-256) key pair; generatePublicKey gives its X.509 public key and
// computeSharedKey the secret shared with the server's public key.
package com.tencent.wns.openssl;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.KeyAgreement;

public class OpenSSLNative {

    private KeyPair keyPair;

    public byte[] generatePublicKey(String curve) throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("EC");
        gen.initialize(new ECGenParameterSpec(curve == null || curve.length() == 0 ? "secp256r1" : curve));
        keyPair = gen.generateKeyPair();
        return keyPair.getPublic().getEncoded();
    }

    public byte[] computeSharedKey(byte[] peerPublicKey, String unused) throws Exception {
        PublicKey peer = KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(peerPublicKey));
        KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
        agreement.init(keyPair.getPrivate());
        agreement.doPhase(peer, true);
        return agreement.generateSecret();
    }
}
