/*
 * Static helper that turns MDX text into a GviParsedMdxResult for a loaded schema and cube. It
 * builds an MDX helper from the engine request context, extracts the SELECT statement, and reads
 * the measures and the cube name from it. Parser and scanner failures, and any runtime exception,
 * become a result with parseError set instead of propagating. The private constructor on an
 * abstract class blocks instantiation.
 */
package rallemex.iccube.server.gvi.request.parseMdx;

import rallemex.common.mdx.scanner.exception.CdMdxScannerException;
import rallemex.iccube.mdx.parser.ast.statement.MdxStatementExpression;
import rallemex.iccube.mdx.parser.exception.MdxParserException;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.component.mdx.OlapEngineMdxHelper;
import rallemex.iccube.olap.cube.OlapCube;
import rallemex.iccube.olap.schema.OlapSchema;

import java.util.List;

public abstract class OlapParsedMdxQuery {

    private OlapParsedMdxQuery() {
    }

    public static GviParsedMdxResult getResult(OlapEngineRequestContext context,
                                               OlapSchema schema,
                                               String schemaName,
                                               OlapCube cube,
                                               String cubeName,
                                               String mdx,
                                               int mdxVersion) {
        try {
            final OlapEngineMdxHelper mdxHelper = OlapEngineMdxHelper.create(context, null, null);
            // Parses against the schema name; the schema and cube objects received here are not
            // used in the parse.
            final MdxStatementExpression expression = mdxHelper.extractSelectStatement(schemaName, mdx);

            // No statement extracted gives the empty result with parseError false, unlike a thrown
            // parse failure.
            if (expression == null) {
                return new GviParsedMdxResult(mdxVersion, schemaName, cubeName);
            }

            final List<String> extractedMeasures = expression.extractMeasures();
            final String extractedCube = expression.extractCube();

            return new GviParsedMdxResult(mdxVersion, schemaName, cubeName, extractedMeasures, extractedCube);
        }
        catch (MdxParserException | CdMdxScannerException | RuntimeException ex) {
            return new GviParsedMdxResult(mdxVersion, schemaName, cubeName, true);
        }
    }
}
