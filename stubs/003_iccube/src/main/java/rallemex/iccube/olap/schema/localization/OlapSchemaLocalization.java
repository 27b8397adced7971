// Stand-in for the OLAP engine's OlapSchemaLocalization: the engine is not part of this build.
package rallemex.iccube.olap.schema.localization;

import java.util.Collection;
import java.util.Locale;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

import rallemex.iccube.olap.cube.OlapCube;
import rallemex.iccube.olap.schema.OlapSchema;

/**
 * The translations of a schema: per locale name (e.g. "fr", "fr_BE"), a value per tag (e.g. the
 * unique name of an entity).
 */
public abstract class OlapSchemaLocalization {

    public abstract Collection<String> getLocaleNames();

    public abstract Collection<String> getTags(String locale);

    @Nullable
    public abstract String getValue(String locale, String tag);

    /**
     * The value of the tag for the locale (else for its language), else the default caption.
     */
    public String getCaptionEx(final Locale locale, final String tag, final String defaultCaption) {
        String value = getValue(locale.toString(), tag);
        if (value == null) {
            value = getValue(locale.getLanguage(), tag);
        }
        return value != null ? value : defaultCaption;
    }

    public String getMeasureGroupCaption(final Locale locale, final OlapCube cube, final String measureGroupName) {
        return getCaptionEx(locale, measureGroupName, measureGroupName);
    }

    /**
     * Resolves the tags against the entities of the schema, built by the engine (not part of this
     * build): none to resolve.
     */
    public void resolveLocalisationKeys(final Logger logger, final OlapSchema schema) {
        if (logger.isDebugEnabled()) {
            logger.debug("[schema] schema [" + schema.getName() + "] localization : no entity to resolve");
        }
    }
}
