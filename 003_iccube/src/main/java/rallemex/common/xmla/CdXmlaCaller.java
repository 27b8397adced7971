package rallemex.common.xmla;

import java.util.Locale;

import org.jetbrains.annotations.Nullable;

/**
 * The XMLA clients needing a specific behaviour; a client says who it is by the last segment of
 * the XMLA URL (e.g. ".../xmla/jaspersoft").
 */
public enum CdXmlaCaller {

    Generic(null),
    JaspersoftStudioProfessional("jaspersoft");

    @Nullable
    private final String uriSegment;

    CdXmlaCaller(@Nullable String uriSegment) {
        this.uriSegment = uriSegment;
    }

    public static CdXmlaCaller fromHttpURI(@Nullable String uri) {
        if (uri == null) {
            return Generic;
        }
        String path = uri;
        while (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        final String last = path.substring(path.lastIndexOf('/') + 1).toLowerCase(Locale.ENGLISH);
        for (CdXmlaCaller caller : values()) {
            if (last.equals(caller.uriSegment)) {
                return caller;
            }
        }
        return Generic;
    }
}
