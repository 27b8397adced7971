/*
 * Describes which editable properties a data-table form shows and in which group each one goes, as
 * the shared base for the table-type descriptors in this package. doSetupProperties always adds
 * the same skeleton in a fixed order: name and description, then the subclass's regular
 * properties, then incremental-load and partitioning properties only when the setup info asks for
 * them, and the column list last. Subclasses plug in through three hook methods, two of them empty
 * here. The flag strings are looked up in the context's setup info, and the group strings label
 * where each property is placed.
 */
package rallemex.iccube.ux.builder.queries.datatable.modeltypes;

import rallemex.iccube.builder.model.impl.OlapBuilderDataColumn;
import rallemex.iccube.builder.model.impl.table.OlapBuilderBaseDataTable;
import rallemex.iccube.enums.OlapIncrementalLoadStrategy;
import rallemex.iccube.ux.admin.queries.completion.UxCompleteQueryMeta;
import rallemex.iccube.ux.admin.queries.completion.UxCompletionType;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.model.UxModelType;
import rallemex.iccube.ux.common.model.UxModelTypeSetupInfo;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.processor.UxBabylonService;

import org.jetbrains.annotations.Nullable;

public abstract class UxBuilderAbstractDataTableModelType<DT extends OlapBuilderBaseDataTable> extends UxModelType<DT> {
    /**
     * Setup-info flags checked with setup.is(...); each flag is ignored when the context gives no
     * setup info.
     */
    public static final String NAME_WRITE = "NAME_WRITE";
    public static final String INCR_LOAD = "INCR_LOAD";
    public static final String PARTITIONING = "PARTITIONING";

    /**
     * Group keys passed as the second argument of addProperty to group the fields of a table form.
     */
    public static final String GROUP_NAME = "group.tableName";
    public static final String GROUP_PROPS = "group.tableProps";
    public static final String GROUP_ADVANCED = "group.tableAdvanced";
    public static final String GROUP_CODE = "group.tableCode";
    public static final String GROUP_COLUMNS = "group.tableColumns";
    public static final String GROUP_INCR_LOAD = "group.tableIncrLoad";
    public static final String GROUP_PARTITIONING = "group.tablePartitioning";

    protected UxBuilderAbstractDataTableModelType(String persistentId, Class<DT> serverModelClass) {
        super(persistentId, serverModelClass);
    }

    @Override
    protected void doSetupProperties(UxQueryContext context, @Nullable Object modelOwner, @Nullable DT model) {
        UxModelTypeSetupInfo setup = context.getModelTypeSetupInfo();
        // A null model, as when no table exists yet, counts as a name that is not read-only.
        boolean nameRO = model != null && model.isNameReadOnly();
        // The flag is true only if both hold: the model's name is not read-only and the setup asks
        // for NAME_WRITE. With a null model and NAME_WRITE set it is true. With isNameReadOnly()
        // true, or with no setup, it is false.
        boolean nameWRITE = !nameRO && setup != null && setup.is(NAME_WRITE);

        // NAME passes !nameWRITE where DESCRIPTION passes false, so that one argument follows the
        // NAME_WRITE rule above.
        addProperty(context, GROUP_NAME, OlapBuilderBaseDataTable.NAME, UxFieldTypes.STRING, true, !nameWRITE, true);
        addProperty(context, GROUP_NAME, OlapBuilderBaseDataTable.DESCRIPTION, UxFieldTypes.STRING, true, false, false);

        // The subclass hook runs after name and description and before the optional groups and the
        // column list.
        addRegularProperties(context, modelOwner, model);

        if (setup != null && setup.is(INCR_LOAD)) {
            addIncrLoadProperties(context, model);
        }
        if (setup != null && setup.is(PARTITIONING)) {
            addPartitioningProperties(context, model);
        }

        // The column list goes last and edits ALL_PERSISTENT_COLUMNS as nested
        // OlapBuilderDataColumn models, with the SELECTED property's name passed to the field
        // type.
        addProperty(context,
                GROUP_COLUMNS,
                OlapBuilderBaseDataTable.ALL_PERSISTENT_COLUMNS,
                UxFieldTypes.MODELS(context, null, null, new OlapBuilderDataColumn(), false, false, false, OlapBuilderDataColumn.SELECTED.getName()),
                true,
                false,
                false);
    }

    /**
     * Empty hook that subclasses override to add type-specific fields, for example file, CSV or
     * JSON settings.
     */
    protected void addRegularProperties(UxQueryContext context, @Nullable Object modelOwner, @Nullable DT model) {
    }

    /**
     * Runs only when the INCR_LOAD flag is set, and adds the load-strategy enum and the
     * column-name field.
     */
    protected void addIncrLoadProperties(UxQueryContext context, @Nullable DT model) {
        UxBabylonService babylon = context.getUxBabylonService();
        addProperty(context,
                GROUP_INCR_LOAD,
                OlapBuilderBaseDataTable.INCREMENTAL_LOAD_STRATEGY,
                UxFieldTypes.ENUM(babylon, OlapIncrementalLoadStrategy.class),
                true,
                false,
                true);

        String schemaName = context.getSchemaName();
        // With no model the table id is null, so the completion action gets only the schema name.
        String uuid = model != null ? model.getId() : null;
        addProperty(context,
                GROUP_INCR_LOAD,
                OlapBuilderBaseDataTable.INCREMENTAL_LOAD_COLUMN_NAME,
                UxFieldTypes.STRING,
                UxCompleteQueryMeta.createAction(context, UxCompletionType.columnNames, schemaName, uuid),
                true,
                true,
                false,
                false);
    }

    /**
     * Empty hook, reached only when the PARTITIONING flag is set; subclasses add partitioning
     * fields here.
     */
    protected void addPartitioningProperties(UxQueryContext context, @Nullable DT model) {
    }
}
