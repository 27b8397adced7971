/*
 * Keeps wizard tables keyed by the identifier of the table each one mirrors.
 */
package rallemex.iccube.ux.builder.queries.wizard;

import rallemex.iccube.ux.common.type.UxMap;

import java.util.List;

public class X_Wizard {
	private final UxMap<String, X_WizardTable> tables;
	X_Wizard(){
		tables = new UxMap<>();
	}
	public void fakeWizard(List<X_ExistingTable> tables) {
		// The parameter shadows the field, so this.tables names the map.
		tables.forEach(v->this.tables.put(v.getUUID(), new X_WizardTable(v)));
	}

}
