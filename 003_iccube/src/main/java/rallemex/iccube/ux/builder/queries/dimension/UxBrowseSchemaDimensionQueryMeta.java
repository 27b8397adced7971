/*
 * Describes the BrowseSchemaDimension query: it turns request parameters into a
 * UxBrowseSchemaDimensionQuery and builds the client action that issues such a request. The action
 * names the same five parameters the parser reads. It pre-fills the dimension name and tree id and
 * leaves the node path and the more-paging pair empty for the client to set on each call.
 */
package rallemex.iccube.ux.builder.queries.dimension;

import rallemex.iccube.ux.UxActionContinuationKind;
import rallemex.iccube.ux.builder.UxSchemaBuilderQueryMeta;
import rallemex.iccube.ux.builder.common.UxSchemaId;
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

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxBrowseSchemaDimensionQueryMeta extends UxSchemaBuilderQueryMeta {
  /**
   * Single shared instance; createAction binds every action it builds to this one.
   */
  public static final UxBrowseSchemaDimensionQueryMeta BrowseSchemaDimension = new UxBrowseSchemaDimensionQueryMeta();

  protected UxBrowseSchemaDimensionQueryMeta() {
    super(UxConsoleConstants.QueryName.BrowseSchemaDimension);
  }

  /**
   * The parameter names read here must stay in step with the field names declared in createAction,
   * since that action supplies them.
   */
  @Override
  protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException {
    // The dimension name and tree id use the getter for parameters that must be present, because
    // the query needs both to find the cached schema and the dimension.
    String schemaDimensionName = params.getExistingStringParameter("schemaDimensionName");
    String treeId = params.getExistingStringParameter("treeId");
    // The other three values may come back null: a null nodeId gives the query no path to expand,
    // and a null moreParentNodeId keeps it on the node-expansion route.
    List<Integer> nodeId = params.getIntegersParameter("nodeId");
    List<Integer> moreParentNodeId = params.getIntegersParameter("moreParentNodeId");
    Integer moreParentPos = params.getIntegerParameter("moreParentPos");
    return new UxBrowseSchemaDimensionQuery(this, params.getRequestId(), schemaId, schemaDimensionName, treeId, nodeId, moreParentNodeId, moreParentPos);
  }

  /**
   * Builds the action a client triggers to browse one dimension of schemaId. schemaDimensionName
   * and treeId travel as pre-set string values, while nodeId, moreParentNodeId and moreParentPos
   * are added with empty values. The treeId given here is the session cache key under which the
   * query later looks up the schema, so it must be the id the schema was cached with. The RESULT
   * continuation is set on the action before it is built.
   */
  @Nullable
  public static UxAction createAction(UxQueryContext context, UxSchemaId schemaId, String schemaDimensionName, String treeId) {
    UxBabylonService babylon = context.getUxBabylonService();
    // Each field receives the context's translation service, and the fields appear in the same
    // order the parser reads them.
    return new UxActionBuilder(context, BrowseSchemaDimension, schemaId).withParams(new UxField(babylon,
                                                                                                 "schemaDimensionName",
                                                                                                 new UxFieldMeta(UxFieldTypes.STRING, false, true, true),
                                                                                                 new UxFieldValue(schemaDimensionName)
                                                                                    ),
                                                                                    new UxField(babylon,
                                                                                                "treeId",
                                                                                                new UxFieldMeta(UxFieldTypes.STRING, false, true, true),
                                                                                                new UxFieldValue(treeId)
                                                                                    ),
                                                                                    new UxField(babylon,
                                                                                                "nodeId",
                                                                                                new UxFieldMeta(UxFieldTypes.STRING,
                                                                                                                false,
                                                                                                                false,
                                                                                                                false
                                                                                                ),
                                                                                                new UxFieldValue()
                                                                                    ),
                                                                                    new UxField(babylon,
                                                                                                "moreParentNodeId",
                                                                                                new UxFieldMeta(UxFieldTypes.STRING,
                                                                                                                true,
                                                                                                                false,
                                                                                                                false
                                                                                                ),
                                                                                                new UxFieldValue()
                                                                                    ),
                                                                                    new UxField(babylon,
                                                                                                "moreParentPos",
                                                                                                new UxFieldMeta(UxFieldTypes.INTEGER,
                                                                                                                true,
                                                                                                                false,
                                                                                                                false
                                                                                                ),
                                                                                                new UxFieldValue()
                                                                                    )
    ).withContinuation(UxActionContinuationKind.RESULT).build();
  }
}
