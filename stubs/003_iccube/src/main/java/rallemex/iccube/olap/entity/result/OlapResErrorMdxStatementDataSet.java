// Stand-in for the OLAP engine's OlapResErrorMdxStatementDataSet: the engine is not part of this build.
package rallemex.iccube.olap.entity.result;

import rallemex.common.exception.ICdException;
import rallemex.iccube.babylon.OlapBabylonService;
import rallemex.iccube.olap.entity.result.script.OlapResScriptInfo;

/**
 * An MDX statement that could not be compiled or evaluated.
 */
public class OlapResErrorMdxStatementDataSet extends OlapResStatementDataSet {

    private final ICdException exception;

    public OlapResErrorMdxStatementDataSet(final String schemaName, final String mdx, final ICdException exception) {
        super(schemaName, mdx);
        this.exception = exception;
    }

    @Override
    public boolean isError() {
        return true;
    }

    @Override
    public ICdException getException() {
        return exception;
    }

    @Override
    public OlapResScriptInfo asScriptResultInfo(final OlapBabylonService babylon) {
        return new OlapResScriptInfo("error", exception.getError().asMessage(babylon));
    }
}
