/*
 * Part of the central-server stand-in (see CentralServerStandIn): reads the master key id out of
 * the armored key ring an adapter registers, so requests can be encrypted for it.
 */
package com.fenvenex.stubs;

import com.fenvenex.utilities.crypto.bc.PGPKeyTools;

import java.nio.charset.StandardCharsets;

import org.bouncycastle.openpgp.PGPPublicKeyRing;

final class PgpUtilKeys {

    private PgpUtilKeys() {
    }

    static long masterKeyId(String armoredRing) throws Exception {
        PGPPublicKeyRing ring = PGPKeyTools.loadPublicKeyCollection(armoredRing.getBytes(StandardCharsets.ISO_8859_1)).getKeyRings().next();
        return ring.getPublicKey().getKeyID();
    }
}
