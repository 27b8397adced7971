/*
 * Parses client-supplied MDX against a named schema and cube and returns what it finds as a
 * PARSED_MDX payload. doExecute loads the schema under a read lock through the inherited
 * getLoadedSchema, resolves the cube with the caller's schema permissions, and hands the parsing
 * to OlapParsedMdxQuery.getResult. When the schema is not loaded, the MDX is null or blank, or the
 * cube lookup returns null, the reply is an empty result carrying only the version and the two
 * names, not an error. Parse failures are likewise reported inside the payload.
 */
package rallemex.iccube.server.gvi.request.parseMdx;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.component.naming.OlapRequestNamesContext;
import rallemex.iccube.olap.cube.OlapCube;
import rallemex.iccube.olap.entity.permissions.IOlapSchemaPermission;
import rallemex.iccube.olap.entity.permissions.IOlapSchemasPermission;
import rallemex.iccube.olap.schema.OlapSchema;
import rallemex.iccube.request.task.IcCubeSchemaAccessLockMode;
import rallemex.iccube.server.gvi.request.common.GviPayloadResponse;
import rallemex.iccube.server.gvi.request.common.GviQueryContext;
import rallemex.iccube.server.gvi.request.common.GviQueryKind;
import rallemex.iccube.server.gvi.request.common.GviResponse;
import rallemex.iccube.server.gvi.request.common.GviSchemaOlapEngineQuery;
import rallemex.iccube.server.gvi.request.common.errors.GviException;

public class GviParseMdxQuery extends GviSchemaOlapEngineQuery {

    /**
     * Kept here as well as passed to super because the name is echoed back in every result.
     */
    private final String schema;
    private final String cube;
    private final String mdx;
    /**
     * Passed through unchanged into the result so the client can pair the reply with the MDX it
     * sent.
     */
    private final int mdxVersion;

    public GviParseMdxQuery(String uuid, String schema, String cube, String mdx, int mdxVersion) {
        super(uuid, schema);

        this.schema = schema;
        this.cube = cube;
        this.mdx = mdx;
        this.mdxVersion = mdxVersion;
    }

    //---------------------------------------------------------------------------//
    //                                                                           //
    //                              >>> ACCESSORS <<<                            //
    //                                                                           //
    //---------------------------------------------------------------------------//

    @Override
    public boolean isMonitored() {
        // Excluded from request monitoring.
        return false;
    }

    @Override
    public boolean isForMdxConsole() {
        return true;
    }

    @Override
    public GviQueryKind getKind() {
        // Reported as OTHER kind, not as a data query.
        return GviQueryKind.OTHER;
    }

    @Override
    public String getUserFriendlyTypeName() {
        return "GVI Parse MDX";
    }

    //---------------------------------------------------------------------------//
    //                                                                           //
    //                               >>> EXECUTE <<<                             //
    //                                                                           //
    //---------------------------------------------------------------------------//

    @Override
    protected GviResponse doExecute(GviQueryContext queryContext) throws GviException {
        final OlapEngineRequestContext eContext = queryContext.getOlapEngineRequestContext();
        // READ lock mode, because parsing only reads the schema and never changes it.
        final OlapSchema loadedSchema = getLoadedSchema(eContext, IcCubeSchemaAccessLockMode.READ);
        // Default answer that is kept on every early exit; for example, mdx "   " skips the block
        // below and returns this empty result.
        GviParsedMdxResult result = new GviParsedMdxResult(mdxVersion, schema, cube);

        // Both conditions are needed: without a loaded schema there is nothing to resolve the cube
        // in, and blank MDX has nothing to parse.
        if (loadedSchema != null && CdStringUtils.isNotNullAndNotBlank(mdx)) {
            final IOlapSchemasPermission schemasPermissions = eContext.getSchemasPermissions();
            // The cube lookup below receives these permissions, so it resolves the name on behalf
            // of the calling user.
            final IOlapSchemaPermission schemaPermissions = schemasPermissions.getSchemaPermissions(eContext, loadedSchema, true);
            final OlapRequestNamesContext nameContext = eContext.getNameContext();
            final OlapCube loadedCube = loadedSchema.lookupCubeByName(schemaPermissions, nameContext, cube);

            // A null cube leaves the default empty result in place.
            if (loadedCube != null) {
                result = OlapParsedMdxQuery.getResult(eContext, loadedSchema, schema, loadedCube, cube, mdx, mdxVersion);
            }
        }

        // Always a payload response; nothing in this method turns a missing schema, cube or bad
        // MDX into a GVI error.
        return new GviPayloadResponse(result);
    }
}
