package rallemex.iccube.contextual;

import rallemex.common.babylon.CdBabylonService;
import rallemex.common.exception.CdErrorLocation;
import rallemex.common.property.CdProperty;

import java.util.Arrays;

import org.jetbrains.annotations.Nullable;

/**
 * Where an error is in a definition: the path of objects down to the one in error, the property of
 * that object and the location within the property value (e.g. within an MDX expression).
 */
public class OlapContextualErrorLocation implements CdErrorLocation {
    private static final long serialVersionUID = 1L;

    private final IOlapContextual[] path;
    @Nullable
    private final CdProperty<?> property;
    @Nullable
    private final CdErrorLocation propertyLocation;

    public OlapContextualErrorLocation(IOlapContextual[] path, @Nullable CdProperty<?> property, @Nullable CdErrorLocation propertyLocation) {
        this.path = path;
        this.property = property;
        this.propertyLocation = propertyLocation;
    }

    public IOlapContextual[] getPath() {
        return path;
    }

    @Nullable
    public CdProperty<?> getProperty() {
        return property;
    }

    @Nullable
    public CdErrorLocation getPropertyLocation() {
        return propertyLocation;
    }

    /**
     * The path as the ids of its objects, the property name last.
     */
    public String[] asXmlPath() {
        final String[] ids = new String[path.length + (property != null ? 1 : 0)];
        for (int ii = 0; ii < path.length; ii++) {
            ids[ii] = path[ii].getContextVisualId();
        }
        if (property != null) {
            ids[path.length] = property.getName();
        }
        return ids;
    }

    @Override
    public String asString(CdBabylonService babylon) {
        final String located = String.join(" / ", asXmlPath());
        return propertyLocation != null ? located + " (" + propertyLocation.asString(babylon) + ")" : located;
    }

    @Override
    public int lineNumber() {
        return propertyLocation != null ? propertyLocation.lineNumber() : -1;
    }

    @Override
    public String toString() {
        return Arrays.toString(asXmlPath());
    }
}
