/*
 * Duplicates one data table or one data view inside a persistent schema under a name that is not
 * yet taken. Which kind is targeted depends on the constructor used.
 * executeQueryForPersistentSchema opens a schema write through the persistent schema service,
 * looks the target up, and hands it to duplicateTable or duplicateView. Both helpers follow the
 * same order inside the write callback: find a free name, copy the definition through the builder
 * meta repository, reset its id, insert it, save the schema, then build a reply that navigates to
 * the copy unless info is "table".
 */
package rallemex.iccube.ux.builder.queries.datatable;

import rallemex.common.exception.CdError;
import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.builder.model.def.IOlapBuilderDataTableDef;
import rallemex.iccube.builder.model.def.IOlapBuilderDataViewDef;
import rallemex.iccube.builder.model.def.IOlapBuilderNamedDef;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.UxActionContinuationKind;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderSchema;
import rallemex.iccube.ux.builder.model.UxBuilderSchemaLock;
import rallemex.iccube.ux.builder.model.UxBuilderTablePathName;
import rallemex.iccube.ux.builder.queries.datatable.browse.UxTablePage;
import rallemex.iccube.ux.builder.queries.dataview.UxDataViewQueryMeta;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.common.action.UxActionContinuation;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.common.table.UxTableBrowseReply;

import jakarta.xml.bind.JAXBException;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Datatable duplicate query (table/view)
 * <p>
 * This query is used to duplicate either a datatable or a view.
 */
public class UxDuplicateTableQuery extends UxSchemaBuilderQuery {
  /**
   * Set only by the table constructor; null when a view is being duplicated.
   */
  @Nullable
  private final UxBuilderTablePathName tableName;
  /**
   * Set only by the view constructor; null when a table is being duplicated.
   */
  @Nullable
  private final String                 viewName;
  /**
   * When this equals "table", the reply carries no navigation continuation; any other value, null
   * included, makes it navigate to the copy.
   */
  @Nullable
  private final String                 info;

  public UxDuplicateTableQuery(
    UxQueryMeta meta, OlapRequestId requestId, @Nullable String info, UxSchemaId schemaId, UxBuilderTablePathName tableName
  ) {
    super(meta, requestId, schemaId);
    this.info     = info;
    this.tableName = tableName;
    this.viewName = null;
  }

  public UxDuplicateTableQuery(
    UxQueryMeta meta, OlapRequestId requestId, @Nullable String info, UxSchemaId schemaId, String viewName
  ) {
    super(meta, requestId, schemaId);
    this.info     = info;
    this.tableName = null;
    this.viewName = viewName;
  }

  @Override
  protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) throws UxBuilderSchemaServiceException {
    // Proceeds only if a table path was given or the view name has non-blank text.
    if(tableName != null || CdStringUtils.isNotNullAndNotBlank(viewName)) {
      UxBuilderSchemaService service = queryContext.getPersistentSchemaService();

      // Lookup, insertion and saving all run inside this callback, which receives the lock that
      // every schema accessor below takes as its first argument.
      return service.writeSchema(schemaId, -1, (lock, schema) -> {
        var data = getTabularData(lock, schema, tableName, viewName);
        // A missing table or view ends the callback with a not-found reply, and nothing is
        // changed.
        if(data == null) {
          return replyTabularDataNotFound(queryContext, tableName, viewName);
        }

        // A view definition goes to duplicateView; any other result is treated as a table
        // definition.
        if(data instanceof IOlapBuilderDataViewDef)
          return duplicateView(queryContext, service, lock, schema, (IOlapBuilderDataViewDef)data);

        return duplicateTable(queryContext, service, lock, schema, (IOlapBuilderDataTableDef)data);
      });
    }

    // Reached only for a query built without either name, because doParseQuery in the meta class
    // rejects requests that lack both; it answers success with an empty browse page.
    return UxReply.actionSuccess(new UxTableBrowseReply(null, new UxTablePage()));
  }

  /**
   * The copy lands in the same data source as the original, because the new path is derived from
   * tableName and insertDataTable takes its data source name.
   */
  @NotNull
  private UxReply duplicateTable(
    UxQueryContext queryContext, UxBuilderSchemaService service, UxBuilderSchemaLock lock, UxBuilderSchema schema, IOlapBuilderDataTableDef data
  ) {
    try {
      var tableDef = data;
      var newName = tableName;

      // Keeps deriving a candidate from the previous candidate until getDataTable finds nothing,
      // so the copy never reuses the name of an existing table; the first candidate is already
      // derived, never tableName itself.
      do {
        newName = newName.duplicate();
      } while(schema.getDataTable(lock, newName) != null);

      var duplicatedTable = UxBuilderSchemaService.duplicateDefinition(
          queryContext.getOlapEngineComponent().getBuilderMetaInformationRepository(), tableDef
      );
      // The copy gets a fresh id and takes only the table part of newName as its name.
      duplicatedTable.resetId();
      duplicatedTable.setName(newName.getTableName());

      schema.insertDataTable(lock, newName.getDataSourceName(), duplicatedTable);
      // Saves under the requesting user, with a message naming the source table rather than the
      // copy.
      service.saveSchemaDef(queryContext.getUserName(), lock, schema, "duplicate table: "+tableName.asString());

      UxActionContinuation continuation = null;
      // Example: with info null, "table".equals(null) is false, so the reply navigates to the data
      // table use case for the copy's id and new path; with info "table", continuation stays null
      // and the reply is a plain success.
      if(!"table".equals(info)) {
        continuation = new UxActionContinuation(
            UxActionContinuationKind.NAVIGATE, UxDataTableQueryMeta.createUseCase(queryContext, schemaId, null, duplicatedTable.getId(), newName)
        );
      }

      return UxReply.actionSuccess(continuation);
    }
    catch(JAXBException | IOException ex) {
      OlapLoggers.UX_REQUEST.error("[UX] duplicate table ["+tableName.asString()+"] error", ex);
      return UxReply.error(queryContext, CdError.create(UxErrorCode.BUILDER_TABLE_DUPLICATE, tableName.asString(), ex.getMessage()));
    }
  }

  /**
   * Follows the same steps as duplicateTable, but names come from IOlapBuilderNamedDef.copyName
   * and the copy is inserted without a data source.
   */
  @NotNull
  private UxReply duplicateView(
    UxQueryContext queryContext, UxBuilderSchemaService service, UxBuilderSchemaLock lock, UxBuilderSchema schema, IOlapBuilderDataViewDef data
  ) {
    try {
      var viewDef = data;
      var newName = viewName;

      // Applies copyName to the last candidate until no view with that name exists in the schema.
      do {
        newName = IOlapBuilderNamedDef.copyName(newName);
      } while(schema.getDataViewByName(lock, newName) != null);

      var duplicatedView = UxBuilderSchemaService.duplicateDefinition(
          queryContext.getOlapEngineComponent().getBuilderMetaInformationRepository(), viewDef
      );
      duplicatedView.resetId();
      duplicatedView.setName(newName);

      schema.insertDataView(lock, duplicatedView);
      service.saveSchemaDef(queryContext.getUserName(), lock, schema, "duplicate transformation: "+viewName);

      UxActionContinuation continuation = null;
      // Same info rule as for tables; the navigation also passes the copy's help URL to the data
      // view use case.
      if(!"table".equals(info)) {
        continuation = new UxActionContinuation(
            UxActionContinuationKind.NAVIGATE, UxDataViewQueryMeta.createUseCase(
            queryContext, schemaId, null, duplicatedView.getId(), newName, duplicatedView.getHelpUrl()
        )
        );
      }

      return UxReply.actionSuccess(continuation);
    }
    catch(JAXBException | IOException ex) {
      OlapLoggers.UX_REQUEST.error("[UX] duplicate view ["+viewName+"] error", ex);
      return UxReply.error(queryContext, CdError.create(UxErrorCode.BUILDER_VIEW_DUPLICATE, viewName, ex.getMessage()));
    }
  }
}
