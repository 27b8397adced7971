/*
 * Parses file chooser requests into UxFileChooserQuery and builds the client actions that call
 * that query. parseQuery reads the three string parameters, and the two factory methods fill in
 * the same three parameters. Each factory makes an action with attrs, the three parameters and a
 * RESULT continuation. The factories differ only in the treeId they set, which UxFileChooserQuery
 * uses to choose between browsing the file system and browsing dashboards.
 */
package rallemex.iccube.ux.builder.queries.fs;

import rallemex.iccube.ux.UxActionContinuationKind;
import rallemex.iccube.ux.builder.UxBuilderQueryMeta;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.field.UxField;
import rallemex.iccube.ux.common.field.UxFieldMeta;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.field.UxFieldValue;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxFileChooserQueryMeta extends UxBuilderQueryMeta {
    /**
     * Shared instance used by both factory methods as the meta of the actions they build.
     */
    public static final UxFileChooserQueryMeta FileChooser = new UxFileChooserQueryMeta();

    /**
     * Tree ids compared in UxFileChooserQuery; package-private so only this package reads them.
     */
    static final String TREE_FILE_SYSTEM = "ic3-file-system";
    static final String DASHBOARDS = "ic3-dashboards";

    protected UxFileChooserQueryMeta() {
        super(UxConsoleConstants.QueryName.FileChooser);
    }

    @Override
    public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
        // Any of these may be absent; the query maps a missing nodeType to File, and treats a
        // missing treeId as an unknown tree and a missing nodeId as the top level.
        final String nodeType = params.getStringParameter("nodeType");
        final String treeId = params.getStringParameter("treeId");
        final String nodeId = params.getStringParameter("nodeId");
        return new UxFileChooserQuery(this, params.getRequestId(), nodeType, treeId, nodeId);
    }

    @Nullable
    public static UxAction createActionForFileSystem(UxQueryContext context, UxFileChooserNodeType type) {
        final UxBabylonService babylon = context.getUxBabylonService();
        return new UxActionBuilder(context, FileChooser)
                .withAttrs(UxFileChooserNodeType.Folder == type ? 128 : 0)
                .withParams(
                        new UxField(babylon, "nodeType",
                                new UxFieldMeta(UxFieldTypes.STRING, false, true, true),
                                new UxFieldValue(type.name())),
                        new UxField(babylon, "treeId",
                                new UxFieldMeta(UxFieldTypes.STRING, false, true, true),
                                new UxFieldValue(TREE_FILE_SYSTEM)),
                        new UxField(babylon, "nodeId",
                                new UxFieldMeta(UxFieldTypes.STRING, true, false, false),
                                new UxFieldValue()))
                .withContinuation(UxActionContinuationKind.RESULT)
                .build();
    }

    /**
     * Same parameters and attrs as the file-system action, but treeId is DASHBOARDS, so the query
     * browses the document repository starting from its fixed roots.
     */
    public static UxAction createActionForDashboard(UxQueryContext context, UxFileChooserNodeType type) {
        final UxBabylonService babylon = context.getUxBabylonService();
        return new UxActionBuilder(context, FileChooser)
                .withAttrs(UxFileChooserNodeType.Folder == type ? 128 : 0)
                .withParams(
                        new UxField(babylon, "nodeType",
                                new UxFieldMeta(UxFieldTypes.STRING, false, true, true),
                                new UxFieldValue(type.name())),
                        new UxField(babylon, "treeId",
                                new UxFieldMeta(UxFieldTypes.STRING, false, true, true),
                                new UxFieldValue(DASHBOARDS)),
                        new UxField(babylon, "nodeId",
                                new UxFieldMeta(UxFieldTypes.STRING, true, false, false),
                                new UxFieldValue()))
                .withContinuation(UxActionContinuationKind.RESULT)
                .build();
    }
}
