package rallemex.common.system;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.jetbrains.annotations.Nullable;

/**
 * Estimates of the memory used by objects (64-bit JVM with compressed references: 12 bytes of
 * object header, 4 bytes per reference, sizes aligned on 8 bytes).
 */
public class CdRamUsageEstimator {

    private static final int OBJECT_HEADER = 12;

    private static final int ARRAY_HEADER = 16;

    private static final int REFERENCE = 4;

    private static final int ALIGNMENT = 8;

    private CdRamUsageEstimator() {
    }

    /**
     * The size of the object itself (its fields, not the objects they refer to).
     */
    public static long shallowSizeOf(@Nullable Object object) {
        if (object == null) {
            return 0;
        }
        long size = OBJECT_HEADER;
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    size += sizeOfType(field.getType());
                }
            }
        }
        return align(size);
    }

    /**
     * The size of the string with its characters (Latin-1 strings use one byte per character).
     */
    public static long sizeOf(@Nullable String value) {
        if (value == null) {
            return 0;
        }
        final boolean latin1 = value.chars().allMatch(c -> c < 256);
        final long chars = align(ARRAY_HEADER + (long) value.length() * (latin1 ? 1 : 2));
        return align(OBJECT_HEADER + REFERENCE + 4 + 1 + 1) + chars;
    }

    private static int sizeOfType(Class<?> type) {
        if (type == long.class || type == double.class) return 8;
        if (type == int.class || type == float.class) return 4;
        if (type == short.class || type == char.class) return 2;
        if (type == byte.class || type == boolean.class) return 1;
        return REFERENCE;
    }

    private static long align(long size) {
        return (size + ALIGNMENT - 1) / ALIGNMENT * ALIGNMENT;
    }
}
