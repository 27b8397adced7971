// Stand-in for the OLAP engine's OlapMdxDebugNode: the engine is not part of this build.
package rallemex.iccube.olap.goodies.debugger.model;

import java.util.List;

import org.jetbrains.annotations.Nullable;

import rallemex.iccube.olap.component.naming.OlapNameContext;

/**
 * A node of the tree the MDX debugger collects while the engine (not part of this build)
 * evaluates a statement.
 */
public abstract class OlapMdxDebugNode {

    /**
     * A named detail of a node.
     */
    public static class Info {

        public final String name;
        public final String value;

        public Info(final String name, final String value) {
            this.name = name;
            this.value = value;
        }
    }

    /**
     * Where the node is in the MDX statement.
     */
    public static class Range {

        public final String mdxHash;
        public final int from;
        public final int to;
        public final int lineNumber;

        public Range(final String mdxHash, final int from, final int to, final int lineNumber) {
            this.mdxHash = mdxHash;
            this.from = from;
            this.to = to;
            this.lineNumber = lineNumber;
        }
    }

    public abstract List<OlapMdxDebugNode> getChildren();

    public abstract String getTitle(OlapNameContext context);

    public abstract String getFormula();

    @Nullable
    public abstract String getTuple(OlapNameContext context);

    public abstract long getExecTimeMillis();

    public abstract String getExecTimeMillisAsString();

    public abstract boolean isEvalCached();

    public abstract String getReturnValueExtraInfo(OlapNameContext context);

    @Nullable
    public abstract String getFastCrossjoinNonEmptyBehavior();

    public abstract String getDefaultMembers(OlapNameContext context);

    public abstract String getReturnValue(OlapNameContext context);

    public abstract String getReturnType();

    @Nullable
    public abstract List<Info> getInfos();

    @Nullable
    public abstract Range getRange();

    public abstract boolean isAxes();

    public abstract boolean isCells();
}
