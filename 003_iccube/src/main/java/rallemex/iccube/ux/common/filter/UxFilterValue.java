/*
 * Parses a filter sent as text into a name, a kind and its values, and tests row values by
 * delegating to that kind.
 */
package rallemex.iccube.ux.common.filter;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.ux.UxSerializable;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.reply.UxErrorCode;

import java.util.Arrays;

import org.jetbrains.annotations.Nullable;

public class UxFilterValue implements UxSerializable {
    private final String name;
    private final UxFilterKind kind;
    private final String[] value;

    protected UxFilterValue(String name, UxFilterKind kind, String[] value) {
        this.name = name;
        this.kind = kind;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public @Nullable String[] getValue() {
        return value;
    }

    /**
     * The text must have the form name|KIND|value..., so "status|ENUM|OK|FAILED" gives name
     * status, kind ENUM and values [OK, FAILED]. Fewer than three parts yields null, and because
     * split drops trailing empty strings, "status|CONTAINS|" also yields null.
     */
    public static @Nullable UxFilterValue create(String value) throws UxQueryParserException {
        if (CdStringUtils.isNotNullAndNotBlank(value)) {
            String[] parts = value.split("\\|");

            if (parts.length>2) {
                String kind_ = parts[1];

                UxFilterKind kind;

                try {
                    // The kind must match an enum constant name exactly, and any other text
                    // becomes a parser error naming filter.kind.
                    kind = UxFilterKind.valueOf(kind_);
                } catch (RuntimeException ex) {
                    throw new UxQueryParserException(UxErrorCode.PARAM_UNEXPECTED_VALUE,"filter.kind",kind_);
                }

                return new UxFilterValue(parts[0],kind,Arrays.copyOfRange(parts,2,parts.length));
            }
            else {
                return null;
            }
        }
        else {
            return null;
        }
    }

    public boolean isAccepting(@Nullable Object value) {
        return kind.isAccepting(this,value);
    }
}
