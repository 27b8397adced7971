/*
 * Result payload for a dimension browse: the dimension name, the id of the loaded temporary schema
 * behind the tree, the action to browse further, and the first fetched tree.
 */
package rallemex.iccube.ux.builder.queries.dimension;

import rallemex.iccube.ux.UxActionResult;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.mdx.queries.browser.result.UxSchemaBrowsingTree;

public class UxDimensionBrowse extends UxActionResult {

  @SuppressWarnings({"unused", "FieldCanBeLocal"})
  private final String dimensionName;
  @SuppressWarnings({"unused", "FieldCanBeLocal"})
  private final String treeId;
  @SuppressWarnings("unused")
  private final UxAction browse;
  @SuppressWarnings("unused")
  private final UxSchemaBrowsingTree iTree;

  public UxDimensionBrowse(String dimensionName, String treeId, UxAction browse, UxSchemaBrowsingTree iTree) {
    this.dimensionName = dimensionName;
    // treeId is the uuid of the temporary schema built by UxDimensionBrowseQuery, the same uuid it
    // is cached under in the session.
    this.treeId = treeId;
    this.browse = browse;
    this.iTree = iTree;
  }

}
