// Stand-in for the OLAP engine's OlapResSelectStatementDataSetTpp: the engine is not part of this build.
package rallemex.iccube.olap.entity.result;

import java.io.IOException;

import org.jetbrains.annotations.Nullable;

import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.entity.result.tidy.serialize.IOlapSerializedTidyResource;
import rallemex.iccube.olap.eval.cache.result.store.OlapResultStoreInformation;
import rallemex.iccube.olap.eval.select.tidypostprocessor.OlapPostProcessedMdxResult;

/**
 * The result of a SELECT post-processed as a tidy table; evaluated by the MDX engine (not part of
 * this build).
 */
public abstract class OlapResSelectStatementDataSetTpp extends OlapResStatementDataSet {

    protected OlapResSelectStatementDataSetTpp(final String schemaName, final String mdx) {
        super(schemaName, mdx);
    }

    public abstract OlapPostProcessedMdxResult getTable();

    public abstract IOlapSerializedTidyResource serializeAsJson(OlapEngineRequestContext context, @Nullable OlapResultStoreInformation info)
        throws IOException;
}
