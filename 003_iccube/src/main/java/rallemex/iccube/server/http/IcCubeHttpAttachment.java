/*
 * Writes download headers for a file response and builds a Content-Disposition value that carries
 * both an ASCII filename and a UTF-8 encoded one.
 */
package rallemex.iccube.server.http;

import jakarta.servlet.http.HttpServletResponse;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.Nullable;

public final class IcCubeHttpAttachment
{
    private IcCubeHttpAttachment()
    {
    }

    public static void writeHeaders(HttpServletResponse response, String fileName, String mimeType, long length)
    {
        writeHeadersWithDisposition(response, contentDisposition(fileName), mimeType, length);
    }

    public static void writeHeadersWithDisposition(HttpServletResponse response, String contentDisposition, String mimeType, long length)
    {
        response.setHeader("Content-Type", mimeType);
        // A negative length means the length is unknown, so Content-Length is omitted.
        if (length > -1)
            response.setHeader("Content-Length", "" + length);

        response.setHeader("Content-Disposition", contentDisposition);
        response.addHeader("Cache-Control", "no-cache");
    }

    public static String contentDisposition(@Nullable String fileName)
    {
        if (fileName == null || fileName.isBlank())
            fileName = "download";

        // For example, "résumé 1.pdf" gives filename="r_sum_ 1.pdf" and
        // filename*=UTF-8''r%C3%A9sum%C3%A9%201.pdf. Characters outside printable ASCII, quotes
        // and backslashes become underscores, and URLEncoder's + for a space and its bare * are
        // re-encoded.
        String ascii = fileName.replaceAll("[^\\x20-\\x7E]|[\"\\\\]", "_");

        String utf8 = URLEncoder.encode(fileName, StandardCharsets.UTF_8)
                .replace("+", "%20").replace("*", "%2A");

        return "attachment; filename=\"" + ascii + "\"; filename*=UTF-8''" + utf8;
    }
}
