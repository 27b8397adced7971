/*
 * Provides the abstract base for builder UI property types of line-oriented data tables, with the
 * model type bounded by OlapBuilderLineDataTable. addRegularProperties fixes the order: parent
 * properties, then the file-name hook, then the column hook, then row number, locale and date
 * converter. Subclasses customise the first two steps by overriding addFileNameProperties and
 * addColumnsProperties. Exactly one date converter field is added per call, and which one depends
 * on the owner.
 */
package rallemex.iccube.ux.builder.queries.datatable.modeltypes.lines;

import rallemex.iccube.builder.datasource.file.OlapBuilderLineDataTable;
import rallemex.iccube.builder.model.impl.hierarchy.OlapBuilderDataSourceDateTimeFormatKind;
import rallemex.iccube.ux.builder.model.UxBuilderSchema;
import rallemex.iccube.ux.builder.queries.datatable.modeltypes.UxBuilderAbstractDataTableModelType;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.processor.UxBabylonService;

import org.jetbrains.annotations.Nullable;

public abstract class UxBuilderLineDataTableModelType<DT extends OlapBuilderLineDataTable> extends UxBuilderAbstractDataTableModelType<DT> {

    protected UxBuilderLineDataTableModelType(String persistentId, Class<DT> serverModelClass) {
        super(persistentId, serverModelClass);
    }

    @Override
    protected void addRegularProperties(UxQueryContext context, @Nullable Object modelOwner, @Nullable DT model) {
        super.addRegularProperties(context, modelOwner, model);
        // The Babylon service is fetched up front because UxFieldTypes.LOCALE needs it to build
        // the locale field type.
        UxBabylonService babylon = context.getUxBabylonService();

        addFileNameProperties(context);
        addColumnsProperties(context);

        addProperty(context, "group.tableProps", OlapBuilderLineDataTable.ADD_ROW_NUMBER, UxFieldTypes.BOOLEAN, true, false, false);
        addProperty(context, "group.tableProps", OlapBuilderLineDataTable.STRING_CONVERTER_LOCALE, UxFieldTypes.LOCALE(babylon), true, false, false);
        // the schema's date/time format kind selects which date converter property is shown
        if (modelOwner instanceof UxBuilderSchema) {
            UxBuilderSchema schema = (UxBuilderSchema) modelOwner;
            // Only the DateTimeFormatter kind selects STRING_DATE_CONVERTER_NG; every other kind
            // gets STRING_DATE_CONVERTER.
            if (schema.getDataSourceDateTimeFormatKind() == OlapBuilderDataSourceDateTimeFormatKind.DateTimeFormatter) {
                addProperty(context, "group.tableProps", OlapBuilderLineDataTable.STRING_DATE_CONVERTER_NG, UxFieldTypes.STRING, true, false, false);
            } else {
                addProperty(context, "group.tableProps", OlapBuilderLineDataTable.STRING_DATE_CONVERTER, UxFieldTypes.STRING, true, false, false);
            }
        } else {
            // A null modelOwner also lands here, since instanceof is false for null, so a missing
            // owner gets the classic converter field.
            addProperty(context, "group.tableProps", OlapBuilderLineDataTable.STRING_DATE_CONVERTER, UxFieldTypes.STRING, true, false, false);
        }
    }

    /**
     * Empty by default, so plain line tables get no file-name fields. Overriders add theirs here,
     * ahead of the column fields.
     */
    protected void addFileNameProperties(UxQueryContext context) {
    }

    /**
     * Subclasses that override this without calling super lose the separator, comment marker and
     * trim fields.
     */
    protected void addColumnsProperties(UxQueryContext context) {
        addProperty(context, "group.tableProps", OlapBuilderLineDataTable.COLUMN_SEPARATOR, UxFieldTypes.STRING, true, false, true);
        addProperty(context, "group.tableProps", OlapBuilderLineDataTable.COMMENT_MARKER, UxFieldTypes.STRING, true, false, true);
        addProperty(context, "group.tableProps", OlapBuilderLineDataTable.TRIM_STRINGS, UxFieldTypes.BOOLEAN, true, false, false);
    }
}
