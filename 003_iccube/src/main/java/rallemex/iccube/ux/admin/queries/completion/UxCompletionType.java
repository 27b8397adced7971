/*
 * Completion kinds, matched by exact constant name. canCache is true only for groupByAggregations,
 * which sets the caching bit in createAction.
 */
package rallemex.iccube.ux.admin.queries.completion;

import rallemex.iccube.ux.UxSerializable;

public enum UxCompletionType implements UxSerializable {

	cubeNames,
	cubeNamesEx, // returns cube uuid keys
	columnNames,
	dataTypedSourceNames,
	deployedSchema,
	deployedSchemaDefFile,
	groupByAggregations,
	loadedSchema,
	role,
	schemaSnapshot,
	tableNames,
	tenant;

	public boolean canCache() {
		return this == groupByAggregations;
	}
}
