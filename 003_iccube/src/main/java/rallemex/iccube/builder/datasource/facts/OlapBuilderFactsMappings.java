package rallemex.iccube.builder.datasource.facts;

import java.util.ArrayList;
import java.util.List;

/**
 * The links of a measure group to the dimensions as edited by the UI (one property).
 */
public class OlapBuilderFactsMappings {

    public final List<OlapBuilderLinkXmlDefinition> links;

    public OlapBuilderFactsMappings(List<OlapBuilderLinkXmlDefinition> links) {
        this.links = new ArrayList<>(links);
    }
}
