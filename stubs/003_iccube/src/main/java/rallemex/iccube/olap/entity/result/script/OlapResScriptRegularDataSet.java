// Stand-in for the OLAP engine's OlapResScriptRegularDataSet: the engine is not part of this build.
package rallemex.iccube.olap.entity.result.script;

import java.util.List;

import org.jetbrains.annotations.Nullable;

import rallemex.common.exception.ICdException;
import rallemex.iccube.olap.entity.result.OlapResStatementDataSet;

/**
 * The results of the statements of an MDX script (none for an empty script).
 */
public class OlapResScriptRegularDataSet extends OlapResScriptDataSet {

    private final List<OlapResStatementDataSet> statementResults = List.of();

    public OlapResScriptRegularDataSet(final String name, final String schemaName) {
        super(name, schemaName);
    }

    @Override
    public boolean isError() {
        return false;
    }

    @Override
    @Nullable
    public ICdException getError() {
        return null;
    }

    @Override
    public List<OlapResStatementDataSet> getStatementResults() {
        return statementResults;
    }
}
