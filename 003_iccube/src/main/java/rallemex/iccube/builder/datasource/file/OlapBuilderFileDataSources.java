package rallemex.iccube.builder.datasource.file;

import rallemex.common.security.CdPassword;
import rallemex.iccube.builder.model.def.IOlapBuilderConnection;
import rallemex.iccube.builder.model.def.IOlapBuilderDataSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Helpers of the data sources of files: the files of a directory and the content of URLs.
 */
public class OlapBuilderFileDataSources {

    private OlapBuilderFileDataSources() {
    }

    /**
     * Opens the URL (GET) with the basic authentication (when a user is set) and the headers
     * ("name: value", one per line).
     */
    public static InputStream openUrl(String url, @Nullable String user, @Nullable CdPassword password, @Nullable String headers) throws IOException {
        final HttpURLConnection connection = (HttpURLConnection) URI.create(url.trim()).toURL().openConnection();
        connection.setRequestMethod("GET");
        if (user != null && !user.isBlank()) {
            final String clear = password != null && password.getClearPassword() != null ? password.getClearPassword() : "";
            connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((user + ":" + clear).getBytes(StandardCharsets.UTF_8)));
        }
        if (headers != null) {
            for (String line : headers.split("\\R")) {
                final int sep = line.indexOf(':');
                if (sep > 0) {
                    connection.setRequestProperty(line.substring(0, sep).trim(), line.substring(sep + 1).trim());
                }
            }
        }
        final int status = connection.getResponseCode();
        if (status >= 400) {
            connection.disconnect();
            throw new IOException("HTTP error " + status + " reading [" + url + "]");
        }
        return connection.getInputStream();
    }

    /**
     * Opens the URL (GET) with the authentication of the data source when it has one.
     */
    public static InputStream openUrl(String url, @Nullable IOlapBuilderDataSource dataSource) throws IOException {
        final IOlapBuilderHttpAuthentication auth = dataSource instanceof IOlapBuilderHttpAuthentication a ? a : null;
        return openUrl(url, auth != null ? auth.getBasicUser() : null, auth != null ? auth.getBasicPassword() : null, auth != null ? auth.getHeaders() : null);
    }

    /**
     * The file of that name in the directory of the connection (else the file of that path).
     */
    public static File resolveFile(IOlapBuilderConnection connection, String fileName) {
        if (connection instanceof OlapBuilderDirectoryConnection directory) {
            return directory.getFile(fileName);
        }
        return new File(fileName);
    }

    /**
     * The files of the directory of the connection (none without a directory) whose names match
     * the glob filter, optionally sorted by name.
     */
    public static List<File> listFiles(IOlapBuilderConnection connection, @Nullable String filter, boolean sorted) {
        return listFiles(connection instanceof OlapBuilderDirectoryConnection dir ? dir.getDirectory() : null, filter, sorted);
    }

    /**
     * The files of the directory whose names match the glob filter (all when blank), optionally
     * sorted by name.
     */
    public static List<File> listFiles(@Nullable File directory, @Nullable String filter, boolean sorted) {
        final List<File> files = new ArrayList<>();
        final File[] all = directory != null ? directory.listFiles() : null;
        if (all == null) {
            return files;
        }
        final java.nio.file.PathMatcher matcher = filter == null || filter.isBlank() ? null : java.nio.file.FileSystems.getDefault().getPathMatcher("glob:" + filter.trim());
        for (File file : all) {
            if (file.isFile() && !file.isHidden() && (matcher == null || matcher.matches(file.toPath().getFileName()))) {
                files.add(file);
            }
        }
        if (sorted) {
            files.sort((a, b) -> a.getName().compareTo(b.getName()));
        }
        return files;
    }
}
