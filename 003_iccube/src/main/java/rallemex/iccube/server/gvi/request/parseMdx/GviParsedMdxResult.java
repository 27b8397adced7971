/*
 * Immutable payload tagged PARSED_MDX that reports what was found in a parsed MDX statement: the
 * echoed version, schema and cube names, a parse-error flag, and the measures and cube extracted
 * from the statement. The three constructors give three shapes: empty (no findings, no error),
 * success (findings set), and parse failure (flag set, findings null).
 */
package rallemex.iccube.server.gvi.request.parseMdx;

import rallemex.iccube.server.gvi.request.common.GviPayloadResponse;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class GviParsedMdxResult extends GviPayloadResponse.Payload {

    /**
     * Passed to super by every constructor so the payload type can be told apart from other
     * payloads.
     */
    public static final String CLASS_ID = "PARSED_MDX";

    private final int version;
    private final String schemaName;
    private final String cubeName;
    private final boolean parseError;

    //--- parse error -> null
    @Nullable
    private final List<String> measures;
    @Nullable
    private final String cube;

    public GviParsedMdxResult(int version, String schemaName, String cubeName) {
        // Delegates with null findings, so parseError stays false.
        this(version, schemaName, cubeName, null, null);
    }

    public GviParsedMdxResult(int version,
                              String schemaName,
                              String cubeName,
                              @Nullable List<String> measures,
                              @Nullable String cube) {
        super(CLASS_ID);

        this.version = version;
        this.schemaName = schemaName;
        this.cubeName = cubeName;
        // This constructor never sets parseError; only the boolean constructor below can.
        this.parseError = false;
        this.measures = measures;
        this.cube = cube;
    }

    public GviParsedMdxResult(int version, String schemaName, String cubeName, boolean parseError) {
        super(CLASS_ID);

        this.version = version;
        this.schemaName = schemaName;
        this.cubeName = cubeName;
        this.parseError = parseError;
        // Findings are forced to null whatever parseError holds.
        this.measures = null;
        this.cube = null;
    }
}
