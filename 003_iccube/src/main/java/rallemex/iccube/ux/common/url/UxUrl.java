/*
 * Builds application URLs from path segments plus optional query name/value pairs, and renders
 * them as encoded strings. Each addPart and addParam call returns a new UxUrl and leaves the
 * receiver's arrays untouched, so shared constants can be extended freely. toUrl does all the
 * encoding, and the nested Serializer lets Gson write a UxUrl as that string.
 */
package rallemex.iccube.ux.common.url;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import rallemex.common.collection.CdStrPair;
import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.fs.OlapPath;
import rallemex.iccube.fs.OlapPathX;
import rallemex.iccube.ux.admin.queries.docs.UxDocsEntryPath;
import rallemex.iccube.ux.builder.common.UxSchemaId;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.eclipse.jetty.util.URIUtil;
import org.jetbrains.annotations.Nullable;

public class UxUrl {

	private final String[] parts;
	@Nullable
	private final CdStrPair[] params;

	public UxUrl(String... parts) {
		this(parts, null);
	}

	public UxUrl(String[] parts, @Nullable CdStrPair[] params) {
		this.parts = parts;
		this.params = params;
		// Null segments become "" in the passed array itself, so toUrl and asBookmark can call
		// methods on every part without null checks.
		for (int ii = 0; ii < parts.length; ii++) {
			if (parts[ii] == null) {
				parts[ii] = "";
			}
		}
	}

	@Nullable
	public static UxUrl fromOlapPath(OlapPath path) {
		if (path == null) {
			return null;
		}
		return new UxUrl(path.toRawPath());
	}

	@Nullable
	public static UxUrl fromOlapPath(OlapPathX path) {
		if (path == null) {
			return null;
		}
		return new UxUrl(path.getPath().toRawPath(), path.getParams());
	}

	/**
	 * The params array is passed to the new instance as is, not copied. For example,
	 * ["icCube","console"] plus "admin" renders as "/icCube/console/admin".
	 */
	public UxUrl addPart(String... parts) {
		String[] parts_ = new String[this.parts.length + parts.length];
		System.arraycopy(this.parts, 0, parts_, 0, this.parts.length);
		System.arraycopy(parts, 0, parts_, this.parts.length, parts.length);
		return new UxUrl(parts_, params);
	}

	public UxUrl addParam(UxSchemaId value) {
		UxUrl url = this;
		// Only non-blank fields are added, with schemaName before schemaFile, so an id with
		// neither returns this unchanged.
		if (CdStringUtils.isNotNullAndNotBlank(value.schemaName)) {
			url = url.addParam("schemaName", value.schemaName);
		}
		if (CdStringUtils.isNotNullAndNotBlank(value.schemaFile)) {
			url = url.addParam("schemaFile", value.schemaFile);
		}
		return url;
	}

	public UxUrl addParam(String name, OlapPath path) {
		return addParam(name, path.toSimplePath());
	}

	public UxUrl addParam(String name, @Nullable UxDocsEntryPath path) {
		if (path != null) {
			return addParam(name, path.toOlapPath());
		}
		return this;
	}

	/**
	 * Duplicate names are allowed; the new pair always goes last, and the copy keeps the original
	 * instance's params unchanged.
	 */
	public UxUrl addParam(String name, String value) {
		CdStrPair[] params_;
		if (params == null) {
			params_ = new CdStrPair[1];
		} else {
			params_ = new CdStrPair[params.length + 1];
			System.arraycopy(params, 0, params_, 0, params.length);
		}
		params_[params_.length - 1] = new CdStrPair(name, value);
		return new UxUrl(parts, params_);
	}

	public UxUrl asBookmark() {
		boolean hasUX = false;
		for (String part : parts) {
			if (part.equals("ux-api")) {
				hasUX = true;
				break;
			}
		}

		if (!hasUX) {
			return this;
		}

		// For example, ["icCube","ux-api","console"] becomes ["icCube","console"].
		String[] parts_ = new String[parts.length - 1];
		int pos = 0;
		for (String part : parts) {
			if (part.equals("ux-api") || part.equals("ux-api-dev")) {
				continue;
			}
			parts_[pos++] = part;
		}
		return new UxUrl(parts_, params);
	}

	public String toUrl() {
		StringBuilder sb = new StringBuilder(64);
		for (String part : parts) {
			// encodePath leaves '/' alone, so it is escaped here to keep each part one segment:
			// "a/b" renders as "/a%2Fb".
			sb.append("/").append(URIUtil.encodePath(part).replace("/", "%2F"));
		}
		if (params != null) {
			for (int ii = 0; ii < params.length; ii++) {
				CdStrPair param = params[ii];
				if (param != null && param.fst != null) {
					// The name is appended without encoding, while the value is form-encoded in
					// UTF-8, so a space becomes "+" and a null value gives "name=".
					if (ii == 0) {
						sb.append("?");
					} else {
						sb.append("&");
					}
					sb.append(param.fst).append("=")
							.append(param.snd != null ? URLEncoder.encode(param.snd, StandardCharsets.UTF_8) : "");
				}
			}
		}
		return sb.toString();
	}

	public static class Serializer implements JsonSerializer<UxUrl> {
		@Override
		public JsonElement serialize(UxUrl src, Type typeOfSrc, JsonSerializationContext context) {
			return new JsonPrimitive(src.toUrl());
		}
	}
}
