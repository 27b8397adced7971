package rallemex.iccube.builder.ux.meta.datasource.wizard;

import rallemex.iccube.builder.model.def.IOlapBuilderDataSource;
import rallemex.iccube.builder.model.impl.OlapBuilderBaseDataSource;
import rallemex.iccube.builder.ux.meta.common.model.UxModelPropertyFilter;
import rallemex.iccube.builder.ux.meta.common.wizard.UxBuilderWizard;
import rallemex.iccube.builder.ux.meta.common.wizard.UxBuilderWizardStep;
import rallemex.iccube.builder.ux.meta.common.wizard.UxBuilderWizardValidation;
import rallemex.iccube.olap.component.context.OlapRuntimeContext;

import java.util.ArrayList;
import java.util.List;

/**
 * The steps of the create data source wizard for one type: the name of the data source, then its
 * settings (the data source itself as a model).
 */
public class UxBuilderCreateTypedDataSourceWizard extends UxBuilderWizard {

    public static final String STEP_NAME = "wizard.createDataSource.name";

    public static final String STEP_SETTINGS = "wizard.createDataSource.settings";

    private final Class<? extends IOlapBuilderDataSource> dataSourceClass;

    public UxBuilderCreateTypedDataSourceWizard(Class<? extends IOlapBuilderDataSource> dataSourceClass) {
        super(null, List.of(
            new UxBuilderWizardStep(STEP_NAME, new UxBuilderDataSourceNameForm(), null),
            new UxBuilderWizardStep(STEP_SETTINGS, newDataSource(dataSourceClass), new UxModelPropertyFilter(new ArrayList<>(), true))));
        this.dataSourceClass = dataSourceClass;
    }

    private static IOlapBuilderDataSource newDataSource(Class<? extends IOlapBuilderDataSource> dataSourceClass) {
        try {
            final var constructor = dataSourceClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException("could not create the data source [" + dataSourceClass.getName() + "]", ex);
        }
    }

    /**
     * At the name step, the settings step gets a data source of that name; the other steps stay as
     * they are (the settings are checked when the connection is tested).
     */
    public UxBuilderWizardValidation validate(OlapRuntimeContext context, int activeStep) {
        if (activeStep == 0) {
            setSteps(List.of(getSteps().get(0), new UxBuilderWizardStep(STEP_SETTINGS, getDataSourceFromUI(), new UxModelPropertyFilter(new ArrayList<>(), true))));
        }
        return new UxBuilderWizardValidation(activeStep, getSteps());
    }

    /**
     * The data source of the settings step named as in the name step.
     */
    public IOlapBuilderDataSource getDataSourceFromUI() {
        final Object settings = getModel(STEP_SETTINGS);
        final IOlapBuilderDataSource dataSource = settings instanceof IOlapBuilderDataSource ds ? ds : newDataSource(dataSourceClass);
        final Object name = getModel(STEP_NAME);
        if (name instanceof UxBuilderDataSourceNameForm form) {
            dataSource.setName(form.getName());
            if (dataSource instanceof OlapBuilderBaseDataSource<?> base) {
                base.setDescription(form.getDescription());
            }
        }
        return dataSource;
    }
}
