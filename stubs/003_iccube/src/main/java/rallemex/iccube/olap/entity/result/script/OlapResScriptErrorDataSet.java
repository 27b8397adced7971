// Stand-in for the OLAP engine's OlapResScriptErrorDataSet: the engine is not part of this build.
package rallemex.iccube.olap.entity.result.script;

import java.util.Collections;
import java.util.List;

import rallemex.common.exception.ICdException;
import rallemex.iccube.olap.entity.result.OlapResStatementDataSet;

/**
 * An MDX script that could not be compiled or evaluated.
 */
public class OlapResScriptErrorDataSet extends OlapResScriptDataSet {

    private final ICdException error;

    public OlapResScriptErrorDataSet(final String name, final String schemaName, final ICdException error) {
        super(name, schemaName);
        this.error = error;
    }

    @Override
    public boolean isError() {
        return true;
    }

    @Override
    public ICdException getError() {
        return error;
    }

    @Override
    public List<OlapResStatementDataSet> getStatementResults() {
        return Collections.emptyList();
    }
}
