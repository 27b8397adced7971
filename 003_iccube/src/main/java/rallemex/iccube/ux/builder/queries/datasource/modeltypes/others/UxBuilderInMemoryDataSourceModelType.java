/*
 * Registers the in-memory data source under "dataSourceInMemory". It overrides nothing, so its
 * form holds only what UxBuilderAbstractDataSourceModelType sets up.
 */
package rallemex.iccube.ux.builder.queries.datasource.modeltypes.others;

import rallemex.iccube.builder.datasource.memory.OlapBuilderInMemoryDataSource;
import rallemex.iccube.ux.builder.queries.datasource.modeltypes.UxBuilderAbstractDataSourceModelType;

public class UxBuilderInMemoryDataSourceModelType extends UxBuilderAbstractDataSourceModelType<OlapBuilderInMemoryDataSource> {

  protected UxBuilderInMemoryDataSourceModelType() {
    super("dataSourceInMemory", OlapBuilderInMemoryDataSource.class);
  }
}
