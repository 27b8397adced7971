/*
 * Holds the content of the dimension mappings in one of two forms. The first is a raw json object
 * made by fromJson. The second is the set of captions, tabular infos and mapping list built by the
 * public constructor. Each constructor sets the fields of the other form to null.
 */
package rallemex.iccube.ux.builder.queries.facts.mappings;

import rallemex.iccube.ux.UxSerializable;
import rallemex.iccube.ux.builder.model.UxTabularInfos;

import java.util.List;

public class UxFactsDimensionMappings
        implements UxSerializable {

    /**
     * Marked transient, so standard Java serialization leaves this field out.
     */
    private final transient Object json;

    private final String dimensionCaption;
    private final String fromLevelsCaption;
    private final String toFactsCaption;
    private final String dimensionMissingHierarchy;
    private final UxTabularInfos tabularInfos;
    private final List<UxFactsDimensionMapping> mappings;

    /**
     * Private, so the json-only form can be made only through fromJson.
     */
    private UxFactsDimensionMappings(Object json) {
        this.json = json;

        dimensionCaption = null;
        fromLevelsCaption = null;
        toFactsCaption = null;
        dimensionMissingHierarchy = null;
        tabularInfos = null;
        mappings = null;
    }

    public UxFactsDimensionMappings(String dimensionCaption, String fromLevelsCaption, String toFactsCaption, String dimensionMissingHierarchy, UxTabularInfos tabularInfos, List<UxFactsDimensionMapping> mappings) {
        json = null;

        this.dimensionCaption = dimensionCaption;
        this.fromLevelsCaption = fromLevelsCaption;
        this.toFactsCaption = toFactsCaption;
        this.dimensionMissingHierarchy = dimensionMissingHierarchy;
        this.tabularInfos = tabularInfos;
        this.mappings = mappings;
    }

    public Object getJson() {
        return json;
    }

    public static UxFactsDimensionMappings fromJson(Object json) {
        return new UxFactsDimensionMappings(json);
    }
}
