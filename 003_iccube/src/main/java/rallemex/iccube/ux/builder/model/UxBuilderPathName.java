/*
 * Holds the ordered name parts of a builder entity and renders them as a bracketed, dot-separated
 * identifier. The constructor rejects any part that CdStringUtils.isNullOrBlank flags, while an
 * empty list is accepted. createPartsFromUrlParam turns a URL value into such a list for
 * subclasses to pass back into the constructor.
 */
package rallemex.iccube.ux.builder.model;

import rallemex.common.mdx.CdMdxUtils;
import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.mdx.parser.MdxParserIdentifierHelper;
import rallemex.iccube.olap.entity.id.OlapEntityIdentifier;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.reply.UxErrorCode;

import java.util.ArrayList;
import java.util.List;

public abstract class UxBuilderPathName {

    private final List<String> parts;

    /**
     * The list is kept as given, not copied. The error text joins the slots with " / " and leaves
     * the blank ones empty, so [Sales, " ", Amount] reads "Sales /  / Amount".
     */
    protected UxBuilderPathName(List<String> parts) {
        this.parts = parts;

        for (String part : parts) {
            if (CdStringUtils.isNullOrBlank(part)) {
                throw new UxBuilderUniqueNameError("unexpected URL missing part : " + asErrorForMissingPart(parts));
            }
        }
    }

    private static String asErrorForMissingPart(List<String> parts) {
        StringBuilder sb = new StringBuilder();

        for (int ii = 0; ii < parts.size(); ii++) {
            String part = parts.get(ii);

            if (ii > 0) {
                sb.append(" / ");
            }

            if (CdStringUtils.isNotNullAndNotBlank(part)) {
                sb.append(part);
            }
        }

        return sb.toString();
    }

    /**
     * An index past the end yields "" instead of throwing, and so does a null element.
     */
    protected String getPart(int index) {
        String part = null;

        if (index < parts.size()) {
            part = parts.get(index);
        }

        return part != null ? part : "";
    }

    protected static List<String> createPartsFromUrlParam(String param, String value) throws UxQueryParserException {
        // A blank or null value gives an empty list rather than an error.
        if (CdStringUtils.isNullOrBlank(value)) {
            return new ArrayList<>();
        }

        OlapEntityIdentifier id = MdxParserIdentifierHelper.parseIdentifier(value,
                "unique name (" + param + ")");

        // Values that fail to parse, or that parse to a key identifier, are rejected with
        // PARAM_UNEXPECTED_VALUE naming the param and value.
        if (id == null || id.isKey()) {
            throw new UxQueryParserException(UxErrorCode.PARAM_UNEXPECTED_VALUE, param, value);
        }

        List<String> parts = new ArrayList<>();

        for (int ii = 0; ii < id.getPartCount(); ii++) {
            parts.add(id.getPart(ii).asName());
        }

        return parts;
    }

    /**
     * Each part is escaped with CdMdxUtils.escape and wrapped in brackets. For example, [Sales,
     * Amount] renders as "[Sales].[Amount]", and an empty list renders as "".
     */
    public String asUrlParam() {
        StringBuilder sb = new StringBuilder();

        for (int ii = 0; ii < parts.size(); ii++) {
            String part = parts.get(ii);

            if (ii > 0) {
                sb.append(".");
            }

            sb.append("[").append(CdMdxUtils.escape(part)).append("]");
        }

        return sb.toString();
    }

    public String asErrorInfo() {
        return asUrlParam();
    }
}
