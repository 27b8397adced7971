/*
 * Wizard model of a schema: data source tables keyed by identifier, an entity map that starts
 * empty, and wizard state.
 */
package rallemex.iccube.ux.builder.queries.wizard;

import rallemex.iccube.ux.common.type.UxMap;

import java.util.List;

public class X_Schema {
	private String schemaName;
	X_Wizard wizard;
	private final UxMap<String, X_ExistingTable> dsTables;
	private final UxMap<String, X_OlapEntitiesByTable> entities;

	X_Schema(List<X_ExistingTable> xtables, String schemaName) {
		this.dsTables = new UxMap<>(xtables, X_ExistingTable::getUUID);
		this.wizard = new X_Wizard();
		this.entities = new UxMap<>();
		this.schemaName = schemaName;
	}

	/**
	 * Delegates to the wizard, which adds one wizard table for each given table.
	 */
	public void fakeWizard(List<X_ExistingTable> xtables) {
		wizard.fakeWizard(xtables);
		
	}


}
