// Stand-in for the OLAP engine's OlapResStatementDataSet: the engine is not part of this build.
package rallemex.iccube.olap.entity.result;

import org.jetbrains.annotations.Nullable;

import rallemex.common.babylon.CdLoggingBabylonService;
import rallemex.common.exception.ICdException;
import rallemex.iccube.babylon.OlapBabylonService;
import rallemex.iccube.olap.entity.result.script.OlapResScriptInfo;

/**
 * The result of an MDX statement.
 */
public abstract class OlapResStatementDataSet {

    private final String schemaName;
    private final String mdx;

    protected OlapResStatementDataSet(final String schemaName, final String mdx) {
        this.schemaName = schemaName;
        this.mdx = mdx;
    }

    public String getSchemaName() {
        return schemaName;
    }

    public String getMdx() {
        return mdx;
    }

    public boolean isError() {
        return false;
    }

    public boolean isBlank() {
        return false;
    }

    public boolean isCommand() {
        return false;
    }

    public boolean hasCellsOnError() {
        return false;
    }

    /**
     * The error of a result on error (else null).
     */
    @Nullable
    public ICdException getException() {
        return null;
    }

    @Nullable
    public String getErrorMessage() {
        final ICdException ex = getException();
        return ex != null ? ex.getError().asMessage(CdLoggingBabylonService.INSTANCE) : null;
    }

    /**
     * What the statement did (type and details), e.g. for the results of a script.
     */
    public abstract OlapResScriptInfo asScriptResultInfo(OlapBabylonService babylon);
}
