/*
 * Pairs a data source definition with one of its table definitions and reads names, id and
 * description through them. Its uniqueName turns the pair into a UxBuilderTablePathName.
 */
package rallemex.iccube.ux.builder.model;

import rallemex.iccube.builder.model.def.IOlapBuilderDataSource;
import rallemex.iccube.builder.model.def.IOlapBuilderDataTableDef;

import org.jetbrains.annotations.Nullable;

public class UxBuilderTableReference {
  public final IOlapBuilderDataSource dataSource;
  public final IOlapBuilderDataTableDef table;

  public UxBuilderTableReference(IOlapBuilderDataSource dataSource, IOlapBuilderDataTableDef table) {
    this.dataSource = dataSource;
    this.table = table;
  }

  public String getDataSourceName() {
    return dataSource.getName();
  }

  public String getTableName() {
    return table.getName();
  }

  @Nullable
  public String getTableDescription() {
    return table.getDescription();
  }

  /**
   * This id is the key that UxBuilderSchemaUsageHelper filters on and that
   * UxBuilderTabularDataUsage looks up.
   */
  public String getTableId() {
    return table.getId();
  }

  /**
   * Builds a new path name on each call from the current names of the source and the table.
   */
  public UxBuilderTablePathName uniqueName() {
    return UxBuilderTablePathName.create(dataSource, table);
  }
}
