/*
 * Mirrors one existing table for the wizard: one wizard column per existing column, keyed by the
 * same identifier.
 */
package rallemex.iccube.ux.builder.queries.wizard;

import rallemex.iccube.ux.common.type.UxMap;

import java.util.List;
import java.util.stream.Collectors;

public class X_WizardTable {

	String underlyingTableUUID;
	UxMap<String, X_WizardColumn> columns;

	public X_WizardTable(X_ExistingTable x_table) {

		this.underlyingTableUUID = x_table.getUUID();

		// Iterates the existing table's column map values, so each wizard column keeps its source
		// column's identifier.
		List<X_WizardColumn> cols = x_table.getColumns().values().stream().map(X_WizardColumn::new)
				.collect(Collectors.toList());

		this.columns = new UxMap<>(cols, X_WizardColumn::getUuid);

	}

}
