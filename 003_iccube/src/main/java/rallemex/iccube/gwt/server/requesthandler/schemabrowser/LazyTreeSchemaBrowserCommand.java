/*
 * Serves a schema browser's lazily loaded tree: schemas at the root, then cubes, measures
 * (optionally grouped in display folders), dimensions, hierarchies, levels with their member
 * properties, and members, including calculated ones. A root request returns only the sorted
 * schema nodes, while other requests run visitTree, which walks schema, cube, measures or
 * dimensions, hierarchy, then levels and members. Each node goes to a LazyTreeVisitor, and the
 * walk descends into a node only when acceptNode returns true. Role permissions and member filters
 * decide at every depth what is listed. The inner Visitor assigns each node a path identifier
 * built from its schema name and per-depth sibling counters, and MeasureTree turns folder strings
 * into nested folder nodes.
 */
package rallemex.iccube.gwt.server.requesthandler.schemabrowser;

import rallemex.common.collection.CdCollections;
import rallemex.common.collection.CdFilter;
import rallemex.common.collection.CdTreeNode;
import rallemex.common.utils.CdArrayUtils;
import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.authorization.permissions.common.OlapRoleAuthorizationRuntimeException;
import rallemex.iccube.authorization.permissions.role.OlapRolePermissions;
import rallemex.iccube.builder.type.OlapBuilderInputType;
import rallemex.iccube.cluster.shared.schema.S_NonEmptyBehavior;
import rallemex.iccube.collection.OlapIterator;
import rallemex.iccube.configuration.component.properties.OlapProperties;
import rallemex.iccube.gwt.base.shared.widget.lazytree.model.GwtLazyTreeModel;
import rallemex.iccube.gwt.base.shared.widget.lazytree.model.GwtLazyTreeNodeIdentifier;
import rallemex.iccube.gwt.base.shared.widget.lazytree.model.GwtLazyTreePathTreeNodeIdentifier;
import rallemex.iccube.gwt.base.shared.widget.lazytree.request.GwtLazyTreeNodesQuery;
import rallemex.iccube.gwt.server.lazytree.AbstractLazyTreeCommand;
import rallemex.iccube.gwt.server.lazytree.AbstractLazyTreeVisitor;
import rallemex.iccube.gwt.server.lazytree.LazyTreeChildrenStruct;
import rallemex.iccube.gwt.server.lazytree.LazyTreeVisitor;
import rallemex.iccube.gwt.shared.portlets.schemabrowser.model.GwtSchemaBrowserTreeInfoModel;
import rallemex.iccube.gwt.shared.portlets.schemabrowser.model.GwtSchemaBrowserTreeNodeModel;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.component.context.OlapEngineSessionContext;
import rallemex.iccube.olap.component.naming.OlapNameContext;
import rallemex.iccube.olap.component.naming.OlapRequestNamesContext;
import rallemex.iccube.olap.cube.OlapCube;
import rallemex.iccube.olap.cube.OlapPerspectiveCube;
import rallemex.iccube.olap.entity.cmember.IOlapCalculatedMembers;
import rallemex.iccube.olap.entity.cmember.OlapCalculatedMemberManager;
import rallemex.iccube.olap.entity.dimension.OlapDimension;
import rallemex.iccube.olap.entity.dimension.OlapMeasuresDimension;
import rallemex.iccube.olap.entity.hierarchy.OlapHierarchy;
import rallemex.iccube.olap.entity.level.OlapLevel;
import rallemex.iccube.olap.entity.member.OlapCalculatedMember;
import rallemex.iccube.olap.entity.member.OlapMeasureMember;
import rallemex.iccube.olap.entity.member.OlapMember;
import rallemex.iccube.olap.entity.permissions.IOlapDimensionPermission;
import rallemex.iccube.olap.entity.permissions.IOlapDimensionsPermission;
import rallemex.iccube.olap.entity.permissions.IOlapHierarchyPermission;
import rallemex.iccube.olap.entity.permissions.IOlapSchemaPermission;
import rallemex.iccube.olap.entity.permissions.IOlapSchemasPermission;
import rallemex.iccube.olap.entity.properties.member.OlapUserDefinedMemberProperty;
import rallemex.iccube.olap.entity.set.OlapSetFactory;
import rallemex.iccube.olap.eval.filter.dimension.OlapMemberFilter;
import rallemex.iccube.olap.schema.IOlapSchema;
import rallemex.iccube.olap.schema.OlapSchema;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.server.request.request.common.IcCubeServerRequestContext;

import it.unimi.dsi.fastutil.ints.IntArrayList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static rallemex.common.utils.CdStringUtils.isNotNullAndNotBlank;
import static rallemex.iccube.gwt.shared.portlets.schemabrowser.model.GwtSchemaBrowserTreeNodeModel.NodeType.AllDefaultMember;
import static rallemex.iccube.gwt.shared.portlets.schemabrowser.model.GwtSchemaBrowserTreeNodeModel.NodeType.AllLevel;
import static rallemex.iccube.gwt.shared.portlets.schemabrowser.model.GwtSchemaBrowserTreeNodeModel.NodeType.AllMember;
import static rallemex.iccube.gwt.shared.portlets.schemabrowser.model.GwtSchemaBrowserTreeNodeModel.NodeType.CalcMeasure;
import static rallemex.iccube.gwt.shared.portlets.schemabrowser.model.GwtSchemaBrowserTreeNodeModel.NodeType.CalcMember;
import static rallemex.iccube.gwt.shared.portlets.schemabrowser.model.GwtSchemaBrowserTreeNodeModel.NodeType.Cube;
import static rallemex.iccube.gwt.shared.portlets.schemabrowser.model.GwtSchemaBrowserTreeNodeModel.NodeType.CubeWithDefaultPerspective;
import static rallemex.iccube.gwt.shared.portlets.schemabrowser.model.GwtSchemaBrowserTreeNodeModel.NodeType.DefaultMeasure;
import static rallemex.iccube.gwt.shared.portlets.schemabrowser.model.GwtSchemaBrowserTreeNodeModel.NodeType.DefaultMember;
import static rallemex.iccube.gwt.shared.portlets.schemabrowser.model.GwtSchemaBrowserTreeNodeModel.NodeType.Dimension;
import static rallemex.iccube.gwt.shared.portlets.schemabrowser.model.GwtSchemaBrowserTreeNodeModel.NodeType.Empty_Schema;
import static rallemex.iccube.gwt.shared.portlets.schemabrowser.model.GwtSchemaBrowserTreeNodeModel.NodeType.Hierarchy;
import static rallemex.iccube.gwt.shared.portlets.schemabrowser.model.GwtSchemaBrowserTreeNodeModel.NodeType.Level;
import static rallemex.iccube.gwt.shared.portlets.schemabrowser.model.GwtSchemaBrowserTreeNodeModel.NodeType.Levels;
import static rallemex.iccube.gwt.shared.portlets.schemabrowser.model.GwtSchemaBrowserTreeNodeModel.NodeType.Measure;
import static rallemex.iccube.gwt.shared.portlets.schemabrowser.model.GwtSchemaBrowserTreeNodeModel.NodeType.MeasureDimension;
import static rallemex.iccube.gwt.shared.portlets.schemabrowser.model.GwtSchemaBrowserTreeNodeModel.NodeType.MeasureFolder;
import static rallemex.iccube.gwt.shared.portlets.schemabrowser.model.GwtSchemaBrowserTreeNodeModel.NodeType.Member;
import static rallemex.iccube.gwt.shared.portlets.schemabrowser.model.GwtSchemaBrowserTreeNodeModel.NodeType.More;
import static rallemex.iccube.gwt.shared.portlets.schemabrowser.model.GwtSchemaBrowserTreeNodeModel.NodeType.PerspectiveOnCube;
import static rallemex.iccube.gwt.shared.portlets.schemabrowser.model.GwtSchemaBrowserTreeNodeModel.NodeType.Property;
import static rallemex.iccube.gwt.shared.portlets.schemabrowser.model.GwtSchemaBrowserTreeNodeModel.NodeType.Schema;
import static rallemex.iccube.olap.entity.member.OlapMember.equal;
import static rallemex.iccube.olap.eval.filter.dimension.OlapMemberFilterHelper.isAccepting;
import static java.util.Comparator.comparing;
import static java.util.stream.Collectors.joining;
import static java.util.stream.Collectors.toSet;

/**
 * Answers one lazy-tree query per instance. All state is set in the constructor and read during a
 * single walk. fromChildPos and maxChildrenCount are not used by the walk itself: they go to the
 * Visitor, which pages the children it collects.
 */
public class LazyTreeSchemaBrowserCommand extends AbstractLazyTreeCommand<GwtSchemaBrowserTreeNodeModel> {
  /**
   * Engine request context. It supplies the session context for calculated-member lookup, the
   * engine properties, the babylon service used for dimension sorting, and the argument for every
   * schema permission lookup.
   */
  protected final OlapEngineRequestContext context;
  protected final OlapRequestId                    requestId;
  /**
   * Page size handed to the Visitor's superclass. Visitor.getMaxForChild replaces it with 1000 for
   * Dimension nodes.
   */
  protected final int                              maxChildrenCount;

  /**
   * Field initializers run right after the super constructor returns, so babylon must already be
   * set by AbstractLazyTreeCommand at that point. This locale is used for cube, hierarchy, level
   * and member captions and for display folders.
   */
  private final Locale                  schemaLocale = babylon.getLocale();
  /**
   * Role permissions of the current request. They resolve per-schema permissions, and
   * isFullControl decides whether member counts appear in tooltips.
   */
  private final OlapRolePermissions     permissions;
  /**
   * Returned by getServerTreeUId and placed in every response built by createResponse.
   */
  private final String                  engineUid;
  /**
   * Iterated once by getInitialRoot and again by visitRoot, so it must give a fresh iteration each
   * time it is walked.
   */
  private final Iterable<IOlapSchema>   allSchemas;
  /**
   * Position from which the Visitor starts collecting children. The shorter constructor passes -1.
   */
  private final int                     fromChildPos;
  /**
   * Base naming context of the request. Per-permission naming contexts are derived from it, and it
   * is used directly for cube captions and measure display folders.
   */
  private final OlapRequestNamesContext requestNamingContext;


  /**
   * Same as the main constructor with fromChildPos set to -1.
   */
  public LazyTreeSchemaBrowserCommand(IcCubeServerRequestContext requestContext, int maxChildrenCount, 
                                      GwtLazyTreeNodesQuery serverQuery, 
                                      String engineUid, Iterable<IOlapSchema> allSchemas) {
    this(requestContext, -1, maxChildrenCount, serverQuery, engineUid, allSchemas);
  }

  public LazyTreeSchemaBrowserCommand(IcCubeServerRequestContext requestContext, int fromChildPos, int maxChildrenCount, 
                                      GwtLazyTreeNodesQuery serverQuery,
                                      String engineUid, Iterable<IOlapSchema> allSchemas) {
    // The babylon service and query go to the superclass first, as Java requires. The schemaLocale
    // initializer depends on this.
    super(requestContext.getBabylonService(), serverQuery);
    this.permissions = requestContext.getCurrentPermissions();
    OlapEngineRequestContext olapEngineRequestContext = requestContext.getOlapEngineRequestContext();
    // Kept as the base that IOlapDimensionsPermission.getNamingContext turns into
    // permission-specific naming contexts during the walk.
    this.requestNamingContext = olapEngineRequestContext.getNameContext();
    this.engineUid = engineUid;
    this.allSchemas = allSchemas;
    this.fromChildPos = fromChildPos;
    this.maxChildrenCount = maxChildrenCount;
    this.context = requestContext.getOlapEngineRequestContext();
    this.requestId = requestContext.getRequestId();
  }

  @Override
  protected String getServerTreeUId() {
    return engineUid;
  }

  protected Iterable<IOlapSchema> getAllSchemas() {
    return allSchemas;
  }

  /**
   * The whole tree walk starts at the schemas. The visitor decides which branches are entered and
   * which nodes are collected.
   */
  @Override
  protected void visitTree(final LazyTreeVisitor<GwtSchemaBrowserTreeNodeModel> treeVisitor) {
    visitRoot(treeVisitor);
  }

  /**
   * When the client's tree id no longer matches, an info model carrying only that id and the true
   * flag is returned instead of node data.
   */
  @Override
  protected GwtLazyTreeModel onTreeOutOfSync(String clientTreeUId) {
    return new GwtSchemaBrowserTreeInfoModel(clientTreeUId, true);
  }

  /**
   * Root requests skip the visitor walk entirely. The schema nodes come straight from
   * getInitialRoot and are wrapped with this command's tree uid.
   */
  @Override
  protected GwtLazyTreeModel newRootTreeRequest() {
    ArrayList<GwtSchemaBrowserTreeNodeModel> models = new ArrayList<>();
    getInitialRoot(models);
    return createResponse(serverQuery, models, getServerTreeUId());
  }

  /**
   * node.children holds what the visitor collected for the looked-up node.
   */
  @Override
  protected GwtLazyTreeModel newRequest(LazyTreeChildrenStruct<GwtSchemaBrowserTreeNodeModel> node) {
    return createResponse(serverQuery, node.children, getServerTreeUId());
  }

  /**
   * Copies the schemas into a list, sorts it by name and appends one root node per schema to the
   * given list, which is also returned. A schema whose node building throws
   * OlapRoleAuthorizationRuntimeException is left out, and the rest are still listed.
   */
  protected List<GwtSchemaBrowserTreeNodeModel> getInitialRoot(List<GwtSchemaBrowserTreeNodeModel> models) {
    List<IOlapSchema> sortedSchemas = new ArrayList<>();
    for (IOlapSchema schema: getAllSchemas()) {
      sortedSchemas.add(schema);
    }
    // Natural String order is case-sensitive: "Sales", "accounts", "Budget" sort to "Budget",
    // "Sales", "accounts", because uppercase letters come before lowercase. A null name makes
    // comparing throw NullPointerException.
    sortedSchemas.sort(comparing(IOlapSchema::getName));
    for (IOlapSchema schema: sortedSchemas) {
      try {
        GwtSchemaBrowserTreeNodeModel node = asTreeNodeForRoot(schema);
        models.add(node);
      } catch (OlapRoleAuthorizationRuntimeException e) {
        continue;
      }
    }
    return models;
  }
  
  /**
   * Unlike getInitialRoot, this visits schemas in plain iteration order without sorting. Each
   * schema is accepted with a null parent, which makes Visitor.handlePath clear its path. The cast
   * requires every schema here to be an OlapSchema.
   */
  protected void visitRoot(LazyTreeVisitor<GwtSchemaBrowserTreeNodeModel> visitor) {
    for (IOlapSchema fakeSchema: getAllSchemas()) {
      OlapSchema schema = (OlapSchema) fakeSchema;
      GwtSchemaBrowserTreeNodeModel node = asTreeNode(schema);
      if (visitor.acceptNode(null, node, -1)) {
        visitCube(visitor, node, schema);
      }
    }
  }

  /**
   * Fills one schema node. Cubes come first, sorted by caption, then the dimensions defined at
   * schema level, which hang directly under the schema node. An "<Empty>" placeholder is added
   * last when the visitor collected nothing.
   */
  protected void visitCube(LazyTreeVisitor<GwtSchemaBrowserTreeNodeModel> visitor, 
                           GwtSchemaBrowserTreeNodeModel schemaNode, OlapSchema schema) {
    IOlapSchemaPermission schemaAuthorizations = getSchemaPermissions(schema);
    Collection<OlapCube> cubes = schema.getCubes(schemaAuthorizations);
    List<OlapCube> accessibleCubes = new ArrayList<OlapCube>(cubes);

    // Sorted on a copy, so the collection returned by getCubes is not reordered.
    accessibleCubes.sort(comparing(o -> o.getCaption(schemaLocale, requestNamingContext)));

    for (OlapCube cube : accessibleCubes ) {
      GwtSchemaBrowserTreeNodeModel cubeMode = asTreeNode(cube);
      // Resolved from the cube's own schema. These permissions drive the measures, while a
      // perspective cube's dimensions use the outer schema's permissions.
      IOlapSchemaPermission cubePermissions = getSchemaPermissions(cube);
      if (visitor.acceptNode(schemaNode, cubeMode, -1)) {
        visitMeasures(visitor, cubePermissions.getDimensionsPermissions(cube), cubeMode, schema, cube);
        // Only cubes with a perspective list their own dimensions. For the others, dimensions
        // appear only through the schema-level call below.
        if (cube.hasPerspective()) {
          visitDimensions(visitor, schemaAuthorizations.getDimensionsPermissions(cube), cubeMode, schema, cube);
        }
      }
    }

    // A null cube makes visitDimensions use schema.getDimensions instead of a cube's own
    // dimensions.
    visitDimensions(visitor, schemaAuthorizations.getDimensionsPermissions(null), schemaNode, schema, null);

    // placeholder node when nothing has been visited
    GwtSchemaBrowserTreeNodeModel emptySchemaNode = new GwtSchemaBrowserTreeNodeModel(Empty_Schema, "<Empty>");
    // Checked after all cubes and dimensions, so the placeholder appears only when this schema
    // produced no collected child.
    if(visitor.isEmpty()) {
      visitor.acceptNode(schemaNode, emptySchemaNode, -1);
    }
  }

  /**
   * Adds the measures dimension node under a cube and, if accepted, its measures. Stored measures
   * and calculated measures are each sorted by name. When no measure has a display folder, the
   * stored measures are visited first and then the calculated ones, and each batch is numbered
   * from 1 by doVisitMembers. Otherwise the folder tree is walked.
   */
  protected void visitMeasures(LazyTreeVisitor<GwtSchemaBrowserTreeNodeModel> visitor, 
                               IOlapDimensionsPermission permissions, 
                               GwtSchemaBrowserTreeNodeModel mcube, 
                               OlapSchema schema, OlapCube cube) {
    OlapNameContext namingContext = permissions.getNamingContext(requestNamingContext);
    OlapMeasuresDimension measuresDimension = cube.getMeasuresDimension();
    GwtSchemaBrowserTreeNodeModel mdim = asTreeNode(namingContext, schema, permissions, measuresDimension);
    if (visitor.acceptNode(mcube, mdim, -1)) {

      OlapMemberFilter memberFilter = permissions.getMemberFilter();
      // Stored measures come from the permission's member filter and are copied into a list so
      // they can be sorted.
      List<OlapMeasureMember> measures = new ArrayList<>(measuresDimension.getMeasureMembers(memberFilter));

      measures.sort(comparing(meas -> meas.getName(namingContext)));

      List<OlapMember> calcMembers = getCubeCalcMembers(cube);
      calcMembers.sort(comparing(meas -> meas.getName(namingContext)));
      // Keeps only calculated members that are measures and pass the same member filter as the
      // stored measures. Non-measure calculated members are handled in visitDimension and
      // visitMemberChildren.
      List<OlapMember> calMeasures = CdCollections.filter(calcMembers, calcMember ->
                      calcMember.isMeasure() &&
                      isAccepting(memberFilter, calcMember)
      );

      MeasureTree tree = builderFolderTree(namingContext, permissions, mdim, measures, calMeasures);
      
      // A null tree means no measure, stored or calculated, has a non-blank display folder.
      if(tree == null) {
        doVisitMembers(namingContext, visitor, permissions, mdim, 
                OlapSetFactory.instance(measures).getIterator(false));
        doVisitMembers(namingContext, visitor, permissions, mdim,
                OlapSetFactory.instance(calMeasures).getIterator(false));
      } else {
        // The folder tree is walked with the tree's own positions. Nodes are passed to the
        // four-argument acceptNode with true. The comparator passed as the second argument
        // compares nodes by name, ignoring case.
        tree.forEachChild((parent, child, pos) -> {
          GwtSchemaBrowserTreeNodeModel parentData = parent.getData();
          GwtSchemaBrowserTreeNodeModel childData = child.getData();
          return visitor.acceptNode(parentData, childData, pos, true);
        }, (o1, o2) -> String.CASE_INSENSITIVE_ORDER.compare(o1.getData().getName(), o2.getData().getName()));
      }
    }
  }

  /**
   * Returns null unless at least one measure has a non-blank display folder. Otherwise it builds a
   * tree rooted at the measures dimension node. Each folder string may hold several paths
   * separated by ";", and each path holds segments separated by a backslash. Example:
   * "Sales\Net;Other" puts the same measure node under Sales then Net, and also under Other.
   */
  private MeasureTree builderFolderTree(OlapNameContext namingContext, 
                                        IOlapDimensionsPermission permissions, 
                                        GwtSchemaBrowserTreeNodeModel root, 
                                        List<OlapMeasureMember> measures, 
                                        List<OlapMember> calMeasures) {
    //measures has folder?
    Optional<String> any = Stream.of(measures, calMeasures)
            .flatMap(Collection::stream)
            .map(m -> m.getDisplayFolder(schemaLocale, requestNamingContext))
            .filter(CdStringUtils::isNotNullAndNotBlank)
            .findAny();
    if(!any.isPresent()) {
      return null;
    }
    MeasureTree measuresRootNode = new MeasureTree(root, null);
    Stream.of(measures, calMeasures).flatMap(Collection::stream).forEach(measure -> {
      GwtSchemaBrowserTreeNodeModel measureNode = asTreeNode(namingContext, permissions, measure);
      if(measureNode != null) {
        String folder = measure.getDisplayFolder(schemaLocale, requestNamingContext);
        // A measure with no folder goes straight under the root. An empty folder string also ends
        // there: splitting "" yields one blank segment, so treeFolders stays empty.
        if(folder != null) {
          String[] paths = folder.split(";");
          for(String path : paths) {
            List<GwtSchemaBrowserTreeNodeModel> treeFolders = new ArrayList<>();
            // The Java literal is the regex \\, which matches one backslash.
            String[] folders = path.split("\\\\");
            for(int i=0; i<folders.length;i++) {
              String subFolder = folders[i];
              // Blank segments get no folder node, but they still count in the ids of deeper
              // folders. "A\ \B" gives folders A with "/A" and B with "/A/ /B".
              if(subFolder.trim().length()>0) {
                // Joins the segments up to and including i with "/" and a leading "/". Segment
                // "Net" in "Sales\Net" gets "/Sales/Net".
                String subFolderPath = Arrays.stream(folders, 0, i + 1).collect(Collectors.joining("/", "/", ""));
                GwtSchemaBrowserTreeNodeModel folderNode = asTreeNode(subFolder, subFolderPath);
                treeFolders.add(folderNode);
              }
            }
            // A path made only of blank segments puts the measure at the root, as the addPath
            // precondition requires.
            if(treeFolders.isEmpty()) {
              measuresRootNode.addChild(measureNode);
            } else {
              measuresRootNode.addPath(treeFolders, 0, measureNode);
            }
          }
        }else {
          measuresRootNode.addChild(measureNode);
        }
      }
    });
    
    return measuresRootNode;
  }

  /**
   * Looks up the calculated members visible for this cube through the session, starting from the
   * cube's own manager. A null filter is passed, so visitMeasures applies isAccepting itself.
   */
  private List<OlapMember> getCubeCalcMembers(OlapCube cube) {
    OlapSchema schema = cube.getSchema();
    OlapCalculatedMemberManager cubeCalcMemberManager = cube.getCalcMemberManager();
    OlapEngineSessionContext sessionContext = context.getSessionContext();
    IOlapCalculatedMembers calcMemberManager = sessionContext.getCalcMemberManagerForLookup(schema, cubeCalcMemberManager);
    List<OlapMember> calcMembers = calcMemberManager.getVisibleCalculatedMembers(null);
    return calcMembers;
  }

  /**
   * Adds dimension nodes under parent, sorted by name with the locale comparator, and recurses
   * into each accepted one. A null cube lists the schema's dimensions, and a non-null cube lists
   * its own dimensions without measures.
   */
  protected void visitDimensions(LazyTreeVisitor<GwtSchemaBrowserTreeNodeModel> visitor, 
                                 IOlapDimensionsPermission schemaPermission, 
                                 GwtSchemaBrowserTreeNodeModel parent, 
                                 OlapSchema schema, @Nullable OlapCube cube) {
    Collection<OlapDimension> dimensions;
    if (cube == null) {
      dimensions = schema.getDimensions(schemaPermission);
    } else {
      dimensions = cube.getOwnDimensionsWithoutMeasures(schemaPermission);
    }
    OlapNameContext namingContext = schemaPermission.getNamingContext(requestNamingContext);
    // The sort locale comes from the request context's babylon service, not from schemaLocale.
    Comparator<String> comparator = OlapSchema.getNameComparator(context.getBabylonService().getLocale());
    dimensions.stream().sorted((o1, o2) -> comparator.compare(o1.getName(namingContext), o2.getName(namingContext)))
            .forEach(dimension -> {
              // Measures dimensions are never listed here, because visitMeasures handles them
              // under each cube.
              if (!dimension.isMeasures()) {
                GwtSchemaBrowserTreeNodeModel dimModel = asTreeNode(namingContext, schema, schemaPermission, dimension);
                if (visitor.acceptNode(parent, dimModel, -1)) {
                  visitDimension(namingContext, visitor, dimModel, schemaPermission, schema, dimension);
                }
              }
            });
  }

  /**
   * Lists the authorized hierarchies of one dimension. Each accepted hierarchy whose first level
   * is authorized gets a Levels folder, then the members of its first level, then the non-measure
   * calculated members that sit on that level.
   */
  protected void visitDimension(OlapNameContext namingContext,
                                LazyTreeVisitor<GwtSchemaBrowserTreeNodeModel> visitor, 
                                GwtSchemaBrowserTreeNodeModel mdim, 
                                IOlapDimensionsPermission permissions, 
                                OlapSchema schema, OlapDimension dimension) {
    IOlapDimensionPermission dimPermission = permissions.getDimensionPermissions(dimension);
    List<OlapHierarchy> hierarchies = dimension.getHierarchies(permissions);
    Comparator<String> comparator = OlapSchema.getNameComparator(schemaLocale);
    // The base hierarchy goes first, and the others follow by caption, with a null caption treated
    // as "". With base "Time" plus "Year" and "Month", the order is Time, Month, Year.
    hierarchies.sort((o1, o2) -> {
      if (o1.isBase()) {
        return -1;
      } else if (o2.isBase()) {
        return 1;
      } else {
        String n1 = o1.getCaption(schemaLocale, namingContext) != null ? o1.getCaption(schemaLocale, namingContext) : "";
        String n2 = o2.getCaption(schemaLocale, namingContext) != null ? o2.getCaption(schemaLocale, namingContext) : "";
        return comparator.compare(n1, n2);
      }
    });
    for (OlapHierarchy hierarchy : hierarchies) {
      if (dimPermission.isHierarchyAuthorized(hierarchy)) {
        OlapLevel rootLevel = hierarchy.getFirstLevel();
        IOlapHierarchyPermission hierarchyPermission = dimPermission.getHierarchyPermission(hierarchy);
        GwtSchemaBrowserTreeNodeModel mhierarchy = asTreeNode(namingContext, hierarchyPermission, hierarchy);
        // The second check also keeps the Levels folder and members hidden when the first level is
        // not authorized, even though the hierarchy node itself was accepted.
        if (visitor.acceptNode(mdim, mhierarchy, -1) && hierarchyPermission.isLevelAuthorized(rootLevel)) {
          visitLevels(namingContext, visitor, permissions.getMemberFilter(), rootLevel, hierarchyPermission, mhierarchy);
          if (rootLevel != null) {
            OlapMemberFilter memberFilter = permissions.getMemberFilter();
            OlapIterator<OlapMember> members = rootLevel.getMembers(memberFilter).getIterator(false);
            doVisitMembers(namingContext, visitor, permissions, mhierarchy, members);

            // All visible calculated members of the schema are fetched and then narrowed to those
            // on the first level that are not measures and pass the member filter.
            List<OlapMember> allCalcMembers = getSchemaCalcMembers(schema, memberFilter);
            List<OlapMember> calcMembers = CdCollections.filter(allCalcMembers, new CdFilter<OlapMember>() {
              @Override public boolean accept(OlapMember calcMember) {
                return calcMember.getLevel().equals(rootLevel) &&
                        !calcMember.isMeasure() &&
                        isAccepting(memberFilter, calcMember);
              }
            });

            if(calcMembers != null) {
              doVisitMembers(namingContext, visitor, permissions, mhierarchy,
                      OlapSetFactory.instance(calcMembers).getIterator(false));
            }
          }
        }
      }
    }
  }

  /**
   * Adds a synthetic Levels node under the hierarchy and, if it is accepted, walks the level chain
   * from rootLevel through getNextLevel. An unauthorized level is skipped, but the walk continues
   * to the levels after it.
   */
  protected void visitLevels(OlapNameContext namingContext, LazyTreeVisitor<GwtSchemaBrowserTreeNodeModel> visitor, 
                             @Nullable OlapMemberFilter memberFilter,
                             OlapLevel rootLevel, 
                             IOlapHierarchyPermission hierarchyPermission, 
                             GwtSchemaBrowserTreeNodeModel mhierarchy) {
    OlapLevel level = rootLevel;

    // name() of the enum constant gives the caption "Levels". The node has no unique name and is
    // marked as having children.
    GwtSchemaBrowserTreeNodeModel mrootlevel = new GwtSchemaBrowserTreeNodeModel(Levels, Levels.name(), null, true);
    if (visitor.acceptNode(mhierarchy, mrootlevel, -1)) {
      while (level != null) {
        if (hierarchyPermission.isLevelAuthorized(level)) {
          GwtSchemaBrowserTreeNodeModel mlevel = asTreeNode(namingContext, memberFilter, level);
          if (visitor.acceptNode(mrootlevel, mlevel, -1)) {
            visitLevel(namingContext, visitor, memberFilter, mlevel, level);
          }
        }
        level = level.getNextLevel();
      }
    }
  }

  /**
   * Adds one Property leaf per member property of the level. The acceptNode result is ignored
   * because properties have no children.
   */
  protected void visitLevel(OlapNameContext namingContext, LazyTreeVisitor<GwtSchemaBrowserTreeNodeModel> visitor, 
                            @Nullable OlapMemberFilter memberFilter,
                            GwtSchemaBrowserTreeNodeModel mlevel, 
                            OlapLevel level) {
    List<OlapUserDefinedMemberProperty> memberProperties = level.getMemberProperties(memberFilter);
    for (OlapUserDefinedMemberProperty prop : memberProperties) {
      // Unique name: level "[Time].[Year]" with property "Code" gives "[Time].[Year].[Code]".
      String uniqueName = level.getUniqueName(namingContext) + ".[" + prop.getName() + "]";
      GwtSchemaBrowserTreeNodeModel mprop = new GwtSchemaBrowserTreeNodeModel(Property, prop.getName(), uniqueName, false);
      visitor.acceptNode(mlevel, mprop, -1);
    }
    
  }

  /**
   * Visits every member the iterator yields under the parent node. Each accepted member recurses
   * through visitMemberChildren, so the recursion goes as deep as the member hierarchy.
   */
  protected void doVisitMembers(OlapNameContext namingContext, LazyTreeVisitor<GwtSchemaBrowserTreeNodeModel> visitor, 
                                IOlapDimensionsPermission permission, 
                                GwtSchemaBrowserTreeNodeModel mmember, 
                                OlapIterator<? extends OlapMember> iter) {
    OlapMember child;
    GwtSchemaBrowserTreeNodeModel mchild;
    int childPos = 0;

    // Resetting first makes the walk begin at the first element even if the iterator was already
    // advanced.
    iter.reset();

    while ((child = iter.next()) != null) {
      // Positions are 1-based and count every member, accepted or not: the third member passes 3.
      // Each call starts again at 1.
      childPos++;
      mchild = asTreeNode(namingContext, permission, child);
      if (visitor.acceptNode(mmember, mchild, childPos)) {
        visitMemberChildren(namingContext, visitor, permission, mchild, child);
      }
    }
    
  }
  
  /**
   * Lists a member's children in two batches, regular children first and then calculated members
   * whose parent is this member. Because each batch goes through its own doVisitMembers call, both
   * batches are numbered from 1.
   */
  protected void visitMemberChildren(OlapNameContext namingContext, LazyTreeVisitor<GwtSchemaBrowserTreeNodeModel> visitor, 
                                     IOlapDimensionsPermission permission, 
                                     GwtSchemaBrowserTreeNodeModel mmember, 
                                     OlapMember member) {

    OlapSchema schema = member.getDimension().getSchema();
    OlapMemberFilter tupleFilter = permission.getMemberFilter();
    OlapIterator<OlapMember> children = member.getChildren(tupleFilter);
    doVisitMembers(namingContext, visitor, permission, mmember, children);
    
    // The calculated members are fetched again for every member visited, then narrowed by parent,
    // non-measure type and the filter.
    List<OlapMember> allCalcMembers = getSchemaCalcMembers(schema, tupleFilter);
    List<OlapMember> calcMembers = CdCollections.filter(allCalcMembers, new CdFilter<OlapMember>() {
      @Override public boolean accept(OlapMember calcMember) {
        OlapMember calcMemberParent = calcMember.getParent();
        return calcMemberParent != null &&
                calcMemberParent.equals(member) &&
                !calcMember.isMeasure() &&
                isAccepting(tupleFilter, calcMember);
      }
    });

    if(calcMembers != null) {
      doVisitMembers(namingContext, visitor, permission, mmember, 
              OlapSetFactory.instance(calcMembers).getIterator(false));
    }
  }

  /**
   * Same session lookup as getCubeCalcMembers, but it starts from the schema's manager and passes
   * the caller's filter through.
   */
  private List<OlapMember> getSchemaCalcMembers(OlapSchema schema,
                                                @Nullable OlapMemberFilter tupleFilter) {
    OlapCalculatedMemberManager schemaCalcMemberManager = schema.getCalcMemberManager();
    OlapEngineSessionContext sessionContext = context.getSessionContext();
    IOlapCalculatedMembers calcMemberManager = sessionContext.getCalcMemberManagerForLookup(schema, schemaCalcMemberManager);
    List<OlapMember> calcMembers = calcMemberManager.getVisibleCalculatedMembers(tupleFilter);
    return calcMembers;
  }

  /**
   * Root node for the initial request. It counts as expandable when the schema has any cube or
   * dimension, without checking permissions, and its id holds only the schema name.
   */
  protected GwtSchemaBrowserTreeNodeModel asTreeNodeForRoot(IOlapSchema schema) {
    boolean isEmpty = !schema.hasCubes() && !schema.hasDimensions();
    GwtSchemaBrowserTreeNodeModel node = new GwtSchemaBrowserTreeNodeModel(Schema, schema.getName(), null, !isEmpty);
    node.setNodeId(new GwtLazyTreePathTreeNodeIdentifier(schema.getName()));
    return node;
  }
  
  /**
   * Used during the walk. Unlike asTreeNodeForRoot, this node is expandable only when the role can
   * see at least one cube or schema-level dimension.
   */
  protected GwtSchemaBrowserTreeNodeModel asTreeNode(OlapSchema schema) {
    IOlapDimensionsPermission perm = getSchemaPermissions(schema).getDimensionsPermissions(null);
    boolean isEmpty = getAuthorizedCubes(schema).isEmpty() && schema.getDimensions(perm).isEmpty();
    GwtSchemaBrowserTreeNodeModel node = new GwtSchemaBrowserTreeNodeModel(Schema, schema.getName(), null, !isEmpty);
    node.setNodeId(new GwtLazyTreePathTreeNodeIdentifier(schema.getName()));
    return node;
  }


  /**
   * Cube nodes carry no unique name and are always marked expandable. A perspective cube is
   * checked before hasPerspective, so it never becomes CubeWithDefaultPerspective.
   */
  protected GwtSchemaBrowserTreeNodeModel asTreeNode(OlapCube cube) {
    if (cube instanceof OlapPerspectiveCube) {
      return new GwtSchemaBrowserTreeNodeModel(PerspectiveOnCube, cube.getCaption(schemaLocale, requestNamingContext), null, true);
    } else if (cube.hasPerspective()) {
      return new GwtSchemaBrowserTreeNodeModel(CubeWithDefaultPerspective, cube.getCaption(schemaLocale, requestNamingContext), null, true);
    } else {
      return new GwtSchemaBrowserTreeNodeModel(Cube, cube.getCaption(schemaLocale, requestNamingContext), null, true);
    }
  }

  /**
   * The folder segment is both caption and unique name. The slash path goes where the other
   * five-argument calls pass the tooltip.
   */
  private GwtSchemaBrowserTreeNodeModel asTreeNode(String measureFolder, String path) {
    return new GwtSchemaBrowserTreeNodeModel(MeasureFolder, measureFolder, measureFolder, path, true);
  }

  /**
   * Builds a dimension node whose tooltip has name, dimensionality index, member count (full
   * control only) and linking measure groups. The node is expandable when the permissions leave at
   * least one hierarchy.
   */
  protected GwtSchemaBrowserTreeNodeModel asTreeNode(OlapNameContext namingContext,
                                                     OlapSchema schema,
                                                     IOlapDimensionsPermission permissions, OlapDimension dimension) {
    String caption = dimension.getCaption(schemaLocale, namingContext);
    StringBuilder tooltip = new StringBuilder();
    tooltip.append("name : ").append(dimension.getName(namingContext)).append("\n");
    tooltip.append("dimensionality index : ").append(dimension.getTupleDimensionalityIndex()).append("\n");
    // this.permissions is the role field. The parameter named permissions shadows it in this
    // method.
    if (this.permissions.isFullControl()) {
      tooltip.append("member count : ").append(dimension.getMemberCount()).append("\n");
    }
    tooltip.append("in measure groups : ")
            .append(CdCollections.toString(schema.getLinkingMeasureGroups(dimension), "", ", "))
            .append("\n");
    return new GwtSchemaBrowserTreeNodeModel(dimension.isMeasures() ? MeasureDimension : Dimension, 
            caption, dimension.getUniqueName(namingContext), tooltip.toString(), 
            dimension.getHierarchyCount(permissions) > 0);
  }

  /**
   * Builds a hierarchy node whose tooltip has name, an attribute-hierarchy marker, dimensionality
   * index, folder name and, for full control only, member count. The node is expandable when the
   * permissions leave any level.
   */
  protected GwtSchemaBrowserTreeNodeModel asTreeNode(OlapNameContext namingContext,
                                                     IOlapHierarchyPermission permissions, OlapHierarchy hierarchy) {
    String caption = hierarchy.getCaption(schemaLocale, namingContext);
    StringBuilder tooltip = new StringBuilder();
    tooltip.append("name : ").append(hierarchy.getName(namingContext)).append("\n");
    // A hierarchy is marked as an attribute hierarchy when it is not the base and the dimension's
    // base hierarchy has a one-to-one relation with it.
    if (!hierarchy.isBase() && hierarchy.getDimension().getBaseHierarchy().hasOneRelationWithBase(hierarchy)) {
      tooltip.append("attribute hierarchy").append("\n");
    }
    tooltip.append("dimensionality index : ").append(hierarchy.getTupleDimensionalityIndex()).append("\n");
    if(hierarchy.getFolderName() != null) {
      tooltip.append("folder name : ").append(hierarchy.getFolderName()).append("\n");
    }
    if (this.permissions.isFullControl()) {
      tooltip.append("member count : ").append(hierarchy.getMemberCount()).append("\n");
    }
    return new GwtSchemaBrowserTreeNodeModel(Hierarchy, caption, hierarchy.getUniqueName(namingContext), 
            tooltip.toString(), hierarchy.getLevels(permissions).size() != 0);
  }

  /**
   * Builds a level node. It is expandable only when the level has member properties, because
   * visitLevel adds nothing else under a level.
   */
  protected GwtSchemaBrowserTreeNodeModel asTreeNode(OlapNameContext namingContext, 
                                                     @Nullable OlapMemberFilter memberFilter, OlapLevel level) {
    String caption = level.getCaption(schemaLocale, namingContext);
    StringBuilder tooltip = new StringBuilder();
    tooltip.append("name : ").append(level.getName(namingContext)).append("\n");
    if (permissions.isFullControl()) {
      tooltip.append("member count : ").append(level.getMemberCount()).append("\n");
    }
    if (level.isHollow()) {
      tooltip.append("Cloned").append("\n");
    }
    // Only levels of the base hierarchy list related attribute hierarchies. They are collected
    // into a set, so the listed order is not fixed.
    if (level.getHierarchy().isBase()) {
      Set<OlapHierarchy> hierarchies = level.getDimension().getHierarchies().stream()
              .filter(hierarchy -> !hierarchy.isBase() && level.hasOneRelationWithBase(hierarchy))
              .collect(toSet());
      if (!hierarchies.isEmpty()) {
        String hierList = hierarchies.stream().map(OlapHierarchy::getNameX).collect(joining(", "));
        tooltip.append("Attribute Hierarchies : ").append(hierList).append("\n");
      }
    }
    return new GwtSchemaBrowserTreeNodeModel(
            level.isAll() ? AllLevel : Level, caption, level.getUniqueName(namingContext), 
            tooltip.toString(), !level.getMemberProperties(memberFilter).isEmpty());
  }

  /**
   * Builds a member node. The type is chosen from calculated, measure, default and All. Example: a
   * stored, non-measure member that is both default and All gives AllDefaultMember. The tooltip
   * differs for measures and other members, and the node is expandable when childrenCount is not
   * zero.
   */
  protected GwtSchemaBrowserTreeNodeModel asTreeNode(OlapNameContext namingContext,
                                                     IOlapDimensionsPermission permissions, OlapMember member) {
    OlapMemberFilter tupleFilter = permissions.getMemberFilter();
    String uniqueName = member.getUniqueName(namingContext);
    boolean keyUC = member.getLevel().isStringKeyUpperCase();
    String caption = member.getCaption(schemaLocale, namingContext);
    // Both counts respect the tuple filter. Only childrenCount affects expandability, and
    // descCount is shown only in the tooltip.
    int childrenCount = member.getXmlaChildrenCardinality(tupleFilter);
    int descCount = member.getXmlaDescendantsCardinality(tupleFilter);
    boolean isUnknown = member.isCreatedUnknownMember();
    
    GwtSchemaBrowserTreeNodeModel.NodeType nodeType;
    // Calculated members are typed only by measure or not. The default flag is checked only for
    // stored members.
    if (member instanceof OlapCalculatedMember) {
      if (member.isMeasure()) {
        nodeType = CalcMeasure;
      } else {
        nodeType = CalcMember;
      }
    } else {
      boolean isDefault = member.isDefault(tupleFilter);
      if (member.isMeasure()) {
        nodeType = isDefault ? DefaultMeasure : Measure;
      } else if (isDefault) {
        nodeType = member.isAll() ? AllDefaultMember : DefaultMember;
      } else {
        nodeType = member.isAll() ? AllMember : Member;
      }
    }

    String definedNonEmptyBehaviorInfo = null;
    S_NonEmptyBehavior definedNonEmptyBehavior = member.getDefinedNonEmptyBehavior();
    if (definedNonEmptyBehavior != null) {
      definedNonEmptyBehaviorInfo = definedNonEmptyBehavior.asMdxResult().value();
    }

    String computedNonEmptyBehaviorInfo = null;

    OlapProperties props = context.getOlapEngineProperties();
    props.getNonEmptyBehaviorSetupMode();
    
    StringBuilder tooltip = new StringBuilder();
    // Measures show unique name, measure group and display folder. Stored measures also show data
    // type, aggregation, rollup hierarchy, fact row count and a nulls marker.
    if (member.getDimension().isMeasures()) {
      tooltip.append("uniqueName : ").append(uniqueName).append("\n");  
      if(isNotNullAndNotBlank(member.getMeasureGroupName())) {
        tooltip.append("measure group : ").append(member.getMeasureGroupName()).append("\n");
      }
      if (member instanceof OlapMeasureMember) {
        OlapMeasureMember m = (OlapMeasureMember) member;
        
        tooltip.append("data type : ").append(m.getCubeDataType().getShortName()).append("\n");
        tooltip.append("aggregation : ").append(m.getHierarchyAggregationType().getFriendlyName()).append("\n");
        if(m.getRollupHierarchy() != null) {
          tooltip.append("rollup : ").append(m.getRollupHierarchy().getUniqueName(namingContext)).append("\n");
        }
        tooltip.append("fact rows size : ").append(m.getFactManager().sizeInRows()).append("\n");
        if (m.measureHasNullsInFactColumns()) {
          tooltip.append("has nulls in facts\n");
        }
      }
      String displayFolder = member.getDisplayFolder(schemaLocale, requestNamingContext);
      if(isNotNullAndNotBlank(displayFolder)) {
        tooltip.append("folder : ").append(displayFolder).append("\n");
      }
    } else {
      // Other members show name, key with its type names, unique name, the upper-case key flag,
      // and child and descendant counts when these are positive.
      tooltip.append("name : ").append(member.getName(namingContext)).append("\n");
      if(member.getKey() != null){
        tooltip.append("key : ").append(member.getKey().toString()).append(getKeyTypesAsString(member)).append("\n");
      }
      tooltip.append("uniqueName : ").append(uniqueName).append("\n");
      tooltip.append("keyUC : ").append(keyUC).append("\n");
      if (childrenCount > 0) {
        tooltip.append("children count : ").append(childrenCount).append("\n");
      }
      if (descCount > 0) {
        tooltip.append("descendant count : ").append(descCount).append("\n");
      }
    }

    if(isUnknown) {
      tooltip.append("unknown member").append("\n");
    }
    if(equal(member.getDimension().getUnknownMemberForFacts(), member)) {
      tooltip.append("unknown member for facts").append("\n");
    }
    
    // A structural hollow member is reported in place of a plain fact hollow. Both show the unique
    // name of the fact indexing member.
    if (member.isStructuralFactHollow()) {
        tooltip.append("struct. hollow of : ").append(member.getFactIndexingMember().getUniqueName(namingContext)).append("\n");
    } else if(member.isFactHollow()) {
        tooltip.append("hollow of : ").append(member.getFactIndexingMember().getUniqueName(namingContext)).append("\n");
    }

    if (definedNonEmptyBehaviorInfo != null) {
      tooltip.append("non-empty-behavior : (defined) ")
              .append(definedNonEmptyBehaviorInfo).append("\n");
    } else if (computedNonEmptyBehaviorInfo != null) {
      tooltip.append("non-empty-behavior : (calculated wo/ dimensionality) ")
              .append(computedNonEmptyBehaviorInfo).append("\n");
    }
    // Property values are read with the permission's member filter. A blank line separates them
    // from the lines above.
    List<OlapUserDefinedMemberProperty> memberProperties = member.getLevel().getMemberProperties(permissions.getMemberFilter());
    if (!memberProperties.isEmpty()) {
      tooltip.append("\n");
    }
    for (OlapUserDefinedMemberProperty prop : memberProperties) {
      tooltip.append(prop.getName()).append(" : ")
              .append(member.getPropertyValue(permissions.getMemberFilter(), prop)).append("\n");
    }
    if (member instanceof OlapCalculatedMember) {
      OlapCalculatedMember calcMember = (OlapCalculatedMember) member;
      tooltip.append("formula : ").append(calcMember.getFormula().getMdx()).append("\n");
    }
    return new GwtSchemaBrowserTreeNodeModel(nodeType, caption, uniqueName, tooltip.toString(), childrenCount != 0);
  }

  /**
   * Returns a leading space followed by the key type names separated by commas. Types A and B give
   * " A,B", and a null type array gives just " ". Callers invoke it only when the key is not null.
   */
  private String getKeyTypesAsString(OlapMember member) {
    StringBuilder builder = new StringBuilder(" ");

    OlapBuilderInputType[] types = member.getKey().getTypes();
    for (int i = 0; types != null && i < types.length; i++) {
      OlapBuilderInputType type = types[i];
      builder.append(i == 0 ? "" : ",").append(type.getName());
    }

    return builder.toString();
  }

  /**
   * Goes through buildVisitor so that subclasses can supply their own visitor.
   */
  @Override
  public LazyTreeVisitor<GwtSchemaBrowserTreeNodeModel> createVisitor(GwtLazyTreeNodeIdentifier lookupNodeId, LazyTreeChildrenStruct<GwtSchemaBrowserTreeNodeModel> lookupRes) {
    return buildVisitor(lookupNodeId, lookupRes);
  }

  /**
   * The response pairs this command's tree uid with the client's tree uid and parent node id taken
   * from the query.
   */
  protected GwtSchemaBrowserTreeInfoModel createResponse(GwtLazyTreeNodesQuery command, 
                                                         List<GwtSchemaBrowserTreeNodeModel> models, 
                                                         String serverTreeUId) {
    return new GwtSchemaBrowserTreeInfoModel(serverTreeUId, command.getClientTreeUId(), command.getParentNodeId(), models);  
  }

  protected LazyTreeVisitor<GwtSchemaBrowserTreeNodeModel> buildVisitor(GwtLazyTreeNodeIdentifier lookupNodeId,
                                                                        LazyTreeChildrenStruct<GwtSchemaBrowserTreeNodeModel> lookupRes) {
    return new Visitor(lookupNodeId, lookupRes);
  }

  /**
   * Cubes of the schema that the current role may see.
   */
  private Collection<OlapCube> getAuthorizedCubes(OlapSchema schema) {
    IOlapSchemaPermission schemaPermission = getSchemaPermissions(schema);
    return schema.getCubes(schemaPermission);
  }

  /**
   * Resolves permissions for the cube's own schema. The arguments match the OlapSchema overload.
   */
  private IOlapSchemaPermission getSchemaPermissions(OlapCube cube) {
    return permissions.getSchemasPermissions().getSchemaPermissions(context, cube.getSchema(), true);
  }

  private IOlapSchemaPermission getSchemaPermissions(OlapSchema schema) {
    IOlapSchemasPermission schemasPermissions = permissions.getSchemasPermissions();
    return schemasPermissions.getSchemaPermissions(context, schema, true);
  }

  /**
   * Folder tree for measures. Each node holds a tree node model, and createChildNode links new
   * children to their parent. Folders shared by several measures merge only when getChild matches
   * a freshly built folder node with the one already stored.
   */
  static class MeasureTree extends CdTreeNode<GwtSchemaBrowserTreeNodeModel, MeasureTree>
  {
    @Nullable public MeasureTree(GwtSchemaBrowserTreeNodeModel data, @Nullable MeasureTree parent) {
      super(data, parent);
    }

    @Override
    @NotNull protected MeasureTree createChildNode(GwtSchemaBrowserTreeNodeModel child) {
      return new MeasureTree(child, this);
    }

    /**
     * Returns the deepest folder node. For folders [Sales, Net] from index 0, Sales is found or
     * added, and since size 2 is at least 2 the call recurses at index 1. There Net is added, 2 is
     * less than 3, so the measure goes under Net, and Net is returned up the chain.
     */
    public MeasureTree addPath(List<GwtSchemaBrowserTreeNodeModel> subFolders, int startIdx, 
                               GwtSchemaBrowserTreeNodeModel measure) {
      // The list must hold at least startIdx + 1 entries; a path made only of blank segments is
      // attached to the root by the caller instead.
      GwtSchemaBrowserTreeNodeModel subFolder = subFolders.get(startIdx);
      MeasureTree papa = getChild(subFolder);
      if(papa == null) {
        papa = addChild(subFolder);
      }
      // Recursion continues while there is at least one folder after startIdx. The measure is
      // attached only at the deepest folder.
      if(subFolders.size() >= startIdx+2) {
        papa = papa.addPath(subFolders, startIdx + 1, measure);
      } else {
        papa.addChild(measure);
      }
      return papa;
    }
  }
  
  /**
   * Numbers nodes while the walk runs. parentPath holds the nodes from a schema's child down to
   * the current node, and childrenCount holds, for each depth, the zero-based index of the latest
   * child seen there. Together with schemaName, these give each node its path identifier.
   */
  protected class Visitor extends AbstractLazyTreeVisitor<GwtSchemaBrowserTreeNodeModel> {
    final ArrayList<GwtSchemaBrowserTreeNodeModel> parentPath = new ArrayList<>();
    final IntArrayList childrenCount = new IntArrayList();
    /**
     * Name of the schema whose children are being numbered. When it changes, the top-level counter
     * restarts.
     */
    String schemaName = "";

    public Visitor(GwtLazyTreeNodeIdentifier lookupNodeId, LazyTreeChildrenStruct<GwtSchemaBrowserTreeNodeModel> lookupRes) {
      super(lookupNodeId, lookupRes, LazyTreeSchemaBrowserCommand.this.fromChildPos,
              LazyTreeSchemaBrowserCommand.this.maxChildrenCount);
    }

    /**
     * Children of Dimension nodes may number up to 1000. Every other node uses the inherited
     * limit.
     */
    @Override
    protected int getMaxForChild(GwtSchemaBrowserTreeNodeModel child) {
      if(child.getType() == Dimension) {
        return 1000;
      }
      return super.getMaxForChild(child);
    }

    /**
     * The parent is in the looked-up branch when it has no parent or no id. Otherwise its path
     * identifier decides, and the cast requires the lookup id to be a path identifier.
     */
    @Override
    protected boolean isInBranch(GwtLazyTreeNodeIdentifier lookupNodeId, GwtSchemaBrowserTreeNodeModel parent) {
      if (parent == null || parent.getNodeId() == null) {
        return true;
      }
      return parent.getNodeId().isInBranch((GwtLazyTreePathTreeNodeIdentifier) lookupNodeId);
    }

    /**
     * Sets child's identifier from the counters. With one cube C holding measures dimension M and
     * measures m1 and m2, the ids are C [0], M [0,0], m1 [0,0,0] and m2 [0,0,1]. A second cube
     * gets [1].
     */
    @Override
    protected void handlePath(GwtSchemaBrowserTreeNodeModel parent, GwtSchemaBrowserTreeNodeModel child) {
      if (parent == null) {
        parentPath.clear();
        return;
      }
      // A direct child of a schema restarts the path at depth 0. Within the same schema the top
      // counter advances; a new schema resets it to 0. Only that first counter goes into the id.
      if (parent.getType() == Schema) {
        //schema
        parentPath.clear();
        parentPath.add(child);
        if (schemaName.equals(parent.getNodeId().getSchemaName())) {
          CdCollections.shrinkTo(childrenCount, 1);
          incrementValue(0);
        } else {
          resetValue(0);
          schemaName = parent.getNodeId().getSchemaName();
        }
        child.setNodeId(new GwtLazyTreePathTreeNodeIdentifier(schemaName, CdArrayUtils.toNativeArray(childrenCount, 0, 1)));
      } else {
        //tree path
        int idx = parentPath.indexOf(parent);
        // When the parent is not on the current path, the path restarts with the parent at depth 0
        // and the child at depth 1. The depth-1 counter is reset to 0, while depth 0 keeps its
        // value.
        if (idx < 0) {
          parentPath.clear();
          parentPath.add(parent);
          parentPath.add(child);
          resetValue(parentPath.size() - 1); 
        } else {
          //cut, add
          CdCollections.shrinkTo(parentPath, idx + 1);
          CdCollections.shrinkTo(childrenCount, idx + 2);
          parentPath.add(child);
          incrementValue(parentPath.size() - 1);
        }
        // The id takes one counter per node on the path, from the schema's child down to this
        // child.
        int[] pathAsArray = CdArrayUtils.toNativeArray(childrenCount, 0, parentPath.size());
        child.setNodeId(new GwtLazyTreePathTreeNodeIdentifier(schemaName, pathAsArray));
      }
    }
    
    /**
     * Supplies the node of type More, captioned with the babylon translation of "more".
     */
    @Override
    protected GwtSchemaBrowserTreeNodeModel getMoreChildren() {
      String caption = babylon.translate("more");
      return new GwtSchemaBrowserTreeNodeModel(More, caption);
    }

    /**
     * Adds one to the counter at index. An index past the end creates the counter with 0, so a
     * node's first child gets 0 and the next one gets 1.
     */
    private void incrementValue(int index) {
      if (index >= childrenCount.size()) {
        resetValue(index);
      } else {
        int value = childrenCount.getInt(index);
        childrenCount.set(index, value + 1);
      }
    }

    /**
     * add(index, 0) accepts only an index equal to the current size, so callers move at most one
     * depth past the last counter.
     */
    private void resetValue(int index) {
      if (index >= childrenCount.size()) {
        childrenCount.add(index,0);
      } else {
        childrenCount.set(index, 0);
      }
    }
  }
  
}
