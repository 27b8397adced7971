/*
 * Searches the persistent schemas for a text and answers with a table of at most MAX matches, most
 * recently modified first. Each match becomes a row of name, group, description and update time.
 * The name cell holds a use case that opens the builder home for that schema. A null or blank
 * search text skips the scan, so the reply is an empty table with the same headers.
 */
package rallemex.iccube.ux.builder.queries.schema;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.olap.component.schemas.OlapSchemaFactoryInfo;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.admin.queries.schema.UxSchemaFactoryFile;
import rallemex.iccube.ux.builder.UxBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.queries.init.UxSchemaBuilderHomeQueryMeta;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.builder.usecase.UxBuilderUseCaseName;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.common.table.UxTable;
import rallemex.iccube.ux.common.table.UxTableCell;
import rallemex.iccube.ux.common.table.UxTableHeaders;
import rallemex.iccube.ux.common.table.UxTableRow;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.common.usecase.UxUseCaseBuilder;
import rallemex.iccube.ux.common.utils.UxUtils;
import rallemex.iccube.ux.processor.UxBabylonService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxSearchSchemaDefsQuery extends UxBuilderQuery
{
    /**
     * Row cap; with 40 matches only the 25 most recently modified are returned.
     */
    public static final int MAX = 25;

    @Nullable
    private final String searchText;

    protected UxSearchSchemaDefsQuery(UxQueryMeta meta, OlapRequestId requestId, @Nullable String searchText)
    {
        super(meta, requestId);
        this.searchText = searchText;
    }

    @Override
    protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) throws UxBuilderSchemaServiceException
    {
        List<OlapSchemaFactoryInfo> schemas = new ArrayList<>();
        if (CdStringUtils.isNotNullAndNotBlank(searchText)) {
            UxBuilderSchemaService service = queryContext.getPersistentSchemaService();
            // The callback returns true for every schema, whether it matched or not.
            service.forEachSchemaShortInfo(schema -> {
                String name = schema.getName();
                String group = schema.getGroup();
                String description = schema.getDescription();
                if (isAccepted(searchText, name, group, description)) {
                    schemas.add(schema);
                }
                return true;
            });
        }
        // Negating the comparison sorts in descending order: lastModified values 100, 300 and 200
        // come out as 300, 200, 100.
        schemas.sort((o1, o2) -> - Long.compare(o1.lastModified(), o2.lastModified()));

        List<OlapSchemaFactoryInfo> schemasF;
        if (schemas.size() > MAX) {
            // subList is a view over the sorted list, so the order is kept and nothing is copied.
            schemasF = schemas.subList(0, MAX);
        } else {
            schemasF = schemas;
        }

        UxBabylonService babylon = queryContext.getUxBabylonService();
        // The header keys are in the same order as the four cells added in createRow; a new column
        // must be added in both places.
        UxTableHeaders header = UxTableHeaders.create(
                babylon,
                "name",
                "group",
                "description",
                "schemaDefinitionUpdateTime"
        );
        List<UxTableRow> rows = createRows(queryContext, schemasF);
        UxTable table = UxTable.create(null, header, rows);
        return UxReply.actionSuccess(new UxSearchSchemaDefs(table));
    }

    // createRows - S T A R T

    private List<UxTableRow> createRows(UxQueryContext context, List<OlapSchemaFactoryInfo> schemas)
    {
        List<UxTableRow> rows = new ArrayList<>();
        for (OlapSchemaFactoryInfo schema : schemas) {
            rows.add(createRow(context, schema));
        }
        return rows;
    }

    private static UxTableRow createRow(UxQueryContext context, OlapSchemaFactoryInfo schema)
    {
        UxBabylonService babylon = context.getUxBabylonService();
        List<UxTableCell> cells = new ArrayList<>();
        // The schema's file is turned into a relative path, which together with the name
        // identifies the schema for the use case below.
        UxSchemaFactoryFile schemaFile = UxSchemaFactoryFile.fromFile(context, true, schema.getFile());
        UxSchemaId schemaId = new UxSchemaId(schema.getName(), schemaFile.relativePath());

        UxUseCase useCase = new UxUseCaseBuilder(context, UxSchemaBuilderHomeQueryMeta.BuilderHomeS, schemaId)
                .withId(UxBuilderUseCaseName.BuilderHomeS)
                .build(true);
        cells.add(new UxTableCell(schema.getName(), useCase));

        // A missing group or description is shown as an empty string instead of null.
        cells.add(new UxTableCell(schema.getGroup() != null ? schema.getGroup() : ""));

        cells.add(new UxTableCell(schema.getDescription() != null ? schema.getDescription() : ""));

        long lastEditedTime = schema.lastModified();
        // A time of zero or below shows as empty text, while the raw millisecond value is still
        // attached to the cell by withValue_.
        String lastEditedTime_ = lastEditedTime > 0 ? UxUtils.formatTimeServer(babylon, new Date(lastEditedTime)) : "";
        cells.add(new UxTableCell(lastEditedTime_)
                .withValue_(lastEditedTime)
        );

        return new UxTableRow(cells);
    }

    // createRows - E N D

    private static boolean isAccepted(String searchText, String name, @Nullable String group, @Nullable String description)
    {
        // Both sides are upper-cased, so the match is a case-insensitive substring test: "sal"
        // accepts a schema named "Sales" or one whose group is "Wholesale". The name must not be
        // null because it is upper-cased without a check, while a null group or description is
        // simply skipped.
        String searchTextU = searchText.toUpperCase();
        return name.toUpperCase().contains(searchTextU)
                || (group != null && group.toUpperCase().contains(searchTextU))
                || (description != null && description.toUpperCase().contains(searchTextU));
    }

}
