/*
 * Serializable holder for what is known about one leaf of an MDX execution debug tree: title,
 * formula, tuple, timing, cache flag, value and value type, default members, optional name/value
 * infos and an optional query range. Every field is set once in the full constructor and only read
 * afterwards through getters, and toString returns the title.
 */
package rallemex.iccube.gwt.shared.portlets.debugger.model;

import rallemex.iccube.gwt.base.shared.model.GwtInfo;
import rallemex.iccube.gwt.base.shared.model.mdx.GwtMdxQueryRange;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Details information of a query debug tree node leaf.
 */
public class DebugMdxQueryExecTreeNodeDetails implements GwtInfo {
    private static final long serialVersionUID = 3538760018075750466L;

    protected DebugMdxQueryExecTreeNodeDetails() {
        // GWT rpc
    }

    /**
     * Each parameter maps onto the field of the same name; tuple, execTime,
     * fastCrossjoinNonEmptyBehavior, infos and range may be null.
     */
    public DebugMdxQueryExecTreeNodeDetails(String title, String formula, @Nullable String tuple, @Nullable String execTime,
                                            boolean evalCached, String valueExtraInfo, @Nullable String fastCrossjoinNonEmptyBehavior,
                                            String defaultMembers, String value, String valueType,
                                            @Nullable List<DebugMdxQueryExecTreeNodeInfo> infos, @Nullable GwtMdxQueryRange range) {
        this.title = title;
        this.formula = formula;
        this.tuple = tuple;
        this.execTime = execTime;
        this.evalCached = evalCached;
        this.valueExtraInfo = valueExtraInfo;
        this.fastCrossjoinNonEmptyBehavior = fastCrossjoinNonEmptyBehavior;
        this.defaultMembers = defaultMembers;
        this.value = value;
        this.valueType = valueType;
        this.infos = infos;
        this.range = range;
    }

    private String title;
    private String formula;
    @Nullable
    private String tuple;
    private boolean evalCached;
    @Nullable
    private String execTime;
    private String valueExtraInfo;
    @Nullable
    private String fastCrossjoinNonEmptyBehavior;
    private String defaultMembers;
    private String value;
    private String valueType;
    @Nullable
    private List<DebugMdxQueryExecTreeNodeInfo> infos;
    @Nullable
    private GwtMdxQueryRange range;

    public String getTitle() {
        return title;
    }

    public String getFormula() {
        return formula;
    }

    @Nullable
    public String getTuple() {
        return tuple;
    }

    public boolean isEvalCached() {
        return evalCached;
    }

    @Nullable
    public String getExecTime() {
        return execTime;
    }

    public String getValueExtraInfo() {
        return valueExtraInfo;
    }

    public String getFastCrossjoinNonEmptyBehavior() {
        return fastCrossjoinNonEmptyBehavior;
    }

    @Nullable
    public String getDefaultMembers() {
        return defaultMembers;
    }

    public String getValue() {
        return value;
    }

    public String getValueType() {
        return valueType;
    }

    @Nullable
    public List<DebugMdxQueryExecTreeNodeInfo> getInfos() {
        return infos;
    }

    @Nullable
    public GwtMdxQueryRange getRange() {
        return range;
    }

    @Override
    public String toString() {
        // The string form is the title alone, so two nodes with the same title print the same; it
        // is null after the no-arg constructor.
        return title;
    }

}
