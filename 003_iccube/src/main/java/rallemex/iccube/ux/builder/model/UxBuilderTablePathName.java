/*
 * Two-part path name, data source first and table second, kept in the part list of
 * UxBuilderPathName. It can be built from plain names, from source and table definitions, or from
 * a URL parameter value, and duplicate makes a copy with a derived table name.
 */
package rallemex.iccube.ux.builder.model;

import rallemex.iccube.builder.model.def.IOlapBuilderDataSource;
import rallemex.iccube.builder.model.def.IOlapBuilderDataTableDef;
import rallemex.iccube.builder.model.def.IOlapBuilderNamedDef;
import rallemex.iccube.ux.common.query.UxQueryParserException;

import java.util.Arrays;
import java.util.List;

public class UxBuilderTablePathName extends UxBuilderPathName {

  protected UxBuilderTablePathName(List<String> parts) {
    super(parts);
  }

  public String getDataSourceName() {
    return getPart(0);
  }

  public String getTableName() {
    return getPart(1);
  }

  public static UxBuilderTablePathName create(String dataSource, String table) {
    return new UxBuilderTablePathName(Arrays.asList(dataSource, table));
  }

  public static UxBuilderTablePathName create(IOlapBuilderDataSource dataSource, IOlapBuilderDataTableDef table) {
    return new UxBuilderTablePathName(Arrays.asList(dataSource.getName(), table.getName()));
  }

  /**
   * Parts are parsed by the inherited createPartsFromUrlParam, and its UxQueryParserException goes
   * straight to the caller.
   */
  public static UxBuilderTablePathName createFromUrlParam(String param, String value) throws UxQueryParserException {
    List<String> parts = createPartsFromUrlParam(param, value);
    return new UxBuilderTablePathName(parts);
  }

  /**
   * Same text as toString, e.g. source "sales" and table "orders" give "sales / orders".
   */
  public String asString() {
    return getDataSourceName() + " / " + getTableName();
  }

  @Override
  public String toString() {
    return getDataSourceName() + " / " + getTableName();
  }

  /**
   * Keeps the data source and passes the table name through IOlapBuilderNamedDef.copyName.
   */
  public UxBuilderTablePathName duplicate() {
    return create(getDataSourceName(), IOlapBuilderNamedDef.copyName(getTableName()));
  }

}
