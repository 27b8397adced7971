/*
 * Builds a one-column table of the schema factory files that fail to unmarshal. executeQuery walks
 * the factory files the engine reports and tries to unmarshal each one. Every file that throws
 * OlapBuilderErrorException is collected as a UxSchemaFactoryFile. The count of collected files
 * sizes the default table options, and each entry becomes a row whose cell links to the
 * invalid-schema info use case. attachUseCase tags the reply with the InvalidSchemas use case.
 */
package rallemex.iccube.ux.admin.queries.schema;

import rallemex.iccube.builder.errors.OlapBuilderErrorException;
import rallemex.iccube.olap.component.OlapEngineComponent;
import rallemex.iccube.olap.component.context.OlapRuntimeContext;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseName;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxPayloadReply;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.common.table.UxTable;
import rallemex.iccube.ux.common.table.UxTableCell;
import rallemex.iccube.ux.common.table.UxTableHeaders;
import rallemex.iccube.ux.common.table.UxTableOptions;
import rallemex.iccube.ux.common.table.UxTableRow;
import rallemex.iccube.ux.common.table.UxTableSortType;
import rallemex.iccube.ux.common.table.UxTableWithUseCasesReplyPayload;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.processor.UxBabylonService;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxInvalidSchemasQuery extends UxAbstractSchemaQuery {

  protected UxInvalidSchemasQuery(UxQueryMeta meta, OlapRequestId requestId,
      @Nullable UxTableOptions tableOptions) {
    super(meta, requestId, tableOptions);
  }

  @Override
  protected UxReply executeQuery(UxQueryContext queryContext) {
    UxBabylonService babylon = queryContext.getUxBabylonService();
    UxTableHeaders header = UxTableHeaders.create(babylon, "schemaFactoryFile");
    List<UxSchemaFactoryFile> invalidSchemas = new ArrayList<>();
    OlapEngineComponent engine = queryContext.getOlapEngineComponent();
    OlapRuntimeContext rContext = queryContext.asRuntimeContext();
    // The callback returns true for every file whatever the outcome, and a file that unmarshals
    // without error adds nothing to the list.
    engine.foreachSchemaFactoryFile(rContext, factoryFile -> {
      try {
        engine.unmarshallXmlFactory(rContext, factoryFile);
      } catch (OlapBuilderErrorException ignored) {
        // a factory file that cannot be unmarshalled is an invalid schema
        invalidSchemas.add(UxSchemaFactoryFile.fromFile(queryContext, false, factoryFile));
      }
      return true;
    });

    // The total is the number of failing files, not all files; for example, 3 failing files out of
    // 10 give totalRowCount 3.
    int totalRowCount = invalidSchemas.size();
    // The request's table options, which may be null, are combined with first-page defaults sorted
    // ascending on schemaFactoryFile.
    UxTableOptions options =
        UxTableOptions.extendWithMissings(this.tableOptions,
            UxTableOptions.createForFirstPageWithDefaults(queryContext.getApi(), "schemaFactoryFile",
                UxTableSortType.asc, totalRowCount));
    // Rows are built in the order the files were visited, and no sorting or paging is applied in
    // this method.
    List<UxTableRow> rows = new ArrayList<>();
    for(UxSchemaFactoryFile invalidSchema : invalidSchemas) {
      rows.add(createRow(queryContext, invalidSchema));
    }

    UxTable table = UxTable.create(options, header, rows);
    return UxReply.success(new UxTableWithUseCasesReplyPayload(table));
  }

  /**
   * Each row holds exactly one cell to match the single schemaFactoryFile header; the cell shows
   * the relative path and carries the use case for inspecting that invalid schema.
   */
  private static UxTableRow createRow(UxQueryContext context, UxSchemaFactoryFile schema) {
    String path = schema.relativePath();
    List<UxTableCell> cells = new ArrayList<>();
    UxUseCase useCase = UxSchemaInfoQueryMeta.createUseCaseForInvalid(context, schema);
    cells.add(new UxTableCell(path, useCase));
    return new UxTableRow(cells);
  }

  @Override
  protected void attachUseCase(UxQueryContext queryContext, UxPayloadReply reply) {
    reply.withUseCase(queryContext.getUseCase(UxAdminUseCaseName.InvalidSchemas));
  }
}
