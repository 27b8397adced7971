/*
 * Serves schema browser lazy tree queries, allowed only for roles whose application permissions
 * enable the MDX IDE. The handler picks at most one schema to browse, taken through the engine's
 * authorized lookup in READ lock mode. It then builds a lazy tree command over that list and
 * returns the command's tree model. The schema comes from the parent node id when that names one.
 * Otherwise it comes from the query's schema field, and in that case the query is rewritten so the
 * command starts below that schema. The command is built by an overridable factory method, so
 * subclasses can substitute another command.
 */
package rallemex.iccube.gwt.server.requesthandler.schemabrowser;

import rallemex.iccube.authorization.permissions.applications.OlapRoleApplicationPermissions;
import rallemex.iccube.authorization.permissions.common.OlapRoleAuthorizationException;
import rallemex.iccube.gwt.base.shared.widget.lazytree.model.GwtLazyTreeModel;
import rallemex.iccube.gwt.base.shared.widget.lazytree.model.GwtLazyTreePathTreeNodeIdentifier;
import rallemex.iccube.gwt.server.requesthandler.common.GwtAbstractOlapEngineQueryHandler;
import rallemex.iccube.gwt.server.requesthandler.common.GwtAbstractQueryHandler;
import rallemex.iccube.gwt.shared.portlets.schemabrowser.command.GwtSchemaBrowserLazyTreeQuery;
import rallemex.iccube.gwt.shared.portlets.schemabrowser.model.GwtSchemaBrowserTreeInfoModel;
import rallemex.iccube.olap.component.OlapEngineComponent;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.component.context.OlapRuntimeContext;
import rallemex.iccube.olap.schema.IOlapSchema;
import rallemex.iccube.olap.schema.OlapSchema;
import rallemex.iccube.request.task.IcCubeSchemaAccessLockMode;
import rallemex.iccube.server.request.request.common.IcCubeServerRequestContext;
import rallemex.iccube.server.request.request.gwt.IcCubeGwtServerRequestContext;

import java.util.ArrayList;
import java.util.List;

public class GwtSchemaBrowserLazyTreeQueryHandler extends GwtAbstractOlapEngineQueryHandler<GwtSchemaBrowserLazyTreeQuery, GwtSchemaBrowserTreeInfoModel> {
  @Override
  protected GwtAbstractQueryHandler.AssertProcessor createAssertRequestAuthorizedProcessor() {
    // Authorization only checks that the MDX IDE is enabled; the assertion throws
    // OlapRoleAuthorizationException otherwise.
    return new GwtAbstractQueryHandler.AssertProcessor<GwtSchemaBrowserLazyTreeQuery>() {
      @Override
      public void assertRequestAuthorized(IcCubeServerRequestContext requestContext, GwtSchemaBrowserLazyTreeQuery request, OlapRoleApplicationPermissions permissions) throws OlapRoleAuthorizationException {
        permissions.assertMdxIdeEnabled();
      }
    };
  }

  @Override
  protected final GwtSchemaBrowserTreeInfoModel handleImpl(IcCubeGwtServerRequestContext icCubeServerRequestContext, GwtSchemaBrowserLazyTreeQuery serverRequest) {
    OlapEngineRequestContext olapEngineRequestContext = icCubeServerRequestContext.getOlapEngineRequestContext();
    OlapEngineComponent olapEngine = olapEngineRequestContext.getOlapEngineComponent();

    GwtLazyTreePathTreeNodeIdentifier path = serverRequest.getParentNodeId();

    List<IOlapSchema> allSchemas;
    // A schema name carried by the parent node id takes precedence over the query's own schema
    // field.
    if (path != null && (path.getSchemaName() != null)) {
      allSchemas = new ArrayList<>();
      OlapSchema schema = olapEngine.getAuthorizedSchema(olapEngineRequestContext, IcCubeSchemaAccessLockMode.READ, path.getSchemaName());
      // When the authorized lookup returns null, the list stays empty and the command receives no
      // schema.
      if (schema != null) {
        allSchemas.add(schema);
      }
    } else {
      // Fallback when the parent node id is absent or names no schema; with no schema field
      // either, the list stays empty.
      allSchemas = new ArrayList<>();

      String schemaName = serverRequest.getSchema();
      if (schemaName != null) {
        OlapSchema schema = olapEngine.getAuthorizedSchema(olapEngineRequestContext, IcCubeSchemaAccessLockMode.READ, schemaName);
        if (schema != null) {
          allSchemas.add(schema);
          // Rewrites the request so the command treats the schema node as the parent being
          // expanded.
          serverRequest.setParentNodeId(new GwtLazyTreePathTreeNodeIdentifier(schemaName));
        }
      }
    }

    OlapRuntimeContext rContext = olapEngineRequestContext.asRuntimeContext();
    // The engine's schemas UUID is turned into a string by concatenation and passed to the command
    // as the engine uid.
    LazyTreeSchemaBrowserCommand lazyTreeCommand = createLazyTreeSchemaBrowserCommand(icCubeServerRequestContext, serverRequest, "" + olapEngine.getSchemasUuid(rContext), allSchemas);
    GwtLazyTreeModel treeInfo = lazyTreeCommand.call();
    // The command must produce a GwtSchemaBrowserTreeInfoModel, otherwise this cast throws
    // ClassCastException.
    return (GwtSchemaBrowserTreeInfoModel) treeInfo;
  }

  protected LazyTreeSchemaBrowserCommand createLazyTreeSchemaBrowserCommand(IcCubeServerRequestContext icCubeServerRequestContext, GwtSchemaBrowserLazyTreeQuery serverRequest, String engineUid, Iterable<IOlapSchema> allSchemas) {
    // The per-node children cap comes from the server properties on every request.
    int maxChildrenCount = icCubeServerRequestContext.getServerProperties().getMaxChildrenCountForSchemaBrowser();
    return new LazyTreeSchemaBrowserCommand(icCubeServerRequestContext, maxChildrenCount, serverRequest, engineUid, allSchemas);
  }
}
