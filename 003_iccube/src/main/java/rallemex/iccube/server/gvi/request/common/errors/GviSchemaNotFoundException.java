/*
 * Thrown by getExistingLoadedSchema, with the missing schema's name as the MISSING_SCHEMA
 * parameter.
 */
package rallemex.iccube.server.gvi.request.common.errors;

public class GviSchemaNotFoundException extends GviException {

	private static final long serialVersionUID = -2994090417605564662L;

	public GviSchemaNotFoundException(String schemaName) {
		super(GviErrorCode.MISSING_SCHEMA, schemaName);
	}

}
