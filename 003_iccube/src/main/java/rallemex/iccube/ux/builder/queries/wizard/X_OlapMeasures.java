/*
 * Package-visible fields describing a measure: column, name, aggregation, script.
 */
package rallemex.iccube.ux.builder.queries.wizard;

public class X_OlapMeasures {
	String colUUID;
	String name;
	String aggrType;
	String script;
}
