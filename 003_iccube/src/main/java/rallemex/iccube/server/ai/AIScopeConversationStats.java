/*
 * Gson fills these fields from one scope entry; count and sizeInBytes read a missing value as
 * zero.
 */
package rallemex.iccube.server.ai;

public class AIScopeConversationStats {
    public String scope;
    public Number conversationsCount;
    public Number diskSizeBytes;

    public long count() {
        return conversationsCount != null ? conversationsCount.intValue() : 0;
    }

    public long sizeInBytes() {
        return diskSizeBytes != null ? diskSizeBytes.longValue() : 0;
    }
}
