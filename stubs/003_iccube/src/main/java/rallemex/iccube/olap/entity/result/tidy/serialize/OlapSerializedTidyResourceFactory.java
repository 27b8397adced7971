// Stand-in for the OLAP engine's OlapSerializedTidyResourceFactory: the engine is not part of this build.
package rallemex.iccube.olap.entity.result.tidy.serialize;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

import rallemex.iccube.olap.component.context.OlapEngineRequestContext;

/**
 * Serializes a result once into a temporary file of the server (named after the prefix) that is then written as
 * often as needed and deleted on release.
 */
public final class OlapSerializedTidyResourceFactory {

    public enum Prefix {
        mdx,
        sql
    }

    @FunctionalInterface
    public interface Writer {

        void write(OutputStream out) throws IOException;
    }

    private OlapSerializedTidyResourceFactory() {
    }

    public static IOlapSerializedTidyResource create(final Prefix prefix, final OlapEngineRequestContext context, final Writer writer)
        throws IOException {
        final File tmp = context.asRuntimeContext().getDirectoriesResolved().getTmpDirectory();
        final File file = File.createTempFile("ic3-" + prefix.name() + "-" + context.getRequestId().getId() + "-", ".json",
            tmp != null && tmp.isDirectory() ? tmp : null);
        try (OutputStream out = Files.newOutputStream(file.toPath())) {
            writer.write(out);
        } catch (IOException | RuntimeException ex) {
            Files.deleteIfExists(file.toPath());
            throw ex;
        }
        return new IOlapSerializedTidyResource() {
            @Override
            public void write(final OutputStream out) throws IOException {
                Files.copy(file.toPath(), out);
            }

            @Override
            public void release() {
                try {
                    Files.deleteIfExists(file.toPath());
                } catch (IOException ignored) {
                    file.deleteOnExit();
                }
            }
        };
    }
}
