// Stand-in for the OLAP engine's OlapLoadSchemaHelper: the engine is not part of this build.
package rallemex.iccube.olap.component.command.builtin;

import rallemex.common.exception.CdError;
import rallemex.common.exception.CdErrorCode;
import java.io.File;
import rallemex.iccube.builder.factory.schema.IOlapBuilderSchemaDefFactory;
import rallemex.iccube.builder.errors.OlapBuilderErrorException;
import rallemex.iccube.olap.component.OlapEngineComponent;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.olap.schema.OlapSchema;
import rallemex.iccube.olap.schema.OlapSchemaInformation;

/**
 * Loads (and unloads) a schema: the definition file is read through the builder model and the
 * schema is registered as loaded with its definition. Reading the data of its tables into cubes is
 * the engine's work, which is not part of this build: a loaded schema has no cubes.
 * A request calls it once per phase (the context's load-schema task): phase I (0) reads the
 * definition, phase II (1) registers the schema read (or unloads the schema).
 */
public class OlapLoadSchemaHelper {

    private final OlapEngineRequestContext context;

    public OlapLoadSchemaHelper(final OlapEngineRequestContext context) {
        this.context = context;
    }

    public OlapSchemaLifeCycleStatus loadSchema(final OlapEngineLoadSchemaParams params) {
        final OlapEngineComponent engine = context.getOlapEngineComponent();
        String schemaName = params.schemaFactoryFile != null ? params.schemaFactoryFile.getName() : "n/a";
        if (context.getLoadSchemaTask() == 1) {
            final OlapSchema schema = context.getLoadedSchemaPhaseI();
            if (schema == null) {
                return new OlapSchemaLifeCycleStatus(schemaName, OlapSchemaLoadStatus.LOAD_ERROR);
            }
            if (params.offlineMode != OlapEngineOfflineMode.WRITE_ONLY) {
                engine.onSchemaLoaded(context, schema);
            }
            return new OlapSchemaLifeCycleStatus(schema.getName(), OlapSchemaLoadStatus.LOADED);
        }
        try {
            final IOlapBuilderSchemaDefFactory factory = params.schemaFactoryFile != null
                ? context.getOrCreateSchemaFactoryForLoad(params.schemaFactoryFile)
                : context.getSchemaFactoryForLoad();
            if (factory == null) {
                return new OlapSchemaLifeCycleStatus(schemaName, OlapSchemaLoadStatus.LOAD_ERROR,
                    CdError.create(CdErrorCode.UNEXPECTED, "[" + schemaName + "] " + "missing schema definition"));
            }
            schemaName = factory.getSchemaName();
            final File file = params.schemaFactoryFile != null ? params.schemaFactoryFile : factory.getXmlFile();
            final OlapSchemaInformation information = new OlapSchemaInformation(
                clientUUID(), factory.getSchemaGroup(), schemaName, file, factory,
                factory.incrementalLoadActive(), params.offlineSnapshot);
            final OlapSchema schema = new OlapSchema(information);
            context.setLoadedSchemaPhaseI(schema);
            return new OlapSchemaLifeCycleStatus(schemaName, OlapSchemaLoadStatus.LOADED);
        } catch (OlapBuilderErrorException ex) {
            OlapLoggers.SCHEMA.error("[schema] could not load the schema [" + schemaName + "]", ex);
            return new OlapSchemaLifeCycleStatus(schemaName, OlapSchemaLoadStatus.LOAD_ERROR, ex.getError());
        }
    }

    private String clientUUID() {
        final String uuid = context.getRequestId().getClientUUID();
        return uuid != null ? uuid : String.valueOf(context.getRequestId().getId());
    }

    public boolean unloadSchema(final String schemaName, final int waitS, final int cancelS) {
        final OlapEngineComponent engine = context.getOlapEngineComponent();
        return context.getLoadSchemaTask() == 1 ? engine.unloadSchema(context, schemaName)
            : engine.lookupLoadedSchema(context.asRuntimeContext(), schemaName) != null;
    }
}
