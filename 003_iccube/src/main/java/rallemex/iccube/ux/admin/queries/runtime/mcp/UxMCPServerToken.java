/*
 * Action result that holds the token string returned by the MCP token-creation query.
 */
package rallemex.iccube.ux.admin.queries.runtime.mcp;

import rallemex.iccube.ux.UxActionResult;

public class UxMCPServerToken extends UxActionResult {
  private final String token;

  public UxMCPServerToken(String token) {
    this.token = token;
  }

}
