/*
 * Action result for a folder listing, bundling table options, table headers, the listed folder's
 * path and its entries. Each field is assigned once in the constructor and keeps the references it
 * was given.
 */
package rallemex.iccube.ux.admin.queries.docs;

import rallemex.iccube.ux.UxActionResult;
import rallemex.iccube.ux.common.table.UxTableHeaders;
import rallemex.iccube.ux.common.table.UxTableOptions;

import java.util.List;

public class UxDocsEntryList extends UxActionResult {

  private final UxTableOptions tableOptions;

  private final UxTableHeaders tableHeader;

  private final UxDocsEntryPath path;

  private final List<UxDocsEntry> entries;

  public UxDocsEntryList(UxTableOptions tableOptions, UxTableHeaders tableHeader, UxDocsEntryPath path, List<UxDocsEntry> entries) {
    this.tableOptions = tableOptions;
    this.tableHeader = tableHeader;
    this.path = path;
    this.entries = entries;
  }
}
