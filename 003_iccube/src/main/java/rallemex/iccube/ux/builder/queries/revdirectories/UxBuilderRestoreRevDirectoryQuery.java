/*
 * Restores a schema from a revision directory and sends the user to that schema's builder home.
 * The meta parses relPath from the request into this query. On execution, the persistent schema
 * service performs the restore for the current user. The returned schema name and factory file are
 * turned into a schema id, which seeds a builder-home use case. That use case comes back as a
 * navigation continuation, not as a data payload.
 */
package rallemex.iccube.ux.builder.queries.revdirectories;

import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.UxActionContinuationKind;
import rallemex.iccube.ux.admin.queries.schema.UxSchemaFactoryFile;
import rallemex.iccube.ux.builder.UxBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.queries.init.UxSchemaBuilderHomeQueryMeta;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaInfo;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.builder.usecase.UxBuilderUseCaseName;
import rallemex.iccube.ux.common.action.UxActionContinuation;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.common.usecase.UxUseCaseBuilder;

import java.io.File;

public class UxBuilderRestoreRevDirectoryQuery extends UxBuilderQuery {

    /**
     * Revision directory path taken from the relPath request parameter and handed unchanged to the
     * service.
     */
    private final String relPath;

    protected UxBuilderRestoreRevDirectoryQuery(UxQueryMeta meta, OlapRequestId requestId, String relPath) {
        super(meta, requestId);

        this.relPath = relPath;
    }

    @Override
    protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) throws UxBuilderSchemaServiceException {
        // Restore
        UxBuilderSchemaService service = queryContext.getPersistentSchemaService();
        // Service failures surface as UxBuilderSchemaServiceException, which this method declares
        // and does not catch, so nothing past this line runs when the restore fails.
        UxBuilderSchemaInfo restoredSchemaInfo = service.restoreRevDirectory(queryContext.getUserName(), relPath);

        String restoredSchemaName = restoredSchemaInfo.getSchemaName();
        File restoredSchemaFile = restoredSchemaInfo.getFactoryFile();

        // The factory file is converted so that its relative path, paired with the restored name
        // on the next line, forms the id of the restored schema.
        UxSchemaFactoryFile restoredSchemaFactoryFile = UxSchemaFactoryFile.fromFile(queryContext, true, restoredSchemaFile);
        UxSchemaId restoredSchemaId = new UxSchemaId(restoredSchemaName, restoredSchemaFactoryFile.relativePath());

        // Redirect to new schema
        UxUseCase useCase = new UxUseCaseBuilder(
                queryContext,
                UxSchemaBuilderHomeQueryMeta.BuilderHomeS,
                restoredSchemaId)
                .withId(UxBuilderUseCaseName.BuilderHomeS)
                .build(true);
        // The NAVIGATE continuation makes the reply redirect to the builder-home use case instead
        // of showing a result payload.
        return UxReply.actionSuccess(new UxActionContinuation(UxActionContinuationKind.NAVIGATE, useCase));
    }

}
