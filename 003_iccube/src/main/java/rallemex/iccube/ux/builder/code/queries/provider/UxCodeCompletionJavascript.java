/*
 * Proposes JavaScript helper names, using the same word detection and case-insensitive prefix
 * matching as the Java provider. Its filtered list has no entries, so a typed word never yields
 * suggestions. Only an empty word, where the cursor is at the start of the code or follows a
 * separator, produces results, and these are the whole empty-word list.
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

public class UxCodeCompletionJavascript extends UxCodeCompletionProvider {
    /**
     * Has no entries, so getSuggestions finds no match for any typed word.
     */
    private static String[] javaView =
            {
            };

    /**
     * Offered whole whenever the current word is empty; the class-load sort puts these entries in
     * natural String order before they are shown.
     */
    private static String[] javaViewEmpty = {

            "arr()", "arr_add(arr,val)", "arr_contains(val)", "arr_get(arr,idx)", "arr_len(arr)", "arr_push(arr,val)",

            "copy()", "create()",

            "ctxt.", "debug(msg)", "error(msg)",

            "get(\"col\")", "get(row,\"col\")",

            "fire()", "fire(rowNumber)", "fire(row,rowNumber)",

            "isDebugEnabled", "is_arr(val)",


            "set(\"col\",val)", "newDate()", "newDate(year,month,dayOfMonth)", "newDateTime()", "newDateTime(year,month,dayOfMonth,hour,min,sec)",
            "setIfNull(\"col\",val)", "set(row,\"col\",val)",

            "table_name()", "warn(msg)"
    };

    /**
     * Same separators as the Java provider; dots are not among them, so text such as ctxt.x counts
     * as one word.
     */
    private static List<Character> wordSeparator = Arrays.asList(' ', '\n', '\t', ';', '}', '{');

    static {
        Arrays.sort(javaView);
        Arrays.sort(javaViewEmpty);
    }

    /**
     * These instance fields point at the static arrays, so every instance reads the same sorted
     * lists.
     */
    private final String[] viewCodeCompl = javaView;
    private final String[] emptyCompletion = javaViewEmpty;

    public UxCodeCompletionJavascript(UxCodeCompletionKind completionKind, int maxCount, String code, int offset) {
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
        // Detect Last Word
        //
        int startPos = 0;
        // The word runs from just after the nearest separator to the offset, or from index 0 when
        // no separator comes before the cursor.
        for (int i = offset - 1; i >= 0; i--) {
            if (wordSeparator.contains(code.charAt(i))) {
                startPos = i + 1;
                break;
            }
        }
        String toScan = code.substring(startPos, offset);
        //
        // Show Empty Completion
        //
        if (toScan.trim().length() == 0) {
            for (int i = 0; i < emptyCompletion.length; i++) {
                String item = emptyCompletion[i];
                suggestions.add(new UxCodeSuggestion(item, item));
            }
            return new UxCodeCompletion(suggestions);
        }
        //
        // Proposed Completion
        //
        getSuggestions(suggestions, toScan);
        return new UxCodeCompletion(suggestions);
    }

    private void getSuggestions(List<UxCodeSuggestion> suggestions, String toScan) {
        // Upper-cases both sides so that case is ignored, then cuts the typed length from each
        // matching entry to form its completion.
        String upperQuery = toScan.toUpperCase();
        //
        // Brute Force Scan Algorithm
        //
        for (int i = 0; i < viewCodeCompl.length; i++) {
            String code = viewCodeCompl[i];
            if (code.toUpperCase().startsWith(upperQuery)) {
                suggestions.add(new UxCodeSuggestion(code.substring(upperQuery.length()), code));
            }
        }
    }

}
