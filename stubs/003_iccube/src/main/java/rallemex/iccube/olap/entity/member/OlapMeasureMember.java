// Stand-in for the OLAP engine's OlapMeasureMember: the engine is not part of this build.
package rallemex.iccube.olap.entity.member;

import java.util.Locale;

import org.jetbrains.annotations.Nullable;

import rallemex.iccube.enums.OlapFactHierarchyAggregationType;
import rallemex.iccube.olap.component.naming.OlapNameContext;
import rallemex.iccube.olap.entity.hierarchy.OlapHierarchy;
import rallemex.iccube.olap.facts.OlapFactMeasureGroupBaseManager;

/**
 * A measure of a measure group, built from the data by the engine (not part of this build).
 */
public abstract class OlapMeasureMember extends OlapMember {

    /**
     * The type of the values of a measure.
     */
    public interface DataType {

        String getShortName();
    }

    public abstract DataType getCubeDataType();

    public abstract OlapFactHierarchyAggregationType getHierarchyAggregationType();

    @Nullable
    public abstract OlapHierarchy getRollupHierarchy();

    public abstract OlapFactMeasureGroupBaseManager getFactManager();

    public abstract String getMeasureGroupCaption(Locale locale, OlapNameContext context);

    public abstract boolean measureHasNullsInFactColumns();
}
