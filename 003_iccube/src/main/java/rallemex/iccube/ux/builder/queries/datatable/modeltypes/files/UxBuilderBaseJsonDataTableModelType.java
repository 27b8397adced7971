/*
 * Adds the JSON-specific fields shared by JSON table types through the regular-properties hook of
 * the abstract table descriptor. Those fields are the JSON root and error matcher in the props
 * group, and the encoding, discover row limit and JSON prototype in the advanced group. Subclasses
 * either override additionalFields to put fields before these, or override addRegularProperties to
 * add fields around the whole set.
 */
package rallemex.iccube.ux.builder.queries.datatable.modeltypes.files;

import rallemex.iccube.builder.datasource.file.json.OlapBuilderBaseJsonDataTable;
import rallemex.iccube.ux.builder.queries.datatable.modeltypes.UxBuilderAbstractDataTableModelType;
import rallemex.iccube.ux.common.field.UxFieldEditorMeta;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.query.UxQueryContext;

import org.jetbrains.annotations.Nullable;

public abstract class UxBuilderBaseJsonDataTableModelType<DT extends OlapBuilderBaseJsonDataTable> extends UxBuilderAbstractDataTableModelType<DT> {
    protected UxBuilderBaseJsonDataTableModelType(String persistentId, Class<DT> clazz) {
        super(persistentId, clazz);
    }

    @Override
    protected void addRegularProperties(UxQueryContext context, @Nullable Object modelOwner, @Nullable DT model) {
        // The abstract base version adds nothing, so all fields here come from additionalFields.
        super.addRegularProperties(context, modelOwner, model);

        additionalFields(context);
    }

    /**
     * Overridable hook; the HTTP JSON type overrides it to add its URL field before calling this
     * one.
     */
    protected void additionalFields(UxQueryContext context) {
        addProperty(context,
                GROUP_PROPS,
                OlapBuilderBaseJsonDataTable.JSON_ROOT,
                UxFieldTypes.STRING,
                true,
                false,
                false);
        addProperty(context,
                GROUP_PROPS,
                OlapBuilderBaseJsonDataTable.ERROR_MATCHER,
                UxFieldTypes.STRING,
                true,
                false,
                false);
        addProperty(context,
                GROUP_ADVANCED,
                OlapBuilderBaseJsonDataTable.ENCODING,
                UxFieldTypes.STRING,
                true,
                false,
                false);
        addProperty(context,
                GROUP_ADVANCED,
                OlapBuilderBaseJsonDataTable.COLUMN_DISCOVER_ROWS_LIMIT,
                UxFieldTypes.INTEGER,
                true,
                false,
                false);
        // The prototype is the only field here that passes an editor meta. It uses a JSON field
        // built with createForPreview(5).
        addProperty(context,
                GROUP_ADVANCED,
                OlapBuilderBaseJsonDataTable.PROTOTYPE,
                UxFieldTypes.JSON,
                UxFieldEditorMeta.createForPreview(5),
                true,

                false,
                false);
    }
}
