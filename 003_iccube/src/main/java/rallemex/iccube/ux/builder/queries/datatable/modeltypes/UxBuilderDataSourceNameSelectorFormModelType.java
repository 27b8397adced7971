/*
 * Builds the choice list for the data-source name form. Each data source of the current schema
 * becomes one option, and the options are sorted by caption before the NAME property is registered
 * with them. The sources are read inside service.readSchema, and the callback gets a lock that is
 * passed on to getDataSources. When the context has no schema id, the field is still added, but
 * with no options.
 */
package rallemex.iccube.ux.builder.queries.datatable.modeltypes;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.builder.model.def.IOlapBuilderDataSource;
import rallemex.iccube.builder.ux.meta.datatable.wizard.UxBuilderDataSourceNameSelectorForm;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.model.UxModelType;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.type.UxEnumValue;
import rallemex.iccube.ux.processor.UxBabylonService;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxBuilderDataSourceNameSelectorFormModelType extends UxModelType<UxBuilderDataSourceNameSelectorForm> {
    protected UxBuilderDataSourceNameSelectorFormModelType() {
        super("dataSourceNameSelectorForm", UxBuilderDataSourceNameSelectorForm.class);
    }

    @Override
    protected void doSetupProperties(UxQueryContext context, @Nullable Object modelOwner, @Nullable UxBuilderDataSourceNameSelectorForm model) {
        UxBuilderSchemaService service = context.getPersistentSchemaService();
        UxSchemaId schemaId = context.getSchemaId();
        List<UxEnumValue> eValues;

        if (schemaId != null) {
            // The lambda runs under the schema read and returns the options built from the
            // schema's data sources, which become eValues.
            eValues = service.readSchema(schemaId, -1, (lock, schema) -> {
                List<IOlapBuilderDataSource> dataSources = schema.getDataSources(lock);
                return setupDataSources(context, dataSources);
            });
        } else {
            // With no schema there is nothing to read, so the field offers an empty list of
            // choices.
            eValues = new ArrayList<>();
        }

        addProperty(context,
                UxBuilderDataSourceNameSelectorForm.NAME,
                UxFieldTypes.ACTIONABLE(String.class, eValues),
                true,
                false,
                true);
    }

    /**
     * The value and the caption are both the source name. The help text is the source's own
     * description, or, when that is null or blank, the translated type id, and it goes through
     * processHelpText in either case.
     */
    private UxEnumValue setupDataSource(UxQueryContext context, IOlapBuilderDataSource dataSource) {
        UxBabylonService babylon = context.getUxBabylonService();

        String value = dataSource.getName();
        String caption = dataSource.getName();
        String description = dataSource.getDescription();

        if (CdStringUtils.isNullOrBlank(description)) {
            description = babylon.translate(dataSource.getTypeId());
        }

        return new UxEnumValue(value, caption, UxBabylonService.processHelpText(description));
    }

    /**
     * Options are sorted by caption, ignoring case. For example, "beta" and "Alpha" end up in the
     * order "Alpha", "beta".
     */
    private List<UxEnumValue> setupDataSources(UxQueryContext context, List<IOlapBuilderDataSource> dataSources) {
        List<UxEnumValue> eValues = new ArrayList<>();

        for (IOlapBuilderDataSource dataSource : dataSources) {
            eValues.add(setupDataSource(context, dataSource));
        }

        eValues.sort((o1, o2) -> o1.getCaption().compareToIgnoreCase(o2.getCaption()));

        return eValues;
    }
}
