/*
 * Deploys a builder schema definition by copying its XML factory file from the builder directory
 * to the same relative path under the cubes directory. It then replies with navigation to a
 * schema-info monitoring view. executeQueryForPersistentSchema reads the schema through the
 * persistent service and calls deploy. deploy maps the path with createDeployedFactoryFile and
 * writes the content through the deployed factory helper. The engine is then asked whether a
 * schema with that name is loaded, and the answer decides how the monitoring use case is built.
 * deploy is also called by the deploy-and-load query. Expected failures surface as
 * UxBuilderSchemaServiceException carrying an error code.
 */
package rallemex.iccube.ux.builder.queries.schema;

import rallemex.common.exception.CdError;
import rallemex.iccube.builder.factory.schema.OlapBuilderBaseSchemaDefFactory;
import rallemex.iccube.directories.OlapDirectoriesResolved;
import rallemex.iccube.olap.component.OlapEngineComponent;
import rallemex.iccube.olap.component.context.OlapRuntimeContext;
import rallemex.iccube.olap.component.schemas.OlapEngineSchemaDefFactoryHelper;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.olap.schema.OlapSchemaInformation;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.admin.queries.schema.UxSchemaFactoryFile;
import rallemex.iccube.ux.admin.queries.schema.UxSchemaInfoQueryMeta;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderSchema;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.action.UxActionNavigateContinuation;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.processor.UxBabylonService;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.jetbrains.annotations.Nullable;

public class UxDeploySchemaDefQuery extends UxSchemaBuilderQuery {
    protected UxDeploySchemaDefQuery(UxQueryMeta meta, OlapRequestId requestId, UxSchemaId schemaId) {
        super(meta, requestId, schemaId);
    }

    @Override
    protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext)
            throws UxBuilderSchemaServiceException {
        UxBuilderSchemaService service = queryContext.getPersistentSchemaService();

        return service.readSchema(schemaId, -1, (lock, schema) -> {
            File destinationFile = deploy(queryContext, schema);

            OlapEngineComponent engine = queryContext.getOlapEngineComponent();
            OlapRuntimeContext rContext = queryContext.asRuntimeContext();
            // The engine is queried by schema name, not by file; null means no schema with that
            // name is currently loaded.
            OlapSchemaInformation loadedSchema = engine.getLoadedSchemaInformation(rContext, schema.getName());

            UxUseCase monitoringUC;
            // For a loaded schema, the monitoring use case is built from the live schema
            // information. Otherwise it is built from the schema name and the freshly deployed
            // factory file, so the info view can refer to a schema that is not loaded yet.
            if (loadedSchema != null) {
                // the schema is already loaded
                monitoringUC = UxSchemaInfoQueryMeta.createUseCaseForLoadedUnloaded(queryContext, loadedSchema, null, null);
            } else {
                monitoringUC =  UxSchemaInfoQueryMeta.createUseCaseForLoadedUnloaded(queryContext, null, schema.getName(),
                        UxSchemaFactoryFile.fromFile(queryContext, false, destinationFile));
            }

            UxBabylonService babylon = queryContext.getUxBabylonService();
            // The synopsis is the translated "schemaDefDeployedSuccessfully" message with the
            // schema name as its argument.
            String synopsis = babylon.translate("schemaDefDeployedSuccessfully", schema.getName());
            // The list can be empty if no action could be built; the reply is still a success.
            List<UxAction> actions = setupContinuationActions(queryContext, monitoringUC);

            return UxReply.actionSuccess(new UxActionNavigateContinuation(synopsis, actions));
        });
    }

    /**
     * Preconditions: the schema's factory must have an XML file, otherwise
     * SCHEMA_DEF_FILE_NOT_AVAILABLE is thrown. IOExceptions from opening or writing are logged and
     * rethrown as SCHEMA_DEF_FILE_DEPLOY_ERROR with the exception message.
     */
    protected static File deploy(UxQueryContext queryContext, UxBuilderSchema schema) throws UxBuilderSchemaServiceException {
        OlapBuilderBaseSchemaDefFactory factory = schema.getFactory();
        File factoryFile = factory.getXmlFile();

        if (factoryFile == null) {
            throw new UxBuilderSchemaServiceException(CdError.create(UxErrorCode.SCHEMA_DEF_FILE_NOT_AVAILABLE));
        }

        // The destination is computed before the try so the catch block can log it. Its
        // RuntimeException on inconsistent paths is not caught by the IOException handler below.
        File destinationFile = createDeployedFactoryFile(queryContext, factoryFile);
        try {
            InputStream in = null;

            try {
                in = new BufferedInputStream(new FileInputStream(factoryFile));
                OlapEngineSchemaDefFactoryHelper helper = queryContext.getDeployedSchemaDefFactoryHelper();
                String savedBy = queryContext.getUserName();
                String operation = "deployed";

                // The helper writes the content together with the current user name and the
                // "deployed" operation label.
                helper.writeSchemaDefFactoryFileContent(savedBy, destinationFile, in, operation);
            } finally {
                // Closes the stream whether or not the write succeeded; in stays null when opening
                // failed.
                IOUtils.closeQuietly(in);
            }

            // The guard avoids building the message string when debug logging is off.
            if (OlapLoggers.UX_REQUEST_BUILDER.isDebugEnabled()) {
                OlapLoggers.UX_REQUEST_BUILDER.debug("[ux.builder] schema def. factory ["
                        + factoryFile.getAbsolutePath()
                        + "] deployed : " + destinationFile.getAbsolutePath()
                        + "]"
                );
            }

            return destinationFile;
        } catch (IOException ex) {
            OlapLoggers.UX_REQUEST_BUILDER.error("[ux.builder] schema def. factory ["
                    + factoryFile.getAbsolutePath()
                    + "] deployment error ["
                    + destinationFile.getAbsolutePath()
                    + "]", ex);

            throw new UxBuilderSchemaServiceException(CdError.create(
                    UxErrorCode.SCHEMA_DEF_FILE_DEPLOY_ERROR,
                    ex.getMessage()));
        }
    }

    /**
     * Maps a builder file to the cubes directory by stripping the builder directory prefix from
     * its absolute path. Example: builder /data/builder and factory /data/builder/sales/s.xml give
     * "/sales/s.xml", which resolves to /data/cubes/sales/s.xml when cubes is /data/cubes.
     */
    private static File createDeployedFactoryFile(UxQueryContext queryContext, File builderFactoryFile) {
        // builds the file that should be used to deploy the Schema factory file
        OlapDirectoriesResolved directories = queryContext.getResolvedDirectories();
        File builderDirectory = directories.getBuilderDirectory();
        String builderAbsPath = builderDirectory.getAbsolutePath();
        String factoryAbsPath = builderFactoryFile.getAbsolutePath();

        // The check is a plain string prefix test on absolute paths; a factory file outside the
        // builder directory is an internal error.
        if (!factoryAbsPath.startsWith(builderAbsPath)) {
            OlapLoggers.UX_REQUEST_BUILDER.error("[ux.builder] schema factory file inconsistency ["
                    + builderAbsPath
                    + "]["
                    + factoryAbsPath
                    + "]");
            throw new RuntimeException("internal error: inconsistent schema definition file name");
        } else if (factoryAbsPath.length() <= builderAbsPath.length()) {
            OlapLoggers.UX_REQUEST_BUILDER.error("[ux.builder] schema factory file inconsistency (len) ["
                    + builderAbsPath
                    + "]["
                    + factoryAbsPath
                    + "]");
            throw new RuntimeException("internal error: inconsistent schema definition file name");
        }

        String factoryRelPath = factoryAbsPath.substring(builderAbsPath.length());
        File cubesDirectory = directories.getCubesDirectory();
        File deployedFile = new File(cubesDirectory, factoryRelPath);

        return deployedFile;
    }

    /**
     * Returns at most one action: the SchemaInfo monitoring action with id
     * "SchemaDefDeployedMonitoring". It returns an empty list when there is no use case or the
     * builder returns null.
     */
    private static List<UxAction> setupContinuationActions(UxQueryContext context, @Nullable UxUseCase monitoringUC) {
        List<UxAction> actions = new ArrayList<>();

        if (monitoringUC != null) {
            UxAction action = new UxActionBuilder(context, UxSchemaInfoQueryMeta.SchemaInfo)
                    .withId("SchemaDefDeployedMonitoring")
                    .withUseCase(monitoringUC)
                    .build();

            if (action != null) {
                actions.add(action);
            }
        }

        return actions;
    }
}
