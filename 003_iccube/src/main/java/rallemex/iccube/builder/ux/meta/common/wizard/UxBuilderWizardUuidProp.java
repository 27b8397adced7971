package rallemex.iccube.builder.ux.meta.common.wizard;

/**
 * An entity a wizard is about (e.g. the dimension of a new hierarchy): its id and its name.
 */
public class UxBuilderWizardUuidProp {

    private String uuid;

    private String name;

    protected UxBuilderWizardUuidProp() {
    }

    public UxBuilderWizardUuidProp(String uuid, String name) {
        this.uuid = uuid;
        this.name = name;
    }

    public String getUUID() {
        return uuid;
    }

    public String getName() {
        return name;
    }
}
