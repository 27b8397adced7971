package rallemex.iccube.builder.ux.meta.dataview.wizard;

import rallemex.iccube.builder.model.def.IOlapBuilderDataViewDef;
import rallemex.iccube.builder.ux.meta.common.model.UxModelPropertyFilter;
import rallemex.iccube.builder.ux.meta.common.wizard.UxBuilderWizardStep;

import java.util.ArrayList;

/**
 * The steps of the create data view wizard.
 */
public class UxBuilderCreateDataViewWizardSteps {

    public static final String STEP_TYPE = "wizard.createDataView.type";

    public static final String STEP_VIEW = "wizard.createDataView.view";

    private UxBuilderCreateDataViewWizardSteps() {
    }

    public static UxBuilderWizardStep createType() {
        return new UxBuilderWizardStep(STEP_TYPE, new UxBuilderDataViewTypeForm(), null).withAutoNext(true);
    }

    /**
     * The settings of the view (the view itself as a model).
     */
    public static UxBuilderWizardStep createView(IOlapBuilderDataViewDef view) {
        return new UxBuilderWizardStep(STEP_VIEW, view, new UxModelPropertyFilter(new ArrayList<>(), true));
    }
}
