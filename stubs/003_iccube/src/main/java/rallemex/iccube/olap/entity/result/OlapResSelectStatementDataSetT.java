// Stand-in for the OLAP engine's OlapResSelectStatementDataSetT: the engine is not part of this build.
package rallemex.iccube.olap.entity.result;

import java.io.IOException;

import org.jetbrains.annotations.Nullable;

import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.entity.result.tidy.OlapResMdxTidyTable;
import rallemex.iccube.olap.entity.result.tidy.serialize.IOlapSerializedTidyResource;
import rallemex.iccube.olap.eval.cache.result.store.OlapResultStoreInformation;

/**
 * The result of a SELECT as a tidy table; evaluated by the MDX engine (not part of this build).
 */
public abstract class OlapResSelectStatementDataSetT extends OlapResStatementDataSet {

    protected OlapResSelectStatementDataSetT(final String schemaName, final String mdx) {
        super(schemaName, mdx);
    }

    public abstract OlapResMdxTidyTable getTable();

    public abstract long getExecutionTimeMS();

    public abstract IOlapSerializedTidyResource serializeAsJson(OlapEngineRequestContext context, @Nullable OlapResultStoreInformation info)
        throws IOException;
}
