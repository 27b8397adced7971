// Stand-in for the OLAP engine's OlapResScriptDataSet: the engine is not part of this build.
package rallemex.iccube.olap.entity.result.script;

import java.util.List;

import org.jetbrains.annotations.Nullable;

import rallemex.common.exception.ICdException;
import rallemex.iccube.olap.entity.result.OlapResStatementDataSet;

/**
 * The result of an MDX script.
 */
public abstract class OlapResScriptDataSet {

    private final String name;
    private final String schemaName;

    protected OlapResScriptDataSet(final String name, final String schemaName) {
        this.name = name;
        this.schemaName = schemaName;
    }

    public String getName() {
        return name;
    }

    public String getSchemaName() {
        return schemaName;
    }

    public abstract boolean isError();

    /**
     * The error of a script on error (else null).
     */
    @Nullable
    public abstract ICdException getError();

    /**
     * The results of the statements of the script.
     */
    public abstract List<OlapResStatementDataSet> getStatementResults();
}
