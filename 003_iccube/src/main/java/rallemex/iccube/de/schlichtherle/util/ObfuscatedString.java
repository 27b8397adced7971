package rallemex.iccube.de.schlichtherle.util;

/**
 * Holds a text the code keeps hidden as numbers. It is not decoded here: toString() gives a fixed
 * marker, whatever the numbers.
 */
public final class ObfuscatedString {

    public static final String MARKER = "[hidden text]";

    private final long[] obfuscated;

    public ObfuscatedString(long[] obfuscated) {
        this.obfuscated = obfuscated.clone();
    }

    @Override
    public String toString() {
        return MARKER;
    }
}
