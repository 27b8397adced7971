/*
 * Use case registry for the builder screens that are not tied to a schema. The constructor
 * registers each use case once, pairing an id from UxBuilderUseCaseName with its query meta, and
 * getType labels the registry.
 */
package rallemex.iccube.ux.builder.usecase;

import rallemex.iccube.ux.builder.queries.init.UxBuilderHomeQueryMeta;
import rallemex.iccube.ux.builder.queries.revdirectories.UxBuilderRevDirectoriesQueryMeta;
import rallemex.iccube.ux.builder.queries.schema.UxCreateSchemaDefQueryMeta;
import rallemex.iccube.ux.builder.queries.schema.UxSchemaDefsCacheQueryMeta;
import rallemex.iccube.ux.builder.queries.schema.UxSchemaDefsQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.usecase.repository.UxUseCaseRepository;

public class UxBuilderUseCaseRepository extends UxUseCaseRepository {
    public UxBuilderUseCaseRepository(UxQueryContext queryContext) {
        super(queryContext);

        register(UxBuilderUseCaseName.BuilderHome, UxBuilderHomeQueryMeta.BuilderHome);
        register(UxBuilderUseCaseName.SchemaDefs, UxSchemaDefsQueryMeta.SchemaDefs);
        // CreateSchemaDef goes through registerU rather than register, as the Create* use cases in
        // the schema repository also take a separate registration path.
        registerU(UxBuilderUseCaseName.CreateSchemaDef, UxCreateSchemaDefQueryMeta.CreateSchemaDef);
        register(UxBuilderUseCaseName.SchemaDefsCache, UxSchemaDefsCacheQueryMeta.SchemaDefsCache);

        register(UxBuilderUseCaseName.BuilderRevDirectories, UxBuilderRevDirectoriesQueryMeta.BuilderRevDirectories);
    }

    @Override
    protected String getType() {
        // Fixed label for this registry; the schema-bound repository appends its schema id to the
        // same word.
        return "builder";
    }
}
