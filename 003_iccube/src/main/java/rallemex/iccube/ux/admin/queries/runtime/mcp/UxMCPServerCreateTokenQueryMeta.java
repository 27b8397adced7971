/*
 * Single meta for the MCP token-creation query. parseQuery reads the tokenTTL request parameter
 * and builds a UxMCPServerCreateTokenQuery from it. createAction describes the UI action that
 * collects that parameter and then shows the result.
 */
package rallemex.iccube.ux.admin.queries.runtime.mcp;

import rallemex.iccube.ux.UxActionContinuationKind;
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

public class UxMCPServerCreateTokenQueryMeta extends UxMCPServerQueryMeta {
  /**
   * Shared instance: the constructor is private, so every parse and every action goes through this
   * one object.
   */
  public static final UxMCPServerCreateTokenQueryMeta MCPServerCreateToken = new UxMCPServerCreateTokenQueryMeta();

  private UxMCPServerCreateTokenQueryMeta() {
    super(UxConsoleConstants.QueryName.MCPServerCreateToken);
  }

  @Override
  public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
    // The parameter may be null or blank; the query's constructor turns both into null.
    String tokenTTL = params.getStringParameter("tokenTTL");
    return new UxMCPServerCreateTokenQuery(this, params.getRequestId(), tokenTTL);
  }

  @Nullable
  public static UxAction createAction(UxQueryContext context) {
    UxBabylonService babylon = context.getUxBabylonService();
    // The action continues with the RESULT view, is placed at position 2, and offers a single
    // string field named tokenTTL that starts with an empty value.
    return new UxActionBuilder(context, MCPServerCreateToken)
      .withContinuation(UxActionContinuationKind.RESULT)
      .withPlacement(2)
      .withParams(
        new UxField(babylon, "tokenTTL", new UxFieldMeta(UxFieldTypes.STRING, true, false, false), new UxFieldValue())
      )
      .build();
  }

}
