package rallemex.iccube.builder.ux.meta.datatable.wizard;

import rallemex.iccube.builder.model.def.IOlapBuilderDataSource;
import rallemex.iccube.builder.ux.meta.common.wizard.UxBuilderWizard;
import rallemex.iccube.builder.ux.meta.common.wizard.UxBuilderWizardProps;
import rallemex.iccube.builder.ux.meta.common.wizard.UxBuilderWizardStep;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * The create table wizard: the data source (when not given), then the steps of that data source
 * (see UxBuilderCreateTypedDataTableWizard).
 */
public class UxBuilderCreateDataTableWizard extends UxBuilderWizard {

    public static final String STEP_DATA_SOURCE = "wizard.createDataTable.dataSource";

    private static final String PROP_DATA_SOURCE_NAME = "dataSourceName";

    public UxBuilderCreateDataTableWizard(@Nullable UxBuilderWizardProps props, List<UxBuilderWizardStep> steps) {
        super(props, steps);
    }

    /**
     * The wizard for the data source (its steps), else starting with the choice of the data source.
     */
    public static UxBuilderCreateDataTableWizard create(@Nullable IOlapBuilderDataSource dataSource) {
        if (dataSource == null) {
            return new UxBuilderCreateDataTableWizard(null, List.of(new UxBuilderWizardStep(STEP_DATA_SOURCE, new UxBuilderDataSourceNameSelectorForm(), null)));
        }
        final UxBuilderWizardProps props = new UxBuilderWizardProps().withProperty(PROP_DATA_SOURCE_NAME, dataSource.getName());
        return new UxBuilderCreateDataTableWizard(props, dataSource.setupCreateDataTableWizard().getSteps());
    }

    public int getTypedWizardStepsOffset() {
        final List<UxBuilderWizardStep> steps = getSteps();
        return !steps.isEmpty() && STEP_DATA_SOURCE.equals(steps.get(0).getId()) ? 1 : 0;
    }

    @Nullable
    public String getDataSourceName() {
        if (getTypedWizardStepsOffset() > 0) {
            final Object form = getModel(0);
            return form instanceof UxBuilderDataSourceNameSelectorForm selector ? selector.getName() : null;
        }
        return getProps() != null ? getProps().getProperty(PROP_DATA_SOURCE_NAME) : null;
    }

    public List<UxBuilderWizardStep> getTypedWizardSteps() {
        final List<UxBuilderWizardStep> steps = getSteps();
        return new ArrayList<>(steps.subList(Math.min(getTypedWizardStepsOffset(), steps.size()), steps.size()));
    }
}
