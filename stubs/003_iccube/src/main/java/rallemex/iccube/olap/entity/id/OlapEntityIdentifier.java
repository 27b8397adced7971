// Stand-in for the OLAP engine's OlapEntityIdentifier: the engine is not part of this build.
package rallemex.iccube.olap.entity.id;

import java.util.List;

/**
 * An MDX identifier: its parts, e.g. [Time].[Year].&[2024].
 */
public class OlapEntityIdentifier {

    private final List<OlapEntityIdentifierPart> parts;

    public OlapEntityIdentifier(final List<OlapEntityIdentifierPart> parts) {
        if (parts.isEmpty()) {
            throw new IllegalArgumentException("empty identifier");
        }
        this.parts = List.copyOf(parts);
    }

    public int getPartCount() {
        return parts.size();
    }

    public OlapEntityIdentifierPart getPart(final int index) {
        return parts.get(index);
    }

    public OlapEntityIdentifierPart getFirstPart() {
        return parts.get(0);
    }

    public OlapEntityIdentifierPart getLastPart() {
        return parts.get(parts.size() - 1);
    }

    public String getFirstPartAsName() {
        return getFirstPart().asName();
    }

    public String getLastPartAsName() {
        return getLastPart().asName();
    }

    /**
     * Ends with a key part (&[key]).
     */
    public boolean isKey() {
        return getLastPart() instanceof OlapEntityIdentifierKeyPart;
    }

    /**
     * Ends with the unbracketed keyword ALL.
     */
    public boolean isAll() {
        return getLastPart() instanceof final OlapEntityIdentifierNamePart name && !name.isBracketed() && "ALL".equalsIgnoreCase(name.asName());
    }

    public String asMdxString() {
        final StringBuilder sb = new StringBuilder();
        for (final OlapEntityIdentifierPart part : parts) {
            if (sb.length() > 0) {
                sb.append('.');
            }
            sb.append(part.asMdxString());
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return asMdxString();
    }
}
