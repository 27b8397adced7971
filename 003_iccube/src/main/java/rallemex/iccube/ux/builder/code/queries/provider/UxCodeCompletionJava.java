/*
 * Proposes Java snippets for view code. The constructor picks two word lists from the completion
 * kind: one is filtered by the word before the cursor, and the other is listed whole when that
 * word is empty. complete finds where the current word starts by scanning back from the offset to
 * the nearest separator. It then either returns the empty-word list or lets getSuggestions keep
 * the entries that start with the word, ignoring case. The static lists are sorted once when the
 * class loads, so suggestions come out in that order.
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

public class UxCodeCompletionJava extends UxCodeCompletionProvider {
    /**
     * Shared zero-length array for kinds that have no entries; when viewCodeCompl is this array,
     * complete returns no suggestions.
     */
    private final static String[] EMPTY_COMPLETION = new String[0];
    /**
     * Listed whole in JAVA_VIEW_CODE mode when the word before the cursor is empty.
     */
    private static String[] javaViewEmpty =
            {"context", "mainTableRow", "row", "cachedTable"};
    /**
     * Filtered list for JAVA_VIEW_CODE. Entries are matched from their first character, so typing
     * row.getAsD keeps the row entries for getAsDouble, getAsDate and getAsDateTime.
     */
    private static String[] javaView = {

            // Types:
            "IOlapColumnDef",
            "IOlapDataTableRow",
            "LocalDate",
            "LocalDateTime",

            // UxViewContext Method
            "context.fireRow(row)",
            "context.newRow()",
            "context.copyRow(row)",

            // MainTableRules Methods
            "mainTable.getName()",
            "mainTable.getColumns()",
            "mainTable.getColumn()",

            // RuleRow Methods
            "mainTableRow.getTableDef()",
            "mainTableRow.get(columnDef)",
            "mainTableRow.get(columnName)",
            "mainTableRow.getAsArray(columnDef)",
            "mainTableRow.getAsInteger(columnName)",
            "mainTableRow.getAsLong(columnName)",
            "mainTableRow.getAsDouble(columnName)",
            "mainTableRow.getAsString(columnName)",
            "mainTableRow.getAsDate(columnName)",
            "mainTableRow.getAsDateTime(columnName)",
            "mainTableRow.getAsInteger(columnDef)",
            "mainTableRow.getAsLong(columnDef)",
            "mainTableRow.getAsDouble(columnDef)",
            "mainTableRow.getAsString(columnDef)",
            "mainTableRow.getAsDate(columnDef)",
            "mainTableRow.getAsDateTime(columnDef)",

            // Row Methods
            "row.get(columnDef)",
            "row.get(columnName)",
            "row.getAsArray(columnDef)",
            "row.getAsInteger(columnName)",
            "row.getAsLong(columnName)",
            "row.getAsDouble(columnName)",
            "row.getAsString(columnName)",
            "row.getAsDate(columnName)",
            "row.getAsDateTime(columnName)",
            "row.getAsInteger(columnDef)",
            "row.getAsLong(columnDef)",
            "row.getAsDouble(columnDef)",
            "row.getAsString(columnDef)",
            "row.getAsDate(columnDef)",
            "row.getAsDateTime(columnDef)",
            "row.getColumns()",
            "row.getColumn(columnName)",
            "row.set(columnName,value)",
            "row.set(columnName,value)",
            "row.getTableDef()",

            // TableDef Methods
            "row.toValue(columnDef,value)",

            // CachedTable Methods
            "cachedTable.row(rowNumber)",
            "cachedTable.count()",

            "cachedTable.min(columnName)",
            "cachedTable.max(columnName)",
            "cachedTable.sum(columnName)",
            "cachedTable.countNotNull(columnName)",
            "cachedTable.distinct(columnName)",
            "cachedTable.distinct(columnNames)",
            "cachedTable.aggregate(columnName, aggregationType)",

            "cachedTable.columns()",
            "cachedTable.stream()",
            "cachedTable.groupBy(groupByColumns,aggregationColumns,aggregationTypes)",
            "cachedTable.filter(columnName,value)",
            "cachedTable.filter(columnName,values)",
            "cachedTable.firstMatching(columnName, value)",
            "cachedTable.firstMatching(columnName, values)",
            "cachedTable.get(rowId, columnName)",
            "cachedTable.set(rowId, columnName, newValue)",
            "cachedTable.replace(columnName, lookupValue,newValue)",
            "cachedTable.fillMissingPrev(columnName)",
            "cachedTable.fillMissingNext(columnName)",
            "cachedTable.sortAsc(columnName)",
            "cachedTable.sortDesc(columnName)"
    };

    /**
     * Empty-word list for JAVA_VIEW_CODE_SIMPLE; simpleJavaView below is its filtered list, used
     * in the same way as the full-mode pair.
     */
    private static String[] simpleJavaViewEmpty = {"row", "columnDef", "cache"};
    private static String[] simpleJavaView = {

            // UxEnumRow Methods
            "row.getTableDef()",

            "row.get(columnDef)",
            "row.get(columnName)",
            "row.getAsArray(columnDef)",
            "row.getAsInteger(columnName)",
            "row.getAsDouble(columnName)",
            "row.getAsString(columnName)",
            "row.getAsDate(columnName)",
            "row.getAsDateTime(columnName)",
            "row.getAsInteger(columnDef)",
            "row.getAsDouble(columnDef)",
            "row.getAsString(columnDef)",
            "row.getAsDate(columnDef)",
            "row.getAsDateTime(columnDef)",

            // TableDef Methods
            "row.toValue(columnDef,value)",

            // ColumnDef Methods
            "columnDef.getIndex()",
            "columnDef.getName()",
            "columnDef.getType()",
            "columnDef.getTableType()",

            // Cache Methods
            "cache.get(key)",
            "cache.put(key,value)",
            "cache.computeIfAbsent(key, key -> newValue)"
    };

    /**
     * In JAVA_VIEW_IMPORT mode only the import keyword can be proposed, and an empty word gets
     * nothing.
     */
    private static String[] importStatement = {"import"};

    /**
     * Characters that end a word. Dots and parentheses are not separators, so text such as row.get
     * stays one word and is matched against whole entries.
     */
    private static List<Character> wordSeparator = Arrays.asList(' ', '\n', '\t', ';', '}', '{');

    static {
        // Sorts the shared static arrays in place, once per class load; this fixes the order in
        // which suggestions appear for every instance.
        Arrays.sort(javaView);
        Arrays.sort(javaViewEmpty);
        Arrays.sort(simpleJavaView);
        Arrays.sort(simpleJavaViewEmpty);
        Arrays.sort(importStatement);
    }

    private final String[] viewCodeCompl;
    private final String[] emptyCompletion;

    public UxCodeCompletionJava(UxCodeCompletionKind completionKind, int maxCount, String code, int offset) {
        super(completionKind, maxCount, code, offset);
        // Each kind gets its own pair of lists. The default branch leaves both empty, so complete
        // returns nothing for any other kind.
        switch (completionKind) {
            case JAVA_VIEW_CODE -> {
                viewCodeCompl = javaView;
                emptyCompletion = javaViewEmpty;
            }
            case JAVA_VIEW_CODE_SIMPLE -> {
                viewCodeCompl = simpleJavaView;
                emptyCompletion = simpleJavaViewEmpty;
            }
            case JAVA_VIEW_IMPORT -> {
                viewCodeCompl = importStatement;
                emptyCompletion = EMPTY_COMPLETION;
            }
            default -> {
                viewCodeCompl = EMPTY_COMPLETION;
                emptyCompletion = EMPTY_COMPLETION;
            }
        }
    }

    @Override
    public UxCodeCompletion complete(UxQueryContext queryContext) {
        List<UxCodeSuggestion> suggestions = new ArrayList<>();
        //
        // Offset Outside the Code or Nothing to Propose
        //
        if (offset < 0 || offset > code.length() || viewCodeCompl.length == 0) {
            return new UxCodeCompletion(suggestions);
        }
        //
        // Detect Last Word
        //
        int startPos = 0;
        // Scans left from the character just before the cursor. For example, code "x; row.ge" with
        // offset 9 finds the space at index 2, so startPos is 3 and the word is "row.ge". With no
        // separator, startPos stays 0.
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
        // Both sides are upper-cased so matching ignores case, and the completion is cut by the
        // typed length: typing row.getasd gives completion ouble(columnName) for
        // row.getAsDouble(columnName).
        String upperQuery = toScan.toUpperCase();
        //
        // Brute Force Scan Algorithm
        //
        for (int i = 0; i < viewCodeCompl.length; i++) {
            // This local hides the inherited code field; inside the loop it holds a list entry,
            // not the request text.
            String code = viewCodeCompl[i];
            if (code.toUpperCase().startsWith(upperQuery)) {
                suggestions.add(new UxCodeSuggestion(code.substring(upperQuery.length()), code));
            }
        }
    }
}
