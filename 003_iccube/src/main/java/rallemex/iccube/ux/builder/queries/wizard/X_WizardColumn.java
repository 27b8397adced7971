/*
 * Points back to an existing column through its copied identifier.
 */
package rallemex.iccube.ux.builder.queries.wizard;

public class X_WizardColumn {
	String UUID_ref;
	String type;

	public X_WizardColumn(X_ExistingColumn c) {
		this.UUID_ref = c.getUUID();
	}

	public String getUuid() {
		return UUID_ref;
	}

}
