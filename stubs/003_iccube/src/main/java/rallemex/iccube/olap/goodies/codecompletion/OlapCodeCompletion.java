// Stand-in for the OLAP engine's OlapCodeCompletion: the engine is not part of this build.
package rallemex.iccube.olap.goodies.codecompletion;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import rallemex.iccube.authorization.permissions.role.OlapRolePermissions;
import rallemex.iccube.olap.component.naming.OlapRequestNamesContext;

/**
 * MDX completion: the words of the context starting like the word being typed (before offset).
 * The MDX parser is not part of this build: no syntax aware completion.
 */
public final class OlapCodeCompletion {

    private OlapCodeCompletion() {
    }

    public static List<OlapCodeCompletionSuggestion> getSuggestions(final OlapRolePermissions permissions, final OlapRequestNamesContext nameContext,
                                                                    final int maxCount, final OlapCodeCompletionContextInfo contextInfo,
                                                                    final String mdx, final int offset) {
        final int end = Math.max(0, Math.min(offset, mdx.length()));
        int start = end;
        while (start > 0 && (Character.isLetterOrDigit(mdx.charAt(start - 1)) || mdx.charAt(start - 1) == '_')) {
            start--;
        }
        final String prefix = mdx.substring(start, end).toLowerCase(Locale.ROOT);
        final List<OlapCodeCompletionSuggestion> suggestions = new ArrayList<>();
        for (final String word : contextInfo.getWords()) {
            if (suggestions.size() >= maxCount) {
                break;
            }
            if (word.toLowerCase(Locale.ROOT).startsWith(prefix)) {
                suggestions.add(new OlapCodeCompletionSuggestion(word, word));
            }
        }
        return suggestions;
    }
}
