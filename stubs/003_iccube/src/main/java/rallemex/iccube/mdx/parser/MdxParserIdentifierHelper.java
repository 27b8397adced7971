// Stand-in for the OLAP engine's MdxParserIdentifierHelper: the engine is not part of this build.
package rallemex.iccube.mdx.parser;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

import rallemex.iccube.olap.entity.id.OlapEntityIdentifier;
import rallemex.iccube.olap.entity.id.OlapEntityIdentifierKeyPart;
import rallemex.iccube.olap.entity.id.OlapEntityIdentifierNamePart;
import rallemex.iccube.olap.entity.id.OlapEntityIdentifierPart;
import rallemex.iccube.olap.loggers.OlapLoggers;

/**
 * Reads an MDX identifier: parts separated by '.', each a bracketed name ([a]]b] for "a]b"), a key
 * (&[key]) or a plain name (letters, digits, '_').
 */
public final class MdxParserIdentifierHelper {

    private MdxParserIdentifierHelper() {
    }

    /**
     * Null (logged with the info) when the text is not an identifier or has an empty name part.
     */
    @Nullable
    public static OlapEntityIdentifier parseIdentifier(final String mdx, final String info) {
        return parseIdentifier(false, mdx, info);
    }

    /**
     * Null (logged with the info) when the text is not an identifier; empty names ([]) are
     * accepted when allowEmptyParts.
     */
    @Nullable
    public static OlapEntityIdentifier parseIdentifier(final boolean allowEmptyParts, final String mdx, final String info) {
        final List<OlapEntityIdentifierPart> parts = new ArrayList<>();
        final String text = mdx.trim();
        int pos = 0;
        while (true) {
            final boolean key = pos < text.length() && text.charAt(pos) == '&';
            if (key) {
                pos++;
            }
            if (pos < text.length() && text.charAt(pos) == '[') {
                final StringBuilder name = new StringBuilder();
                pos++;
                while (true) {
                    if (pos >= text.length()) {
                        return invalid(mdx, info);
                    }
                    final char c = text.charAt(pos++);
                    if (c == ']') {
                        if (pos < text.length() && text.charAt(pos) == ']') {
                            name.append(']');
                            pos++;
                        } else {
                            break;
                        }
                    } else {
                        name.append(c);
                    }
                }
                if (!key && !allowEmptyParts && name.length() == 0) {
                    return invalid(mdx, info);
                }
                parts.add(key ? new OlapEntityIdentifierKeyPart(name.toString()) : new OlapEntityIdentifierNamePart(name.toString(), true));
            } else {
                final int start = pos;
                while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_')) {
                    pos++;
                }
                if (start == pos) {
                    return invalid(mdx, info);
                }
                final String name = text.substring(start, pos);
                parts.add(key ? new OlapEntityIdentifierKeyPart(name) : new OlapEntityIdentifierNamePart(name, false));
            }
            if (pos == text.length()) {
                return new OlapEntityIdentifier(parts);
            }
            if (text.charAt(pos) != '.') {
                return invalid(mdx, info);
            }
            pos++;
        }
    }

    @Nullable
    private static OlapEntityIdentifier invalid(final String mdx, final String info) {
        OlapLoggers.MDX_EVALUATION.debug("[MDX] invalid identifier [" + mdx + "] : " + info);
        return null;
    }
}
