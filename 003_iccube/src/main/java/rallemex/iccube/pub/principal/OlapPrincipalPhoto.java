package rallemex.iccube.pub.principal;

import java.io.Serializable;
import java.util.Base64;

import org.jetbrains.annotations.Nullable;

/**
 * A user photo: the image bytes and their content (mime) type.
 */
public class OlapPrincipalPhoto implements Serializable {
    private static final long serialVersionUID = -3017845327004927118L;

    /**
     * 1x1 transparent PNG returned when a user has no photo.
     */
    public static final OlapPrincipalPhoto BLANK = new OlapPrincipalPhoto("image/png", Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg=="));

    private final String contentType;

    private final byte[] content;

    public OlapPrincipalPhoto(final String contentType, final byte[] content) {
        this.contentType = contentType;
        this.content = content;
    }

    /**
     * From a data URL (data:image/png;base64,....) or a plain base64 (PNG) content; null if it cannot be decoded.
     */
    @Nullable
    public static OlapPrincipalPhoto fromBase64(@Nullable final String photoBase64) {
        if (photoBase64 == null || photoBase64.isBlank()) {
            return null;
        }
        String contentType = "image/png";
        String data = photoBase64.trim();
        if (data.startsWith("data:")) {
            final int comma = data.indexOf(',');
            if (comma < 0) {
                return null;
            }
            final String header = data.substring(5, comma);
            final int semi = header.indexOf(';');
            contentType = semi >= 0 ? header.substring(0, semi) : header;
            data = data.substring(comma + 1);
        }
        try {
            return new OlapPrincipalPhoto(contentType, Base64.getMimeDecoder().decode(data));
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }

    public String getContentType() {
        return contentType;
    }

    public byte[] getContent() {
        return content;
    }
}
