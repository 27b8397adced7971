// Stand-in for the OLAP engine's OlapResDrillthroughStatementDataSet: the engine is not part of this build.
package rallemex.iccube.olap.entity.result;

import java.io.IOException;

import org.jetbrains.annotations.Nullable;

import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.entity.result.tidy.serialize.IOlapSerializedTidyResource;
import rallemex.iccube.olap.eval.cache.result.store.OlapResultStoreInformation;
import rallemex.iccube.olap.goodies.drillthrough.OlapDrillthroughCollection;

/**
 * The result of a DRILLTHROUGH; evaluated by the MDX engine (not part of this build).
 */
public abstract class OlapResDrillthroughStatementDataSet extends OlapResStatementDataSet {

    protected OlapResDrillthroughStatementDataSet(final String schemaName, final String mdx) {
        super(schemaName, mdx);
    }

    public abstract OlapDrillthroughCollection getCollection();

    @Nullable
    public abstract Integer getTidyMaxRowCount();

    @Nullable
    public abstract Boolean getTidyMaxRowCountReached();

    public abstract IOlapSerializedTidyResource serializeAsJson(OlapEngineRequestContext context, @Nullable OlapResultStoreInformation info)
        throws IOException;
}
