/*
 * Returns the details panel for one node of the MDX debugger tree that the session keeps per
 * schema. executeQuery finds the node by its integer path and copies its fields into a
 * DebugMdxQueryExecTreeNodeDetails. asInfos turns those details into an ordered list of translated
 * label/value rows, which fix then filters. When the session has no tree for the schema, or the
 * tree belongs to another query, a placeholder "not available" panel with no range is returned
 * instead.
 */
package rallemex.iccube.ux.mdx.queries.debug;

import rallemex.common.utils.CdArrayUtils;
import rallemex.common.utils.CdTimeUtils;
import rallemex.iccube.gwt.server.requesthandler.debugger.DebugMdxQueryExecTree;
import rallemex.iccube.gwt.server.requesthandler.debugger.GwtDebugMdxQueryExecTreeNodeDetailsQueryHandler;
import rallemex.iccube.gwt.server.requesthandler.debugger.GwtDebugMdxQueryExecTreeNodeQueryHandler;
import rallemex.iccube.gwt.shared.portlets.debugger.model.DebugMdxQueryExecTreeNodeDetails;
import rallemex.iccube.gwt.shared.portlets.debugger.model.DebugMdxQueryExecTreeNodeInfo;
import rallemex.iccube.olap.component.naming.OlapNameContext;
import rallemex.iccube.olap.goodies.debugger.model.OlapMdxDebugNode;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.request.task.IcCubeSchemaAccessLockMode;
import rallemex.iccube.server.context.IcCubeServerSessionContext;
import rallemex.iccube.ux.UxFieldKind;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.common.utils.UxUtils;
import rallemex.iccube.ux.mdx.UxMdxConsoleQuery;
import rallemex.iccube.ux.mdx.queries.debug.result.UxMdxDebugBrowsingNodeDetails;
import rallemex.iccube.ux.mdx.queries.debug.result.UxMdxDebugBrowsingNodeInfo;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequestContext;

import java.util.ArrayList;
import java.util.List;

public class UxBrowseMdxDebugDetailsQuery extends UxMdxConsoleQuery {

    private final String mdxRequestId;
    private final String schemaName;
    /**
     * Path identifying the node inside the debug tree; it is converted to an int array for
     * findNode.
     */
    private final List<Integer> nodeId;

    protected UxBrowseMdxDebugDetailsQuery(UxQueryMeta meta,
                                           OlapRequestId requestId,
                                           String mdxRequestId,
                                           String schemaName,
                                           List<Integer> nodeId) {
        super(meta, requestId);
        this.mdxRequestId = mdxRequestId;
        this.schemaName = schemaName;
        this.nodeId = nodeId;
    }

    @Override
    public String getSchemaName() {
        return schemaName;
    }

    @Override
    public IcCubeSchemaAccessLockMode getSchemaAccessLockMode() {
        return IcCubeSchemaAccessLockMode.READ;
    }

    @Override
    protected UxReply executeQuery(UxQueryContext queryContext) {
        final UxServerRequestContext serverRequestContext = queryContext.asServerRequestContext();
        final IcCubeServerSessionContext serverSessionContext = serverRequestContext.getSessionContext();
        // The result is checked for null below; a missing tree falls through to the placeholder
        // reply.
        final DebugMdxQueryExecTree debugTree = serverSessionContext.getMdxDebuggerTree(schemaName);
        // The id check keeps details from being read out of a different debug run than the one
        // requested. For example, if the client asks for query A while the session holds query B's
        // tree, the placeholder is returned.
        if (debugTree != null && debugTree.getQueryId().equals(mdxRequestId)) {
            final OlapMdxDebugNode debugTreeNode = GwtDebugMdxQueryExecTreeNodeQueryHandler.findNode(debugTree.getRoot(),
                    CdArrayUtils.toIntArray(nodeId));
            // An identity comparison marks the root node, whose type row is left out of the panel.
            final boolean root = debugTreeNode == debugTree.getRoot();

            final OlapNameContext nameContext = serverRequestContext.getNameContext();

            final DebugMdxQueryExecTreeNodeDetails details = new DebugMdxQueryExecTreeNodeDetails(
                    debugTreeNode.getTitle(nameContext),
                    debugTreeNode.getFormula(),
                    debugTreeNode.getTuple(nameContext),
                    CdTimeUtils.formatMillis(debugTreeNode.getExecTimeMillis()),
                    debugTreeNode.isEvalCached(),
                    debugTreeNode.getReturnValueExtraInfo(nameContext),
                    debugTreeNode.getFastCrossjoinNonEmptyBehavior(),
                    debugTreeNode.getDefaultMembers(nameContext),
                    debugTreeNode.getReturnValue(nameContext),
                    debugTreeNode.getReturnType(),
                    GwtDebugMdxQueryExecTreeNodeDetailsQueryHandler.toInfos(debugTreeNode.getInfos()),
                    GwtDebugMdxQueryExecTreeNodeDetailsQueryHandler.createRange(debugTreeNode.getRange())
            );
            // The range comes from combining the node's range with the tree's script offset in
            // setupMdxRange.
            return UxReply.actionSuccess(new UxMdxDebugBrowsingNodeDetails(asInfos(queryContext, details, root),
                    UxUtils.setupMdxRange(debugTree.getScriptOffset(), details.getRange())));
        }
        // Fallback when no matching tree exists: placeholder rows and a null range.
        return UxReply.actionSuccess(new UxMdxDebugBrowsingNodeDetails(asInfos(queryContext), null));
    }

    /**
     * Builds the placeholder panel. Only the title holds text, the translated debug.notAvailable
     * label; the other fields are empty strings or null. Root is false, so the type row is still
     * added, with an empty value.
     */
    private static List<UxMdxDebugBrowsingNodeInfo> asInfos(UxQueryContext queryContext) {
        final UxBabylonService babylon = queryContext.getUxBabylonService();
        final DebugMdxQueryExecTreeNodeDetails details = new DebugMdxQueryExecTreeNodeDetails(
                babylon.translate("debug.notAvailable"), "", null, "", false, "",
                null, "", "", "", null, null
        );
        return asInfos(queryContext, details, false);
    }

    /**
     * Row order is fixed: instruction, value, type, extra value info, fast crossjoin behavior,
     * default members, tuple, cache hit, extra rows, elapsed time, then formula. fix then drops
     * rows not required in the UI.
     */
    private static List<UxMdxDebugBrowsingNodeInfo> asInfos(UxQueryContext queryContext,
                                                            DebugMdxQueryExecTreeNodeDetails details,
                                                            boolean root) {
        final UxBabylonService babylon = queryContext.getUxBabylonService();
        final List<UxMdxDebugBrowsingNodeInfo> infos = new ArrayList<>();

        addIfNotNull(infos, babylon.translate("debug.instruction"), details.getTitle());
        addIfNotNull(infos, babylon.translate("debug.value"), details.getValue());
        // The type row is added even when its value is null; only the root leaves it out.
        if (!root) {
            infos.add(new UxMdxDebugBrowsingNodeInfo(babylon.translate("debug.type"), details.getValueType()));
        }

        addIfNotNull(infos, babylon.translate("debug.valueExtraInfo"), details.getValueExtraInfo());

        final String fastCrossjoinNonEmptyBehavior = details.getFastCrossjoinNonEmptyBehavior();
        if (fastCrossjoinNonEmptyBehavior != null) {
            addIfNotNull(infos, babylon.translate("debug.fastCrossjoinNonEmptyBehavior"), fastCrossjoinNonEmptyBehavior);
        }
        addIfNotNull(infos, babylon.translate("debug.valueDefaultMembers"), details.getDefaultMembers());
        addIfNotNull(infos, babylon.translate("debug.tuple"), details.getTuple());

        // The cache row appears only when isEvalCached is true, and both its label and its value
        // are translated keys.
        if (details.isEvalCached()) {
            infos.add(new UxMdxDebugBrowsingNodeInfo(babylon.translate("debug.cache"),
                    babylon.translate("debug.hitFromReqEvalCache")));
        }

        // Then extra fields
        final List<DebugMdxQueryExecTreeNodeInfo> extraFields = details.getInfos();
        // Extra rows keep their own untranslated names and are added without a null check on the
        // value.
        if (extraFields != null) {
            for (final DebugMdxQueryExecTreeNodeInfo extraField : extraFields) {
                infos.add(new UxMdxDebugBrowsingNodeInfo(extraField.name, extraField.value));
            }
        }

        addIfNotNull(infos, babylon.translate("debug.elapsedTime"), details.getExecTime());
        // The formula row is always added, even for a null formula, and is tagged with the MDX
        // field kind.
        infos.add(new UxMdxDebugBrowsingNodeInfo(babylon.translate("debug.formula"), details.getFormula(),
                UxFieldKind.MDX));

        return fix(infos);
    }


    /**
     * Skips a row whose value is null but keeps empty strings, so placeholder rows with "" values
     * still reach fix.
     */
    private static void addIfNotNull(List<UxMdxDebugBrowsingNodeInfo> infos, String translatedLabel, String value) {
        if (value != null) {
            infos.add(new UxMdxDebugBrowsingNodeInfo(translatedLabel, value));
        }
    }

    /**
     * Keeps only the rows whose isRequiredInUX() returns true, in their original order, in a new
     * list; the input list is not changed.
     */
    private static List<UxMdxDebugBrowsingNodeInfo> fix(List<UxMdxDebugBrowsingNodeInfo> infos) {
        final List<UxMdxDebugBrowsingNodeInfo> fixed = new ArrayList<>();
        for (final UxMdxDebugBrowsingNodeInfo info : infos) {
            if (info.isRequiredInUX()) {
                fixed.add(info);
            }
        }
        return fixed;
    }

}
