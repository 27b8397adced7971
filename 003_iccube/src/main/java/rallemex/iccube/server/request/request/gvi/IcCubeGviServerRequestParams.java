/*
 * Collects a GVI request's parameters into a single-valued string map and expands the compressed
 * ones. Values come from the query or form parameters, then the JSON body, then a multipart part
 * named _ic3_gz_reportState, and later sources overwrite earlier ones with the same name. A name
 * prefixed _ic3_gz_ carries Base64 LZ4 data. Its decompressed UTF-8 byte length sits in a matching
 * _ic3_gz_len_ parameter, and the expanded value is stored under the unprefixed name. The
 * resulting map is what the query parser reads, and callers may add more values to it.
 */
package rallemex.iccube.server.request.request.gvi;

import rallemex.common.lz4.CdLz4;
import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.request.log.OlapChattyRequest;
import rallemex.iccube.request.log.OlapRequestVerbosity;
import rallemex.iccube.server.gvi.request.parser.GviQueryParser;
import rallemex.iccube.server.request.processor.print.IcCubePrintState;
import rallemex.iccube.ux.processor.UxServerRequestJsonParams;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.Part;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.codec.binary.Base64;
import org.eclipse.jetty.http.HttpField;
import org.eclipse.jetty.http.MimeTypes;
import org.eclipse.jetty.util.IO;
import org.jetbrains.annotations.Nullable;

/**
 * GVI operation parameters.
 *
 */
public class IcCubeGviServerRequestParams {

	/**
	 * GZ_LEN itself starts with GZ, so decompressParameter must test GZ_LEN before GZ.
	 */
	private static final String GZ = "_ic3_gz_";
	private static final String GZ_LEN = "_ic3_gz_len_";

	// an LZ4 block cannot expand by more than this factor
	private static final long LZ4_MAX_EXPANSION_RATIO = 255L;

	// original jetty params
	private final Map<String, String> jettyParams;
	// copy of values - decompressed
	private final Map<String, String> params = new HashMap<String, String>();
	// names of compressed values
	private final Set<String> compressedParamNames = new HashSet<String>();

	// logging & debug
	@Nullable
	private final OlapChattyRequest chattyRequest;
	@Nullable
	private final OlapRequestVerbosity verbosity;

	/**
	 * A null request yields an empty parameter map.
	 */
	public IcCubeGviServerRequestParams(HttpServletRequest request) {
		this(asSingleValues(request));
	}

	/**
	 * The raw map is kept so that decompressParameter can look up each _ic3_gz_len_ companion. The
	 * logging settings are read only after the loop, so they see decompressed values.
	 */
	public IcCubeGviServerRequestParams(Map<String, String> jettyParams) {
		this.jettyParams = jettyParams;

		// populate and decompress when needed
		for (Map.Entry<String, String> entry : jettyParams.entrySet()) {

			String pName = entry.getKey();
			String pValue = entry.getValue();

			decompressParameter(pName, pValue);
		}

		// logging & debug
		String action = getParamValue("action");
		this.chattyRequest = isChattyRequest(action);
		String verbosity = getParamValue(OlapRequestVerbosity.VERBOSITY());
		this.verbosity = OlapRequestVerbosity.fromParam(verbosity);
	}

	@Nullable
	public static OlapChattyRequest isChattyRequest(String action) {
		return null;
	}

	private static java.util.Map<String, String> asSingleValues(HttpServletRequest request) {
		if (request == null) {
			return new HashMap<>();
		}

		// jetty parameters when request of the form application... ?param=value&...
		java.util.Map<String, String[]> jettyParams = request.getParameterMap();
		java.util.Map<String, String> params = new HashMap<>();
		// For a multi-valued parameter only the first value is kept, and entries with no values
		// are dropped.
		for (Map.Entry<String, String[]> entry : jettyParams.entrySet()) {
			String pName = entry.getKey();
			String[] pValues = entry.getValue();
			if (pValues != null && pValues.length > 0) {
				params.put(pName, pValues[0]);
			}
		}

		// json parameters
		java.util.Map<String, ?> jsonParams = UxServerRequestJsonParams.create(request);
		// Strings are stored as is, and other values through toString. Numbers for length or
		// timestamp names go through intValue, so a length parsed as the Double 1234.0 becomes
		// 1234, which Integer.parseInt accepts.
		for (Map.Entry<String, ?> entry : jsonParams.entrySet()) {
			String name = entry.getKey();
			Object values = entry.getValue();
			if (values instanceof String) {
				params.put(name, (String) values);
			} else if ((name.startsWith(GZ_LEN) || name.equals("timestamp")) && values instanceof Number) {
				params.put(name, String.valueOf(((Number) values).intValue()));
			} else {
				params.put(name, values.toString());
			}
		}
		String contentType = request.getContentType();
		if (contentType != null) {
			// Only the part named _ic3_gz_reportState is read, as UTF-8 text. It keeps its
			// prefixed name, so the constructor expands it like any other compressed parameter,
			// and its _ic3_gz_len_ companion is still required. I/O and servlet errors become
			// RuntimeExceptions.
			if (MimeTypes.Type.MULTIPART_FORM_DATA.is(HttpField.getValueParameters(contentType, null))) {
				// printing : we inject the report state directly as multipart
				try {
					Collection<Part> parts = request.getParts();
					for (Part part : parts) {
						if ("_ic3_gz_reportState".equals(part.getName())) {
							try (InputStream is = part.getInputStream()) {
								ByteArrayOutputStream os = new ByteArrayOutputStream();
								IO.copy(is, os);
								String content = os.toString(StandardCharsets.UTF_8);
								params.put("_ic3_gz_reportState", content);
							}
						}
					}
				} catch (IOException | ServletException ex) {
					throw new RuntimeException("unexpected error while processing the _ic3_gz_reportState parameter", ex);
				}
			}
		}

		return params;
	}

	@Nullable
	public IcCubePrintState getPrintState() {
		// Reads reportState, the name the compressed _ic3_gz_reportState value is stored under
		// after expansion.
		return new IcCubePrintState(params.get("reportState"));
	}

	// logging & debug

	@Nullable
	public OlapChattyRequest isChattyRequest() {
		return chattyRequest;
	}

	@Nullable
	public OlapRequestVerbosity getVerbosity() {
		return verbosity;
	}

	// parsing : parameters

	public Set<String> getParamNames() {
		// Returns the map's live key set, so names added later through addParamValue appear in it.
		return params.keySet();
	}

	public void addParamValue(String name, String value) {
		// Overwrites any existing value for the name; this is how the request id's UUID replaces a
		// client value.
		params.put(name, value);
	}

	public String getParamValue(String name) {
		return params.get(name);
	}

	public void log() {
		for (Map.Entry<String, String> entry : params.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			GviQueryParser.logHttpParameter(chattyRequest, verbosity, key, value);
		}
	}


	// decompression

	private void decompressParameter(String name, String value) {

		// Length entries are consumed only through jettyParams when their compressed partner is
		// processed, so they never appear in params.
		if (name.startsWith(GZ_LEN)) {
			// > ignore
			// stores the real UTF-8 bytes length (post-decompress), read along with the compressed parameter
			return;
		}

		if (!name.startsWith(GZ)) {
			addParamValue(name, value);
			return;
		}

		// extract parameter name
		String paramName = name.substring(GZ.length());
		// The name is recorded even when the value turns out to be blank.
		compressedParamNames.add(paramName);

		// A blank compressed value is stored unchanged and needs no length parameter.
		if (CdStringUtils.isNullOrBlank(value)) {
			addParamValue(paramName, value);
			return;
		}

		// extract expected decompressed len
		String decompressedLenValue = jettyParams.get(GZ_LEN + paramName);
		// A missing or non-integer length throws, which aborts construction of the whole parameter
		// set.
		if (decompressedLenValue == null) {
			throw new RuntimeException("internal error : missing GVI parameter [" + GZ_LEN + paramName + "]");
		}
		int decompressedLen;
		try {
			decompressedLen = Integer.parseInt(decompressedLenValue);
		} catch (NumberFormatException ex) {
			throw new RuntimeException("internal error : unexpected GVI parameter [" + GZ_LEN + paramName + "] integer value [" + decompressedLenValue + "]", ex);
		}

		// base 64 decode, expand & store parameter
		byte[] compressedUTF8 = Base64.decodeBase64(value);
		// The product is computed as a long, so a large payload cannot overflow int. If the value
		// decodes to 40 bytes, a length of 8,000 passes because the limit is 10,200, while 20,000
		// or any negative length is rejected.
		if (decompressedLen < 0 || decompressedLen > compressedUTF8.length * LZ4_MAX_EXPANSION_RATIO) {
			throw new RuntimeException("internal error : unexpected GVI parameter [" + GZ_LEN + paramName + "] integer value [" + decompressedLenValue + "]");
		}
		byte[] decompressedUTF8 = CdLz4.decompress(compressedUTF8, decompressedLen);

		try {
			// The declared length counts UTF-8 bytes, not characters, so multi-byte text yields
			// fewer characters than that length.
			String decompressed = new String(decompressedUTF8, "UTF-8");
			addParamValue(paramName, decompressed);
		} catch (UnsupportedEncodingException unlikely) {
			throw new RuntimeException("internal error : UTF-8 not supported", unlikely);
		}
	}
}
