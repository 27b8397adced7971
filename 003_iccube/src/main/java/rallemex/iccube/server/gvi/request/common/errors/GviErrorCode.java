/*
 * Defines the error codes as shared constants. Each code is a string key built from a common
 * prefix plus a name. The constructor's annotation marks every key as an entry of the resource
 * bundle with the same qualified name as this class. The protected constructor lets subclasses
 * define further codes.
 */
package rallemex.iccube.server.gvi.request.common.errors;

import rallemex.common.exception.CdErrorCode;

import org.jetbrains.annotations.PropertyKey;

public class GviErrorCode extends CdErrorCode {

	/**
	 * Every key in this class starts with this prefix; for example, MISSING_SCHEMA holds the key
	 * "GVI_MISSING_SCHEMA".
	 */
	public static final String PREFIX = "GVI_";

	private static final long serialVersionUID = 6792093958852332576L;

	public static final GviErrorCode UNEXPECTED_ERROR = new GviErrorCode(PREFIX + "UNEXPECTED_ERROR");
	/**
	 * Used by GviClassCastException and GviUnexpectedMdxQueryException, each of which passes its
	 * message as the only parameter.
	 */
	public static final GviErrorCode INTERNAL_ERROR = new GviErrorCode(PREFIX + "INTERNAL_ERROR");
	public static final GviErrorCode PARSE_REQUEST_ERROR = new GviErrorCode(PREFIX + "PARSE_REQUEST_ERROR");

	/**
	 * GviSchemaNotFoundException raises this code, with the schema name as its parameter.
	 */
	public static final GviErrorCode MISSING_SCHEMA = new GviErrorCode(PREFIX + "MISSING_SCHEMA");
	/**
	 * GviUnexpectedMdxAxisCountException uses this code, passing the axis count as a string
	 * parameter.
	 */
	public static final GviErrorCode MDX_AXIS_COUNT = new GviErrorCode(PREFIX + "MDX_AXIS_COUNT");
	public static final GviErrorCode MDX_TYPE_UNEXPECTED = new GviErrorCode(PREFIX + "MDX_TYPE_UNEXPECTED");
	public static final GviErrorCode DATA_SOURCE_NOT_FOUND = new GviErrorCode(PREFIX + "DATA_SOURCE_NOT_FOUND");
	public static final GviErrorCode DATA_SOURCE_STATEMENT_ERROR = new GviErrorCode(PREFIX + "DATA_SOURCE_STATEMENT_ERROR");

	public static final GviErrorCode CANCELLED = new GviErrorCode(PREFIX + "CANCELLED");
	public static final GviErrorCode TIMEOUT = new GviErrorCode(PREFIX + "TIMEOUT");

	public static final GviErrorCode ACCESS_NOT_AUTHORIZED = new GviErrorCode(PREFIX + "ACCESS_NOT_AUTHORIZED");
	public static final GviErrorCode USER_MISMATCH = new GviErrorCode(PREFIX + "USER_MISMATCH");
	public static final GviErrorCode NOT_AUTH = new GviErrorCode(PREFIX + "NOT_AUTH");
	public static final GviErrorCode NOT_AUTH_USER = new GviErrorCode(PREFIX + "NOT_AUTH_USER");
	public static final GviErrorCode NOT_AUTH_USER_MISMATCH = new GviErrorCode(PREFIX + "NOT_AUTH_USER_MISMATCH");
	public static final GviErrorCode NOT_AUTH_NO_CREDENTIALS = new GviErrorCode(PREFIX + "NOT_AUTH_NO_CREDENTIALS");
	public static final GviErrorCode NOT_AUTH_ROLE_MISSING = new GviErrorCode(PREFIX + "NOT_AUTH_ROLE_MISSING");
	public static final GviErrorCode NOT_AUTH_ROLE_USER_COUNT = new GviErrorCode(PREFIX + "NOT_AUTH_ROLE_USER_COUNT");

	public static final GviErrorCode PRINT_NOT_ENABLED = new GviErrorCode(PREFIX + "PRINT_NOT_ENABLED");
	public static final GviErrorCode PRINT_ERROR = new GviErrorCode(PREFIX + "PRINT_ERROR");
	public static final GviErrorCode PRINT_ERROR_429 = new GviErrorCode(PREFIX + "PRINT_ERROR_429");

	public static final GviErrorCode RESPONSE_SERIALIZATION_ERROR = new GviErrorCode(
	    PREFIX + "RESPONSE_SERIALIZATION_ERROR");

	public static final GviErrorCode AI_CHAT_ERROR = new GviErrorCode(PREFIX + "AI_CHAT_ERROR");

	/**
	 * The annotation marks the value as a key of the named resource bundle; the value is passed
	 * unchanged to the base code.
	 */
	protected GviErrorCode(@PropertyKey(resourceBundle = "rallemex.iccube.server.gvi.request.common.errors.GviErrorCode") String value) {
		super(value);
	}

}
