/*
 * Groups dimension and measure descriptions under one table identifier.
 */
package rallemex.iccube.ux.builder.queries.wizard;

import java.util.List;

public class X_OlapEntitiesByTable {
	String tableUUID;
	private List<X_OlapDimension> dimensions;
	private List<X_OlapMeasures> measures;
	
}
