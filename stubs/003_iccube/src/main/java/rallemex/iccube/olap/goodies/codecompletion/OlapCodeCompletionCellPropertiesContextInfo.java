// Stand-in for the OLAP engine's OlapCodeCompletionCellPropertiesContextInfo: the engine is not part of this build.
package rallemex.iccube.olap.goodies.codecompletion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.entity.properties.cell.OlapCellProperty;
import rallemex.iccube.olap.entity.properties.cell.OlapIntrinsicCellProperties;

/**
 * Completion of the cell properties of an MDX request.
 */
public class OlapCodeCompletionCellPropertiesContextInfo extends OlapCodeCompletionContextInfo {

    public OlapCodeCompletionCellPropertiesContextInfo(final OlapEngineRequestContext context) {
        super(context);
    }

    @Override
    public Collection<String> getWords() {
        final List<String> words = new ArrayList<>();
        for (final OlapCellProperty property : OlapIntrinsicCellProperties.DEFAULT_EX) {
            words.add(property.name());
        }
        return words;
    }
}
