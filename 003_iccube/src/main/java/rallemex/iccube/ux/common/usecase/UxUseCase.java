/*
 * Models one entry of the UX navigation: a serializable, cloneable record of captions, menu group
 * and order, URLs, a parent reference, optional file-upload and help data, and a list of actions
 * that can be built later. The constructor resolves the parent reference and decides whether the
 * entry carries an extra navigation tree. setupActions builds the actions from the query meta, but
 * only while the list is still null. setupExtraNavigation reads the persistent schema and returns
 * either an UNCHANGED marker, when the client already holds the current revision, or a tree whose
 * nodes are built as child use cases. withoutActions gives a shallow clone with the actions
 * cleared.
 */
package rallemex.iccube.ux.common.usecase;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.builder.model.def.IOlapBuilderBaseFactsDef;
import rallemex.iccube.builder.model.def.IOlapBuilderCubeDef;
import rallemex.iccube.builder.model.def.IOlapBuilderDimensionDef;
import rallemex.iccube.builder.model.def.IOlapBuilderHierarchyDef;
import rallemex.iccube.builder.model.def.IOlapBuilderMeasureDef;
import rallemex.iccube.builder.model.impl.hierarchy.IOlapBuilderBaseHierarchyLevelDef;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.ux.UxSerializable;
import rallemex.iccube.ux.builder.UxSchemaBuilderQueryMeta;
import rallemex.iccube.ux.builder.common.UxLazyTreeKind;
import rallemex.iccube.ux.builder.common.UxLazyTreeStatus;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderCubeUniqueName;
import rallemex.iccube.ux.builder.model.UxBuilderDimensionUniqueName;
import rallemex.iccube.ux.builder.model.UxBuilderHierarchyUniqueName;
import rallemex.iccube.ux.builder.model.UxBuilderLevelUniqueName;
import rallemex.iccube.ux.builder.model.UxBuilderMeasureGroupUniqueName;
import rallemex.iccube.ux.builder.model.UxBuilderMeasureUniqueName;
import rallemex.iccube.ux.builder.model.UxBuilderSchema;
import rallemex.iccube.ux.builder.model.UxBuilderSchemaLock;
import rallemex.iccube.ux.builder.model.UxExtraNavigationTree;
import rallemex.iccube.ux.builder.queries.cube.UxCubeQueryMeta;
import rallemex.iccube.ux.builder.queries.dimension.UxDimensionQueryMeta;
import rallemex.iccube.ux.builder.queries.facts.UxMeasureGroupQueryMeta;
import rallemex.iccube.ux.builder.queries.hierarchy.UxHierarchyQueryMeta;
import rallemex.iccube.ux.builder.queries.level.UxLevelQueryMeta;
import rallemex.iccube.ux.builder.queries.measures.UxMeasureQueryMeta;
import rallemex.iccube.ux.builder.queries.measures.UxMeasuresQueryMeta;
import rallemex.iccube.ux.builder.queries.semanticlayer.UxSemanticLayerQueryMeta;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionSetup;
import rallemex.iccube.ux.common.action.UxActionUtils;
import rallemex.iccube.ux.common.file.UxFileUploadMeta;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.console.UxConsoleConstants;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxUseCase implements UxSerializable, Cloneable {

    /**
     * Distinct bits (1, 2 and 4), so the flags can be OR-ed into one int without overlap.
     */
    public static final int FLAG_HOME = 1;
    public static final int FLAG_SCHEMA = 2;

    public static final int FLAG_EXTRA_NAVIGATION = 4;

    /**
     * Sorts by group[1] first, then by orderInGroup, and finally by caption ignoring case. For
     * example, orders 2 and 5 in the same group put 2 first, while orders -1 and 3 fall back to
     * the captions. Both use cases need a group of at least two entries, or indexing group[1]
     * throws ArrayIndexOutOfBoundsException.
     */
    public static Comparator<UxUseCase> MENU_COMPARATOR = (u1, u2) -> {
        final String g1 = u1.group[1];
        final String g2 = u2.group[1];
        int cmp = g1.compareTo(g2);
        if (cmp == 0) {
            final int o1 = u1.orderInGroup;
            final int o2 = u2.orderInGroup;
            // If either order is -1, or the two orders are equal, the numbers cannot decide, so
            // the captions do.
            if (o1 == -1 || o2 == -1 || o1 == o2) {
                final String c1 = u1.caption;
                final String c2 = u2.caption;
                return c1.compareToIgnoreCase(c2);
            }
            return Integer.compare(o1, o2);
        }
        return cmp;
    };

    /**
     * Transient, so serializers that honour the modifier skip it; it stays on the server to build
     * actions and to supply the query name.
     */
    private final transient UxQueryMeta meta;
    private final @Nullable String uuid;
    private final String id;
    private final @Nullable String schemaName;

    private final int attrs;

    private String caption;
    private final @Nullable String captionEx;
    private @Nullable String captionTooltip;

    /**
     * Never null after construction: a null argument becomes an empty array. MENU_COMPARATOR and
     * toString read index 1.
     */
    private final String[] group;
    /**
     * A value of -1 makes MENU_COMPARATOR order by caption instead.
     */
    private final int orderInGroup;

    /**
     * Comes from the explicit parentId when one is given, otherwise from the extraTitle's parent
     * use case, otherwise null.
     */
    private final @Nullable UxUseCaseRef parentUseCase;
    private final UxUrl url;
    private final UxUrl bookmark;
    private final @Nullable UxUrl bookmarkH;
    private final @Nullable UxUseCaseTitle extraTitle;
    private final @Nullable UxFileUploadMeta fileUpload;
    private final @Nullable String helpUrl;
    private final @Nullable String helpTooltip;
    private final boolean searchable;

    private @Nullable String extraNavigationKeyId;
    private @Nullable String extraNavigationKeyId_;
    /**
     * Computed once in the constructor from id and parentId; it is not recomputed later.
     */
    private boolean withExtraNavigation;
    /**
     * Null means the actions are not set up yet: setupActions fills the list only in that state,
     * and withoutActions puts a copy back into it.
     */
    private @Nullable List<UxAction> actions;

    public UxUseCase(
        final UxQueryMeta meta, final @Nullable String uuid, final String id, final @Nullable String parentId, final @Nullable String extraNavigationKeyId, final @Nullable String extraNavigationKeyId_,
        final @Nullable String schemaName,
        final int attrs,
        final String caption, final @Nullable String captionEx, final @Nullable String captionTooltip,
        final String[] group, final int orderInGroup,
        final UxUrl url, final UxUrl bookmark, final @Nullable UxUrl bookmarkH,
        final @Nullable UxUseCaseTitle extraTitle, final @Nullable UxExtraNavigationTree extraNavigation,
        final @Nullable List<UxAction> actions,
        final @Nullable UxFileUploadMeta fileUpload,
        final @Nullable String helpUrl, final @Nullable String helpTooltip,
        final boolean searchable) {

        this.meta = meta;
        this.uuid = uuid;
        this.id = id;
        this.schemaName = schemaName;
        this.attrs = attrs;
        this.caption = caption;
        this.captionEx = captionEx;
        this.captionTooltip = captionTooltip;
        // An empty array replaces a null group, but code that reads group[1] still needs two
        // entries.
        this.group = group != null ? group : new String[0];
        this.orderInGroup = orderInGroup;
        this.url = url;
        this.bookmark = bookmark;
        this.bookmarkH = bookmarkH;
        // Passed through removeNulls; if the field ends up null, setupActions builds the list
        // later from the meta.
        this.actions = UxActionUtils.removeNulls(actions);

        this.extraTitle = extraTitle;

        // The explicit parentId takes precedence, so the extraTitle's parent is used only when no
        // parentId is given.
        if (parentId != null) {
            this.parentUseCase = new UxUseCaseRef(parentId);
        } else if (this.extraTitle != null && this.extraTitle.getParentUseCase() != null) {
            this.parentUseCase = new UxUseCaseRef(this.extraTitle.getParentUseCase().id);
        } else {
            this.parentUseCase = null;
        }

        // Uses the raw parentId only, so a parent taken from extraTitle does not enable extra
        // navigation.
        this.withExtraNavigation = setupWithExtraNavigation(id, parentId);
        this.extraNavigationKeyId = extraNavigationKeyId;
        this.extraNavigationKeyId_ = extraNavigationKeyId_;

        this.fileUpload = fileUpload;
        this.helpUrl = helpUrl;
        this.helpTooltip = helpTooltip;

        this.searchable = searchable;
    }

    /**
     * True when the id, or the explicit parent id, equals the semantic-layer or measures query
     * name. For example, a child whose parentId is the measures query name gets extra navigation,
     * while an unrelated id with a null parent does not.
     */
    private boolean setupWithExtraNavigation(final String id, final @Nullable String parentId) {

        final String semanticLayer = UxSemanticLayerQueryMeta.SemanticLayer.queryName().name();
        final String measures = UxMeasuresQueryMeta.Measures.queryName().name();

        return (id.equals(semanticLayer) || id.equals(measures) || (parentId != null && (parentId.equals(semanticLayer) || parentId.equals(measures))));
    }

    /**
     * Does nothing once actions is non-null, so repeated calls are cheap. Builder metas also
     * receive schemaId and may throw UxBuilderSchemaServiceException; that error is logged and
     * actions stays null, so a later call tries again. Other metas ignore schemaId.
     */
    public void setupActions(final UxQueryContext context, final @Nullable UxSchemaId schemaId) {
        if (this.actions == null) {
            if (this.meta instanceof UxSchemaBuilderQueryMeta builderMeta) {
                try {
                    this.actions = UxActionUtils.removeNulls(builderMeta.createActions(context, schemaId));
                } catch (final UxBuilderSchemaServiceException ex) {
                    OlapLoggers.UX_REQUEST_BUILDER.error("[ux.builder] could not setup the actions for use-case [" + this.id + "]", ex);
                }
            } else {
                this.actions = UxActionUtils.removeNulls(meta.createActions(context));
            }
        }
    }

    /**
     * The semantic-layer flag wins when both flags are true. When neither is set, the method
     * returns null without reading the schema. A RuntimeException is logged with this use case's
     * id and then rethrown unchanged.
     */
    public @Nullable UxExtraNavigationTree setupExtraNavigation(final UxQueryContext context, final UxSchemaId schemaId,
        final boolean currentUseCaseWithSemanticLayerExtraNavigation, final boolean currentUseCaseWithMeasuresExtraNavigation) {

        try {
            if (currentUseCaseWithSemanticLayerExtraNavigation) {
                return this.setupSemanticLayerExtraNavigation(context, schemaId);
            } else if (currentUseCaseWithMeasuresExtraNavigation) {
                return this.setupMeasuresExtraNavigation(context, schemaId);
            }
        } catch (final RuntimeException ex) {
            OlapLoggers.UX_REQUEST_BUILDER.error("[ux.builder] extra navigation setup [" + this.id + "] error", ex);
            throw ex;
        }

        return null;
    }

    private @Nullable UxExtraNavigationTree setupSemanticLayerExtraNavigation(final UxQueryContext context, final UxSchemaId schemaId) {
        // The UUID of the tree the client already holds, compared below with the UUID of the
        // current revision.
        final String uiNavTreeUUID = context.getNavTreeUUID();

        OlapLoggers.UX_REQUEST.debug("[UX] setupExtraNavigation( " + this.meta.queryName() + " ) [navTreeUUID:" + uiNavTreeUUID + "]");

        final UxBuilderSchemaService service = context.getPersistentSchemaService();
        // The schema is read under a lock, with -1 passed as the revision argument. The lock is
        // handed on to the tree builder, so the tree is built inside that read.
        return service.readSchema(schemaId, -1, (final UxBuilderSchemaLock lock, final UxBuilderSchema schema) -> {

            final UxLazyTreeKind treeKind = UxLazyTreeKind.SEMANTIC_LAYER;

            final int schemaRevNumber = schema.getRevNumber();
            // The UUID follows the schema revision: revision 7 gives "ic3-semantic-layer-7". Any
            // schema change therefore produces a new UUID, and the client receives a full tree
            // again.
            final String treeUUID = "ic3-semantic-layer-" + schemaRevNumber;

            // the client already holds this revision of the tree
            if (uiNavTreeUUID != null && uiNavTreeUUID.equals(treeUUID)) {
                OlapLoggers.UX_REQUEST.debug("[UX] setupExtraNavigation( " + this.meta.queryName() + " ) not required for [" + uiNavTreeUUID + "]");

                // The UNCHANGED status comes with null contents, which tells the client to keep
                // its cached tree.
                return new UxExtraNavigationTree(UxLazyTreeStatus.UNCHANGED, treeKind, treeUUID, null, null, null);
            }

            // beans: dimension [, hierarchy [, level]]
            return schema.getSemanticLayerExtraNavigation(context, lock, schemaId, treeKind, treeUUID,
                beans -> {
                    // The array length gives the depth of the node: 1 is a dimension, 2 a
                    // dimension and hierarchy, 3 adds a level. A null array or any other length
                    // gives null.
                    if (beans != null) {
                        if (beans.length == 1) {
                            final IOlapBuilderDimensionDef dimension = (IOlapBuilderDimensionDef) beans[0];
                            final UxActionSetup withActions = UxActionSetup.NAVIGATION_TREE;

                            // Each node's use case is built with the NAVIGATION_TREE action setup;
                            // here the dimension's withCreateHierarchy flag is passed along.
                            return UxDimensionQueryMeta.createUseCase(context, withActions, schemaId, null, UxBuilderDimensionUniqueName.create(dimension), dimension.withCreateHierarchy());
                        } else if (beans.length == 2) {
                            final IOlapBuilderDimensionDef dimension = (IOlapBuilderDimensionDef) beans[0];
                            final IOlapBuilderHierarchyDef hierarchy = (IOlapBuilderHierarchyDef) beans[1];
                            final UxActionSetup withActions = UxActionSetup.NAVIGATION_TREE;

                            // The hierarchy's withCreateLevel flag is passed along; the unique
                            // name combines the dimension and the hierarchy.
                            return UxHierarchyQueryMeta.createUseCase(context, withActions, schemaId, null, UxBuilderHierarchyUniqueName.create(dimension, hierarchy), hierarchy.withCreateLevel());
                        } else if (beans.length == 3) {
                            final IOlapBuilderDimensionDef dimension = (IOlapBuilderDimensionDef) beans[0];
                            final IOlapBuilderHierarchyDef hierarchy = (IOlapBuilderHierarchyDef) beans[1];
                            final IOlapBuilderBaseHierarchyLevelDef level = (IOlapBuilderBaseHierarchyLevelDef) beans[2];
                            final UxActionSetup withActions = UxActionSetup.NAVIGATION_TREE;

                            return UxLevelQueryMeta.createUseCase(context, withActions, schemaId, UxBuilderLevelUniqueName.create(dimension, hierarchy, level));
                        }
                    }
                    return null;
                });
        });
    }

    /**
     * The same flow as the semantic-layer tree, but the nodes are cubes, measure groups and
     * measures.
     */
    private @Nullable UxExtraNavigationTree setupMeasuresExtraNavigation(final UxQueryContext context, final UxSchemaId schemaId) {
        final String uiNavTreeUUID = context.getNavTreeUUID();

        OlapLoggers.UX_REQUEST.debug("[UX] setupExtraNavigation( " + this.meta.queryName() + " ) [navTreeUUID:" + uiNavTreeUUID + "]");

        final UxBuilderSchemaService service = context.getPersistentSchemaService();
        return service.readSchema(schemaId, -1, (final UxBuilderSchemaLock lock, final UxBuilderSchema schema) -> {

            final UxLazyTreeKind treeKind = UxLazyTreeKind.MEASURES;

            final int schemaRevNumber = schema.getRevNumber();
            // Revision 7 gives "ic3-measures-7". The prefix differs from the semantic-layer one,
            // so the UUIDs of the two trees can never be equal.
            final String treeUUID = "ic3-measures-" + schemaRevNumber;

            // the client already holds this revision of the tree
            if (uiNavTreeUUID != null && uiNavTreeUUID.equals(treeUUID)) {
                OlapLoggers.UX_REQUEST.debug("[UX] setupExtraNavigation( " + this.meta.queryName() + " ) not required for [" + uiNavTreeUUID + "]");

                return new UxExtraNavigationTree(UxLazyTreeStatus.UNCHANGED, treeKind, treeUUID, null, null, null);
            }

            // beans: cube [, measure group [, measure]]
            return schema.getMeasuresExtraNavigation(context, lock, schemaId, treeKind, treeUUID,
                beans -> {
                    // Length 1 is a cube, 2 a cube and measure group, 3 adds a measure. Anything
                    // else, or a null array, gives null.
                    if (beans != null) {
                        if (beans.length == 1) {
                            final IOlapBuilderCubeDef cube = (IOlapBuilderCubeDef) beans[0];
                            final UxActionSetup withActions = UxActionSetup.NAVIGATION_TREE;

                            return UxCubeQueryMeta.createUseCase(context, withActions, schemaId, null, UxBuilderCubeUniqueName.create(cube));
                        } else if (beans.length == 2) {
                            final IOlapBuilderCubeDef cube = (IOlapBuilderCubeDef) beans[0];
                            final IOlapBuilderBaseFactsDef measureGroup = (IOlapBuilderBaseFactsDef) beans[1];
                            final UxActionSetup withActions = UxActionSetup.NAVIGATION_TREE;

                            return UxMeasureGroupQueryMeta.createUseCase(context, withActions, schemaId, null, UxBuilderMeasureGroupUniqueName.create(cube, measureGroup));
                        } else if (beans.length == 3) {
                            final IOlapBuilderCubeDef cube = (IOlapBuilderCubeDef) beans[0];
                            final IOlapBuilderBaseFactsDef measureGroup = (IOlapBuilderBaseFactsDef) beans[1];
                            final IOlapBuilderMeasureDef measure = (IOlapBuilderMeasureDef) beans[2];
                            final UxActionSetup withActions = UxActionSetup.NAVIGATION_TREE;

                            return UxMeasureQueryMeta.createUseCase(context, withActions, schemaId, null, UxBuilderMeasureUniqueName.create(cube, measureGroup, measure));
                        }
                    }
                    return null;
                });
        });
    }

    public UxQueryMeta meta() {
        return this.meta;
    }

    public String id() {
        return this.id;
    }

    public String caption() {
        return this.caption;
    }

    public @Nullable String captionEx() {
        return this.captionEx;
    }

    /**
     * Prefers captionEx when it is non-null and not blank, otherwise falls back to caption. For
     * example, a blank captionEx of " " yields caption.
     */
    public String captionForSearchSuggestion() {
        return CdStringUtils.isNotNullAndNotBlank(this.captionEx) ? this.captionEx : this.caption;
    }

    public UxUrl url() {
        return this.url;
    }

    public boolean isSearchable() {
        return this.searchable;
    }

    public boolean isSchemaDefRevisions() {
        // Compares by query name, so it is true only for use cases whose meta is the
        // schema-definition revisions query.
        return UxConsoleConstants.QueryName.SchemaDefRevisions.equals(this.meta.queryName());
    }

    /**
     * A null action is ignored. Creating the list here makes actions non-null, so a later
     * setupActions call will no longer build the meta's actions.
     */
    public void addActions(final @Nullable UxAction action) {
        if (action == null) {
            return;
        }

        if (this.actions == null) {
            this.actions = new ArrayList<>();
        }

        this.actions.add(action);
    }

    /**
     * Returns the live list rather than a copy, so callers that change it change this use case.
     */
    public @Nullable List<UxAction> getActions() {
        return this.actions;
    }

    /**
     * A copy of this use case without its actions.
     */
    public UxUseCase withoutActions() {
        try {
            // Object.clone copies fields shallowly: the group array, URLs and meta are shared with
            // the original, and only the copy's actions field is reset.
            final UxUseCase copy = (UxUseCase) clone();
            copy.actions = null;
            return copy;
        } catch (final CloneNotSupportedException ex) {
            // This class implements Cloneable, so this branch is not expected in practice; the
            // checked exception is wrapped as unchecked.
            throw new IllegalStateException(ex);
        }
    }

    public int getAttrs() {
        return attrs;
    }

    public @Nullable UxUseCaseRef getParentUseCase() {
        return parentUseCase;
    }

    public @Nullable String getExtraNavigationKeyId() {
        return extraNavigationKeyId;
    }

    /**
     * The caption is mutable and feeds MENU_COMPARATOR and toString. A clone made earlier keeps
     * its own caption reference.
     */
    public void setCaption(final String caption) {
        this.caption = caption;
    }

    public void setCaptionTooltip(final @Nullable String captionTooltip) {
        this.captionTooltip = captionTooltip;
    }

    @Override
    public String toString() {
        // Reads group[1], so a group with fewer than two entries throws
        // ArrayIndexOutOfBoundsException.
        return (this.group[1] + "." + this.caption);
    }
}
