/*
 * Saves a localization definition edited in the UI into the persistent schema. Under the service's
 * write callback, the UI model is converted to a server-side localization definition. That
 * definition replaces the schema's localization, and the schema is saved under the caller's user
 * name with the message "edit localization".
 */
package rallemex.iccube.ux.builder.queries.localization;

import rallemex.iccube.builder.model.def.IOlapBuilderLocalizationDef;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderSchema;
import rallemex.iccube.ux.builder.model.UxBuilderSchemaLock;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.model.UxModel;
import rallemex.iccube.ux.common.model.UxModelConverter;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;

public class UxSaveSchemaLocalizationQuery
		extends UxSchemaBuilderQuery {
	/**
	 * UI model from the request; it supplies both the revision number for the write and the
	 * content converted below.
	 */
	private final UxModel model;

	public UxSaveSchemaLocalizationQuery(
			UxQueryMeta meta,
			OlapRequestId requestId,
			UxSchemaId schemaId,
			UxModel model) {
		super(meta, requestId, schemaId);

		this.model = model;
	}

	@Override
	protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext)
			throws UxBuilderSchemaServiceException {
		UxBuilderSchemaService service = queryContext.getPersistentSchemaService();

		// writeSchema receives the revision number carried by the UI model along with a callback
		// that gets the write lock.
		return service.writeSchema(schemaId, model.getRevNumber(), (lock,
				schema) -> {
			UxModelConverter converter = queryContext.getUxModelConverterFromUiModel(model);
			// The cast assumes the converter returns a localization definition for this model; any
			// other type throws ClassCastException.
			IOlapBuilderLocalizationDef localization = (IOlapBuilderLocalizationDef) converter
					.convertToServerModel(queryContext, model);

			schema.setLocalization(lock, localization);

			// Saved inside the callback, while the lock is still held, after the localization has
			// been replaced.
			service.saveSchemaDef(queryContext.getUserName(), lock, schema, "edit localization");

			return UxReply.actionSuccess();
		});
	}

}
