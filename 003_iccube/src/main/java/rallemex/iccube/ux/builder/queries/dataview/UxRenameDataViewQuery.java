/*
 * Holds a data view rename request for a persistent schema: an optional info string, the current
 * view name and the requested new name, as parsed by its meta class from the request parameters.
 */
package rallemex.iccube.ux.builder.queries.dataview;

import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;

import org.jetbrains.annotations.Nullable;

public class UxRenameDataViewQuery extends UxSchemaBuilderQuery {
    /**
     * Taken from the request's info parameter and may be null.
     */
    @Nullable
    private final String info;
    private final String dataViewName;
    /**
     * Both names come from required request parameters. The action's form prefills the new name
     * with the current one.
     */
    private final String newDataViewName;

    public UxRenameDataViewQuery(UxQueryMeta meta, OlapRequestId requestId, @Nullable String info, UxSchemaId schemaId,
            String dataViewName, String newDataViewName) {
        super(meta, requestId, schemaId);
        this.info = info;
        this.dataViewName = dataViewName;
        this.newDataViewName = newDataViewName;
    }

    @Override
    protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) throws UxBuilderSchemaServiceException {
        throw new RuntimeException();
    }

}
