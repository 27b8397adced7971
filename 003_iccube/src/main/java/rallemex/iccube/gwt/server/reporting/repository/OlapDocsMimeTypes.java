/*
 * Resolves a file name to a MIME type and tells whether a MIME type counts as textual. Jetty's
 * built-in extension table is tried first. Names that table does not match fall back to an extra
 * extension map, seeded with built-in icc-* and json5 entries and then with the optional
 * configured entries. The textual set starts from a fixed list and grows with each registered type
 * flagged as textual.
 */
package rallemex.iccube.gwt.server.reporting.repository;

import rallemex.iccube.server.configuration.IcCubeMimeTypesConfiguration;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.jetty.http.MimeTypes;
import org.eclipse.jetty.util.StringUtil;
import org.jetbrains.annotations.Nullable;

public class OlapDocsMimeTypes {
	private final MimeTypes mimeTypes = new MimeTypes();

	private final Set<String> textualMimeTypes = new HashSet<>(Arrays.asList(
			"text/comma-separated-values",
			"text/css",
			"text/html",
			"text/plain",
			"text/sgml",
			"text/tab-separated-values",
			"text/csv",
			"application/javascript",
			"application/mathml+xml",
			"application/rdf+xml",
			"application/xhtml+xml",
			"application/xml",
			"application/xml-dtd",
			"application/xslt+xml",
			"application/x-csh",
			"application/x-javascript",
			"application/x-latex",
			"application/x-sh",
			"application/x-tcl",
			"application/x-tex",
			"application/x-texinfo",
			"application/vnd.mozilla.xul+xml",
			"image/svg+xml"
	));

	private final Map<String, String> additional = new HashMap<>();

	public OlapDocsMimeTypes(@Nullable IcCubeMimeTypesConfiguration mimeTypes) {
		//built-in extensions, all marked as textual
		registerAdditionalMimeType(new IcCubeMimeTypesConfiguration.MimeType("icc-schema", "application/xml", true));
		registerAdditionalMimeType(new IcCubeMimeTypesConfiguration.MimeType("icc-tenants", "application/xml", true));
		registerAdditionalMimeType(new IcCubeMimeTypesConfiguration.MimeType("icc-roles", "application/xml", true));
		registerAdditionalMimeType(new IcCubeMimeTypesConfiguration.MimeType("icc-users", "application/xml", true));
		registerAdditionalMimeType(new IcCubeMimeTypesConfiguration.MimeType("icc-mdx", "application/xml", true));
		registerAdditionalMimeType(new IcCubeMimeTypesConfiguration.MimeType("icc-scheduler", "application/xml", true));
		registerAdditionalMimeType(new IcCubeMimeTypesConfiguration.MimeType("icc-report", "application/x-javascript", true));
		registerAdditionalMimeType(new IcCubeMimeTypesConfiguration.MimeType("icc-report-def", "application/x-javascript", true));
		registerAdditionalMimeType(new IcCubeMimeTypesConfiguration.MimeType("icc-layer", "application/x-javascript", true));
		registerAdditionalMimeType(new IcCubeMimeTypesConfiguration.MimeType("icc-snapshot", "application/x-javascript", true));
		registerAdditionalMimeType(new IcCubeMimeTypesConfiguration.MimeType("json5", "application/javascript", true));

		// Configured entries are registered after the built-ins, so a configured extension equal
		// to a built-in one replaces its MIME type.
		if (mimeTypes != null) {
			for (IcCubeMimeTypesConfiguration.MimeType mimeType : mimeTypes.getMimeTypes()) {
				registerAdditionalMimeType(mimeType);
			}
		}
	}

	private void registerAdditionalMimeType(IcCubeMimeTypesConfiguration.MimeType mimeType) {
		// Extension and MIME are stored lower-cased, because both getMimeTypeByExtension and
		// isTextual lower-case their input before looking it up.
		additional.put(mimeType.getExt().toLowerCase(), mimeType.getMime().toLowerCase());
    	if (mimeType.isTextual()) {
			textualMimeTypes.add(mimeType.getMime().toLowerCase());
		}
	}

    public String getMimeTypeByExtension(String filename) {
		// Jetty's table is consulted first, so an extension it knows wins over any entry in the
		// additional map.
		final String mimeTypeBuffer = mimeTypes.getMimeByExtension(filename);
        String mimeType = null;
        if (mimeTypeBuffer != null) {
            mimeType = mimeTypeBuffer;
        }

        if (mimeType == null) {
            // Each pass takes the text after the next dot as the extension, so the longest suffix
            // is tried first: for a.b.json5 the first pass looks up b.json5, misses, and the
            // second pass finds json5.
            int i = -1;
            while (mimeType == null) {
                i = filename.indexOf(".", i + 1);
                // When there are no more dots the loop stops, which leaves the type null for a
                // name without a dot.
                if (i < 0 || i >= filename.length()) {
                    break;
                }

                String ext = StringUtil.asciiToLowerCase(filename.substring(i + 1));
                mimeType = additional.get(ext);
            }
        }

        // Anything still unmatched is reported as generic binary.
        if (mimeType == null) {
            mimeType = "application/octet-stream";
        }

        return mimeType;
    }

    public boolean isTextual(String mimeType) {
        // A null MIME type is never textual.
        return mimeType != null && textualMimeTypes.contains(mimeType.toLowerCase());
    }
    
    public boolean isEditable(String mimeType) {
    	// Every MIME type is reported as editable; the argument is not consulted.
    	return true;
    }
}
