/*
 * Represents a level key as an ordered array of parts plus an onError flag, and compares keys by
 * type rather than by name. The convenience constructors all end in the two-argument one, with
 * onError false unless given. isAllKeyTypesMatching checks a list against its first key using
 * equalsType. withNewName copies a key, giving every part one new name while keeping the types.
 */
package rallemex.iccube.ux.builder.queries.facts.mappings;

import rallemex.iccube.ux.UxSerializable;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxLevelKey
        implements UxSerializable {

    private final boolean onError;
    private final UxLevelKeyPart[] parts;

    /**
     * Empty key with zero parts, so size() returns 0 and onError is false.
     */
    public UxLevelKey() {
        this(new UxLevelKeyPart[0]);
    }

    public UxLevelKey(UxLevelKeyPart part) {
        this(false, part);
    }

    public UxLevelKey(boolean onError, UxLevelKeyPart part) {
        this(onError, new UxLevelKeyPart[]{part});
    }

    public UxLevelKey(UxLevelKeyPart[] parts) {
        this(false, parts);
    }

    public UxLevelKey(boolean onError, UxLevelKeyPart[] parts) {
        this.onError = onError;
        this.parts = parts;
    }

    public boolean isOnError() {
        return onError;
    }

    public UxLevelKeyPart[] getParts() {
        return parts;
    }

    /**
     * Returns false for a null list, an empty list or any null entry. Otherwise each key must be
     * equalsType with the first: for keys whose parts are typed A, A and B, the check fails at the
     * third key.
     */
    public static boolean isAllKeyTypesMatching(@Nullable List<UxLevelKey> keys) {
        if (keys == null || keys.isEmpty()) {
            return false;
        }

        UxLevelKey matchingKey = null;
        for (UxLevelKey key : keys) {
            if (key == null) {
                return false;
            }

            if (matchingKey == null) {
                matchingKey = key;
            } else if (!matchingKey.equalsType(key)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Keeps each part's type and converter array, but the arrays are shared, not copied. onError
     * carries over.
     */
    public UxLevelKey withNewName(String name) {
        UxLevelKeyPart[] newParts = new UxLevelKeyPart[parts.length];

        for (int ii = 0; ii < parts.length; ii++) {
            UxLevelKeyPart part = parts[ii];
            newParts[ii] = new UxLevelKeyPart(name, part.getType(), part.getTypeConverter());
        }
        return new UxLevelKey(onError, newParts);
    }

    public int size() {
        return parts.length;
    }

    public boolean equalsType(UxLevelKey other) {
        if (this == other) return true;

        // Keys that differ in onError never match, even when their parts do.
        if (onError != other.onError) return false;
        return equalsType(parts, other.parts);
    }

    private static boolean equalsType(UxLevelKeyPart[] left, UxLevelKeyPart[] right) {
        if (left == null && right == null) return false;
        if (left == right) return true;
        if (left == null || right == null) return false;

        int length = left.length;
        // Keys with a different number of parts never match, so the loop can index both arrays up
        // to length.
        if (right.length != length) return false;

        for (int ii = 0; ii < length; ii++) {
            UxLevelKeyPart pLeft = left[ii];
            UxLevelKeyPart pRight = right[ii];

            if (pLeft == null && pRight == null) return false;
            if (pLeft == null || pRight == null) return false;

            if (!pLeft.equalsType(pRight)) return false;
        }
        return true;
    }
}
