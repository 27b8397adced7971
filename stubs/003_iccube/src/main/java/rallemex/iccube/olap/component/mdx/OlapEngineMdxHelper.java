// Stand-in for the OLAP engine's OlapEngineMdxHelper: the engine is not part of this build.
package rallemex.iccube.olap.component.mdx;

import java.util.List;

import org.jetbrains.annotations.Nullable;

import rallemex.common.mdx.scanner.exception.CdMdxScannerException;
import rallemex.iccube.configuration.component.properties.OlapProperty;
import rallemex.iccube.mdx.parser.MdxParser;
import rallemex.iccube.mdx.parser.ast.statement.MdxStatementExpression;
import rallemex.iccube.mdx.parser.exception.MdxParserException;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.entity.result.OlapResErrorMdxStatementDataSet;
import rallemex.iccube.olap.entity.result.OlapResStatementDataSet;
import rallemex.iccube.olap.entity.result.script.OlapResScriptDataSet;
import rallemex.iccube.olap.entity.result.script.OlapResScriptErrorDataSet;
import rallemex.iccube.olap.eval.exception.OlapEvaluationException;
import rallemex.iccube.olap.eval.instr.OlapInstrExecListener;
import rallemex.iccube.olap.eval.select.OlapMdxStatementInstr;
import rallemex.iccube.olap.schema.OlapSchema;

/**
 * Compiles and runs MDX statements and scripts for a request. The MDX engine is not part of this
 * build: compiling gives the error result (an OlapEvaluationException) the callers report.
 */
public class OlapEngineMdxHelper {

    private final OlapEngineRequestContext context;
    @Nullable
    private final OlapInstrExecListener listener;
    @Nullable
    private final List<OlapProperty> properties;

    private OlapEngineMdxHelper(final OlapEngineRequestContext context, @Nullable final OlapInstrExecListener listener,
                                @Nullable final List<OlapProperty> properties) {
        this.context = context;
        this.listener = listener;
        this.properties = properties;
    }

    public static OlapEngineMdxHelper create(final OlapEngineRequestContext context) {
        return create(context, null, null);
    }

    public static OlapEngineMdxHelper create(final OlapEngineRequestContext context, @Nullable final OlapInstrExecListener listener,
                                             @Nullable final List<OlapProperty> properties) {
        return new OlapEngineMdxHelper(context, listener, properties);
    }

    @Nullable
    public OlapInstrExecListener getInstrExecListener() {
        return listener;
    }

    private static OlapEvaluationException notAvailable() {
        return new OlapEvaluationException(OlapEvaluationException.NOT_AVAILABLE);
    }

    public OlapEngineMdxStatementCompilationInfo compileMdxStatement(final String schema, final String mdx, final String mdxHash) {
        return compileMdxStatement(schema, mdx, mdxHash, null);
    }

    public OlapEngineMdxStatementCompilationInfo compileMdxStatement(final String schema, final String mdx, final String mdxHash,
                                                                     @Nullable final String[] initialSelection) {
        return new OlapEngineMdxStatementCompilationInfo(this, null, new OlapResErrorMdxStatementDataSet(schema, mdx, notAvailable()));
    }

    public OlapEngineMdxScriptCompilationInfo compileMdxScript(final String schema, final String name, final String mdx, final String mdxHash) {
        return new OlapEngineMdxScriptCompilationInfo(this, schema, name, null, new OlapResScriptErrorDataSet(name, schema, notAvailable()));
    }

    public OlapResStatementDataSet executeMdxStatement(final OlapEngineMdxStatementCompilationInfo compilationInfo, @Nullable final String mdxHash,
                                                       final OlapSchema schema, @Nullable final String reportPath) {
        final OlapResStatementDataSet result = compilationInfo.getResult();
        return result != null ? result : new OlapResErrorMdxStatementDataSet(schema.getName(), "", notAvailable());
    }

    public OlapResScriptDataSet executeMdxScriptUX(final OlapEngineMdxScriptExecutionInfo executionInfo, final OlapSchema schema) {
        return new OlapResScriptErrorDataSet(executionInfo.getName(), schema.getName(), notAvailable());
    }

    /**
     * The errors of the statement on the schema (null when none); the statement is compiled by
     * the MDX engine, not part of this build, so there is none to validate.
     */
    @Nullable
    public List<String> validateMdxStatement(final OlapMdxStatementInstr statement, final OlapSchema schema) {
        return List.of(OlapEvaluationException.NOT_AVAILABLE);
    }

    /**
     * The SELECT of the MDX (null when none); parsing MDX is not part of this build.
     */
    @Nullable
    public MdxStatementExpression extractSelectStatement(final String schema, final String mdx) throws MdxParserException, CdMdxScannerException {
        throw new MdxParserException(MdxParser.NOT_AVAILABLE);
    }
}
