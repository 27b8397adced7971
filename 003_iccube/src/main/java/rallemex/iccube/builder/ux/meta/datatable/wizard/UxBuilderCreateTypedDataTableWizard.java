package rallemex.iccube.builder.ux.meta.datatable.wizard;

import rallemex.iccube.builder.model.def.IOlapBuilderDataSource;
import rallemex.iccube.builder.model.impl.table.OlapBuilderBaseDataTable;
import rallemex.iccube.builder.ux.meta.common.model.UxModelPropertyFilter;
import rallemex.iccube.builder.ux.meta.common.wizard.UxBuilderWizard;
import rallemex.iccube.builder.ux.meta.common.wizard.UxBuilderWizardStep;
import rallemex.iccube.builder.ux.meta.common.wizard.UxBuilderWizardValidation;
import rallemex.iccube.olap.component.context.OlapRuntimeContext;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * The steps of the create table wizard for one data source: how the tables are created, then
 * either the discovered tables to add or the settings of the new table.
 */
public class UxBuilderCreateTypedDataTableWizard extends UxBuilderWizard {

    public static final String DISCOVER_TYPE = "dataTableDiscover";

    public static final String STEP_TABLE_TYPE = "wizard.createDataTable.tableType";

    public static final String STEP_DISCOVER = "wizard.createDataTable.discoverTables";

    public static final String STEP_TABLE = "wizard.createDataTable.table";

    private final IOlapBuilderDataSource dataSource;

    private final List<Class<? extends OlapBuilderBaseDataTable>> tableClasses;

    public UxBuilderCreateTypedDataTableWizard(IOlapBuilderDataSource dataSource, boolean discover, List<Class<? extends OlapBuilderBaseDataTable>> tableClasses) {
        super(null, List.of(new UxBuilderWizardStep(STEP_TABLE_TYPE, new UxBuilderDataSourceTableTypeForm(discover ? DISCOVER_TYPE : null, names(tableClasses)), null).withAutoNext(true)));
        this.dataSource = dataSource;
        this.tableClasses = new ArrayList<>(tableClasses);
    }

    private static List<String> names(List<Class<? extends OlapBuilderBaseDataTable>> tableClasses) {
        final List<String> names = new ArrayList<>();
        for (Class<?> clazz : tableClasses) {
            names.add(clazz.getSimpleName());
        }
        return names;
    }

    @Nullable
    private String tableType() {
        final Object form = getModel(STEP_TABLE_TYPE);
        return form instanceof UxBuilderDataSourceTableTypeForm typeForm ? typeForm.getTableType() : null;
    }

    /**
     * At the first step the next step follows the chosen table type.
     */
    public UxBuilderWizardValidation validate(OlapRuntimeContext context, int activeStep) {
        final List<UxBuilderWizardStep> steps = new ArrayList<>(getSteps());
        if (activeStep == 0 && !steps.isEmpty()) {
            final UxBuilderWizardStep typeStep = steps.get(0);
            steps.clear();
            steps.add(typeStep);
            final String type = tableType();
            if (DISCOVER_TYPE.equals(type)) {
                steps.add(new UxBuilderWizardStep(STEP_DISCOVER, new UxBuilderDataSourceTableNamesForm(dataSource.getName(), new ArrayList<>()), null).withModelFullWidth(true));
            } else if (type != null) {
                steps.add(new UxBuilderWizardStep(STEP_TABLE, newTable(type), new UxModelPropertyFilter(new ArrayList<>(), true)));
            }
        }
        for (UxBuilderWizardStep step : steps) {
            if (step.getModel() instanceof UxBuilderDataSourceTableNamesForm names) {
                names.setDataSourceName(dataSource.getName());
            }
        }
        setSteps(steps);
        return new UxBuilderWizardValidation(activeStep, steps);
    }

    private OlapBuilderBaseDataTable newTable(String type) {
        for (Class<? extends OlapBuilderBaseDataTable> clazz : tableClasses) {
            if (clazz.getSimpleName().equals(type)) {
                try {
                    final var constructor = clazz.getDeclaredConstructor();
                    constructor.setAccessible(true);
                    final OlapBuilderBaseDataTable table = constructor.newInstance();
                    table.setDataSource(dataSource);
                    return table;
                } catch (ReflectiveOperationException ex) {
                    throw new IllegalStateException("could not create the table [" + clazz.getName() + "]", ex);
                }
            }
        }
        throw new IllegalArgumentException("unknown table type [" + type + "]");
    }

    /**
     * The names of the discovered tables to add, null when a table is created instead.
     */
    @Nullable
    public List<String> getDiscoveredTableNamesFromUI() {
        for (UxBuilderWizardStep step : getSteps()) {
            if (step.getModel() instanceof UxBuilderDataSourceTableNamesForm names) {
                return names.getTableNames();
            }
        }
        return null;
    }

    /**
     * The table created (settings step), null when tables are discovered instead.
     */
    @Nullable
    public OlapBuilderBaseDataTable getCreatedTableFromUI() {
        for (UxBuilderWizardStep step : getSteps()) {
            if (step.getModel() instanceof OlapBuilderBaseDataTable table) {
                table.setDataSource(dataSource);
                return table;
            }
        }
        return null;
    }
}
