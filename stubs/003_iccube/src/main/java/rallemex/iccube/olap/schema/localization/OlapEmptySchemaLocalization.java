// Stand-in for the OLAP engine's OlapEmptySchemaLocalization: the engine is not part of this build.
package rallemex.iccube.olap.schema.localization;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.Nullable;

/**
 * No translation.
 */
public class OlapEmptySchemaLocalization extends OlapSchemaLocalization {

    @Override
    public Collection<String> getLocaleNames() {
        return Collections.emptyList();
    }

    @Override
    public Collection<String> getTags(final String locale) {
        return Collections.emptyList();
    }

    @Override
    @Nullable
    public String getValue(final String locale, final String tag) {
        return null;
    }
}
