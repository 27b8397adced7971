/*
 * Saves edits made in the UI to an existing data table of a persistent schema. Inside a schema
 * write tied to the model's revision number, the table is looked up by data source and table name
 * and the UI model is converted into a server table definition. If needed, columns are refreshed,
 * and the edit is then applied to the table, renaming it first when the name changed. The schema
 * definition is saved with a text describing the operation. The reply is an error for a missing
 * table, a result continuation when the refresh reports errors, a navigate continuation after a
 * rename, or plain success otherwise.
 */
package rallemex.iccube.ux.builder.queries.datatable;

import rallemex.common.exception.CdError;
import rallemex.iccube.builder.model.def.IOlapBuilderDataSource;
import rallemex.iccube.builder.model.def.IOlapBuilderDataTableDef;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.UxActionContinuationKind;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderTablePathName;
import rallemex.iccube.ux.builder.model.UxBuilderTableReference;
import rallemex.iccube.ux.builder.queries.datatable.refresh.UxDataSourcesRefresh;
import rallemex.iccube.ux.builder.queries.datatable.refresh.UxRefreshTableHelper;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.common.action.UxActionContinuation;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.model.UxModel;
import rallemex.iccube.ux.common.model.UxModelConverter;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.common.reply.UxReply;

public class UxSaveDataTableQuery extends UxSchemaBuilderQuery
{
	/**
	 * Data source and table name as sent by the client, i.e. the table's name before any rename in
	 * this edit.
	 */
	private final UxBuilderTablePathName tableName;
	private final UxModel                model;

	public UxSaveDataTableQuery(UxQueryMeta meta, OlapRequestId requestId, UxSchemaId schemaId, UxBuilderTablePathName tableName, UxModel model)
	{
		super(meta, requestId, schemaId);
		this.tableName = tableName;
		this.model = model;
	}

	@Override
	protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) throws UxBuilderSchemaServiceException
	{
		// A non-persistent model is rejected before writeSchema is called, so no schema lock is
		// taken for it.
		if (!model.isPersistent())
			throw new UxBuilderSchemaServiceException(CdError.create(UxErrorCode.BUILDER_MODEL_NOT_PERSISTENT));

		UxBuilderSchemaService service = queryContext.getPersistentSchemaService();

		// Every schema access inside the lambda passes the lock it receives; an early return
		// inside it skips saveSchemaDef, so nothing is saved.
		return service.writeSchema(schemaId, model.getRevNumber(), (lock, schema) ->
		{
			IOlapBuilderDataSource dataSource = schema.getExistingDataSource(lock, tableName.getDataSourceName());
			IOlapBuilderDataTableDef existingTable = dataSource.getTableByName(tableName.getTableName());
			// An unknown table name gives an error reply naming the table instead of an exception.
			if (existingTable == null)
			{
				return UxReply.error(queryContext, CdError.create(UxErrorCode.BUILDER_MODEL_NOT_FOUND, "table", tableName.getTableName()));
			}

			// symbolically ALL the types
			setModelTypesSetupInfoForDataTable(queryContext, lock, schema, true);

			// convert the model to the builder and EDIT the schema
			final IOlapBuilderDataTableDef table;
			final UxModelConverter converter = queryContext.getUxModelConverterFromUiModel(model);
			try
			{
				table = (IOlapBuilderDataTableDef) converter.convertToServerModel(queryContext, model);
			}
			finally
			{
				// The listener is cleared even when conversion throws, so it does not stay on the
				// query context for later use.
				queryContext.clearPropertyAccessorListener();
			}

			// the class of the table must be the same! otherwise it is a different table!
			if (existingTable.getClass() == table.getClass() && existingTable.isRefreshColumnOnUpdate(table))
			{
				// A refresh is attempted only when both tables have the same class and the
				// existing table asks for it. A refresh error is returned as a successful action
				// carrying the status with a RESULT continuation, and the edit is then neither
				// applied nor saved.
				UxDataSourcesRefresh status = UxRefreshTableHelper.refresh(queryContext, lock, schema, dataSource, table);
				if (status != null && status.hasError())
				{
					return UxReply.actionSuccess(status, new UxActionContinuation(UxActionContinuationKind.RESULT));
				}
			}

			// the table was renamed
			UxActionContinuation continuation;
			String operation;
			// The name in the request is compared with the converted table's name. On a mismatch
			// the table is renamed first and the renamed table is updated, and the client is told
			// to navigate to the new path in the same data source.
			if (!tableName.getTableName().equals(table.getName()))
			{
				UxBuilderTableReference existingTableR = schema.renameDataTable(lock, tableName, table.getName());
				converter.update(existingTableR.table, table);
				continuation = new UxActionContinuation(UxActionContinuationKind.NAVIGATE, UxDataTableQueryMeta.createUseCase(queryContext,
						schemaId,
						schema.getName(),
						null,
						UxBuilderTablePathName.create(tableName.getDataSourceName(),
								table.getName())));
				operation = "rename/edit table: " + tableName.asString() + " into: " + table.getName();
			}
			else
			{
				// Same name: the existing definition is updated in place and the client stays
				// where it is.
				converter.update(existingTable, table);
				continuation = null;
				operation = "edit table: " + table.getName();
			}

			// For example, editing a table named sales without a rename logs the operation "edit
			// table: sales" under the current user.
			service.saveSchemaDef(queryContext.getUserName(), lock, schema, operation);

			return UxReply.actionSuccess(continuation);
		});
	}
}
