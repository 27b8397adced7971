/*
 * Suggests column types and decorations for column definitions written with colon separators.
 * complete checks the offset and keeps only the text before the cursor; getSuggestions then looks
 * at the last line of that text. The count of colons on that line shows whether a type (one colon)
 * or a decoration (two colons) is being typed. The text after the last colon then filters the
 * fixed word list by prefix.
 */
package rallemex.iccube.ux.builder.code.queries.provider;

import rallemex.iccube.ux.builder.code.queries.UxCodeCompletion;
import rallemex.iccube.ux.builder.code.queries.UxCodeCompletionKind;
import rallemex.iccube.ux.builder.code.queries.UxCodeCompletionProvider;
import rallemex.iccube.ux.builder.code.queries.UxCodeSuggestion;
import rallemex.iccube.ux.common.query.UxQueryContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UxCodeCompletionColumnDefs extends UxCodeCompletionProvider {
    /**
     * Candidate words after the first colon; matching is case-sensitive, so entries must stay in
     * the case users type.
     */
    static final List<String> COL_TYPES;
    static final List<String> COL_DECORATIONS;

    static {
        COL_TYPES = new ArrayList<>(Arrays.asList("BOOLEAN", "DATE", "DATETIME", "DOUBLE", "INTEGER", "FLOAT", "JAVA_OBJECT", "LONG", "SHORT", "STRING", "UPPERCASE_STRING"));
        COL_DECORATIONS = new ArrayList<>(Arrays.asList("ARRAY"));
    }

    public UxCodeCompletionColumnDefs(UxCodeCompletionKind completionKind, int maxCount, String code, int offset) {
        super(completionKind, maxCount, code, offset);
    }

    @Override
    public UxCodeCompletion complete(UxQueryContext queryContext) {
        List<UxCodeSuggestion> suggestions = new ArrayList<>();
        //
        // Offset Outside the Code
        //
        if (offset < 0 || offset > code.length()) {
            return new UxCodeCompletion(suggestions);
        }
        //
        // Nothing Typed
        //
        String toScan = code.substring(0, offset);
        // A cursor with only whitespace before it gets no suggestions, not a full list.
        if (toScan.trim().length() == 0) {
            return new UxCodeCompletion(suggestions);
        }
        //
        // Proposed Completion
        //
        getSuggestions(suggestions, toScan);
        return new UxCodeCompletion(suggestions);
    }

    private void getSuggestions(List<UxCodeSuggestion> suggestions, String toScan) {
        //
        // Find the Last Line, Position After Last Char (Exclude the Newline)
        //
        int sepCount = 0;
        int ii;

        // Scans backwards and counts colons before testing for a newline, so only colons on the
        // last line are counted; ii stops on the newline, or at -1 when there is none.
        for (ii = toScan.length() - 1; ii > -1; ii--) {
            char cc = toScan.charAt(ii);
            if (cc == ':') {
                sepCount++;
            }
            if (cc == '\n' || cc == '\r') {
                break;
            }
        }
        //
        // Nothing Typed
        //
        if (ii > toScan.length() - 1) {
            return;
        }

        // ii + 1 is 0 when no newline was found, so the whole scanned text becomes the last line.
        String lastLine = toScan.substring(ii + 1).trim();
        String[] tokens = lastLine.split(":");

        // Example: "amount:DO" has one colon and splits into ["amount","DO"], so types starting
        // with DO are offered, giving DOUBLE. "amount:" splits into ["amount"] only, because split
        // drops trailing empty strings, so the one-colon fallback offers every type. Three or more
        // colons match no branch and give nothing.
        if (sepCount == 1 && tokens.length == 2) {
            getSuggestions(suggestions, COL_TYPES, tokens[tokens.length - 1]);
        } else if (sepCount == 2 && tokens.length == 3) {
            getSuggestions(suggestions, COL_DECORATIONS, tokens[tokens.length - 1]);
        } else if (sepCount == 1) {
            getSuggestions(suggestions, COL_TYPES, "");
        } else if (sepCount == 2) {
            getSuggestions(suggestions, COL_DECORATIONS, "");
        }
    }

    /**
     * An empty prefix matches every entry. Otherwise the completion is the entry minus the prefix:
     * for example, prefix DA against DATETIME gives completion TETIME with caption DATETIME.
     */
    private void getSuggestions(List<UxCodeSuggestion> suggestions, List<String> allTokens, String tokenStart) {
        tokenStart = tokenStart.trim();
        //
        // Returns Matching Types
        //
        for (String token : allTokens) {
            if (tokenStart.length() == 0 || token.startsWith(tokenStart)) {
                suggestions.add(new UxCodeSuggestion(token.substring(tokenStart.length()), token));
            }
        }
    }
}
