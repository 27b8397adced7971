/*
 * Serves an image resource loaded relative to a named class as an HTTP content reply. executeQuery
 * first checks the MIME type that the context maps from the resource's extension. It then calls
 * getImage, which resolves the class and reads the whole resource into memory. getClazz tries
 * Class.forName first and falls back to data-source classes known to the builder meta repository.
 * A non-image type and any exception along the way both become a not-found reply for the resource.
 */
package rallemex.iccube.ux.builder.queries.image;

import rallemex.common.utils.CdResourceUtils;
import rallemex.iccube.builder.OlapBuilderMetaInformationRepository;
import rallemex.iccube.olap.component.OlapEngineComponent;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.admin.queries.UxAdminQuery;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxContentReply;
import rallemex.iccube.ux.common.reply.UxNotFoundReply;
import rallemex.iccube.ux.common.reply.UxReply;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.apache.http.message.BasicHeader;

public class UxImageQuery extends UxAdminQuery {
    /**
     * Class name used to locate the resource, and the resource path read relative to that class;
     * both come from request parameters.
     */
    private final String clazz;
    private final String resource;

    protected UxImageQuery(UxQueryMeta meta, OlapRequestId requestId, String clazz, String resource) {
        super(meta, requestId);
        this.clazz = clazz;
        this.resource = resource;
    }

    @Override
    public boolean ignoreCSRFToken() {
        return true;
    }

    @Override
    protected UxReply executeQuery(UxQueryContext queryContext) {
        try {
            String contentType = queryContext.getMimeTypeByExtension(resource);
            // Only types starting with "image/", in any letter case, are served; e.g. an extension
            // mapped to "IMAGE/PNG" passes, while a null type (unknown extension) or "text/html"
            // returns not found before anything is loaded.
            if (contentType == null || !contentType.toLowerCase().startsWith("image/")) {
                return new UxNotFoundReply(resource);
            }
            byte[] content = getImage(queryContext, clazz, resource);
            // The reply may be cached publicly for 31536000 seconds, that is 365 days.
            return new UxContentReply(contentType, content, new BasicHeader("Cache-Control", "public, max-age=31536000"));
        } catch (Exception ex) {
            return new UxNotFoundReply(resource);
        }
    }

    /**
     * Resolves the class through getClazz, opens the resource relative to it and copies the full
     * stream into a byte array that is returned whole.
     */
    public static byte[] getImage(UxQueryContext context, String className, String resource) throws Exception {
        Class<?> clazz = getClazz(context, className);
        InputStream in = CdResourceUtils.getResourceAsStream(clazz, resource);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        IOUtils.copy(in, out);
        return out.toByteArray();
    }

    /**
     * Falls back to the engine's builder meta repository only when the standard class loader
     * fails; if the repository also returns null, a ClassNotFoundException carrying the name is
     * thrown.
     */
    private static Class<?> getClazz(UxQueryContext context, String className) throws ClassNotFoundException {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            OlapEngineComponent engine = context.getOlapEngineComponent();
            OlapBuilderMetaInformationRepository repository = engine.getBuilderMetaInformationRepository();
            Class<?> clazz = repository.getDataSourceClass(className);
            if (clazz == null) {
                throw new ClassNotFoundException(className);
            }
            return clazz;
        }
    }
}
