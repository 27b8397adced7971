package rallemex.common.lz4;

import net.jpountz.lz4.LZ4Factory;

/**
 * LZ4 (block format) as sent by the web clients for large request parameters.
 */
public class CdLz4 {

    private CdLz4() {
    }

    /**
     * Decompresses an LZ4 block whose decompressed length is known.
     */
    public static byte[] decompress(byte[] compressed, int decompressedLen) {
        return LZ4Factory.fastestJavaInstance().safeDecompressor().decompress(compressed, decompressedLen);
    }
}
