package rallemex.iccube.builder.ux.meta.common.wizard;

import rallemex.iccube.builder.ux.meta.common.model.UxModelPropertyFilter;

import org.jetbrains.annotations.Nullable;

/**
 * A step of a wizard: its id (its caption is the translation of the id), the model it edits and
 * the properties of the model shown.
 */
public class UxBuilderWizardStep {

    private final String id;

    @Nullable
    private final UxModelPropertyFilter modelProps;

    @Nullable
    private Object model;

    private boolean optional;

    private boolean validate = true;

    private boolean autoNext;

    private boolean modelHideFieldName;

    private boolean modelFullWidth;

    public UxBuilderWizardStep(String id, @Nullable UxModelPropertyFilter modelProps) {
        this.id = id;
        this.modelProps = modelProps;
    }

    public UxBuilderWizardStep(String id, @Nullable Object model, @Nullable UxModelPropertyFilter modelProps) {
        this(id, modelProps);
        this.model = model;
    }

    public String getId() {
        return id;
    }

    /**
     * The tag of the description of the step.
     */
    public String getActualDescriptionTag() {
        return id + ".description";
    }

    public boolean isOptional() {
        return optional;
    }

    public UxBuilderWizardStep withOptional(boolean optional) {
        this.optional = optional;
        return this;
    }

    public boolean isValidate() {
        return validate;
    }

    public UxBuilderWizardStep withValidate(boolean validate) {
        this.validate = validate;
        return this;
    }

    public boolean isAutoNext() {
        return autoNext;
    }

    public UxBuilderWizardStep withAutoNext(boolean autoNext) {
        this.autoNext = autoNext;
        return this;
    }

    public boolean isModelHideFieldName() {
        return modelHideFieldName;
    }

    public UxBuilderWizardStep withModelHideFieldName(boolean modelHideFieldName) {
        this.modelHideFieldName = modelHideFieldName;
        return this;
    }

    public boolean isModelFullWidth() {
        return modelFullWidth;
    }

    public UxBuilderWizardStep withModelFullWidth(boolean modelFullWidth) {
        this.modelFullWidth = modelFullWidth;
        return this;
    }

    @Nullable
    public Object getModel() {
        return model;
    }

    public void setModel(@Nullable Object model) {
        this.model = model;
    }

    @Nullable
    public UxModelPropertyFilter getModelProps() {
        return modelProps;
    }
}
