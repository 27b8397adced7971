package rallemex.iccube.builder.ux.meta.common.wizard;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * The properties of a wizard sent to the UI and back (JSON): entities by name and plain values.
 */
public class UxBuilderWizardProps {

    private Map<String, UxBuilderWizardUuidProp> uuidProperties = new LinkedHashMap<>();

    private Map<String, String> properties = new LinkedHashMap<>();

    public UxBuilderWizardProps withUuidProperty(String name, UxBuilderWizardUuidProp value) {
        uuidProperties.put(name, value);
        return this;
    }

    public UxBuilderWizardProps withProperty(String name, String value) {
        properties.put(name, value);
        return this;
    }

    @Nullable
    public UxBuilderWizardUuidProp getUuidProperty(String name) {
        return uuidProperties != null ? uuidProperties.get(name) : null;
    }

    @Nullable
    public String getProperty(String name) {
        return properties != null ? properties.get(name) : null;
    }
}
