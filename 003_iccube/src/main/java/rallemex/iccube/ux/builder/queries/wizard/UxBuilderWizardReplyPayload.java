/*
 * Wraps a single X_Schema value as a wizard reply payload.
 */
package rallemex.iccube.ux.builder.queries.wizard;

public class UxBuilderWizardReplyPayload {

	private final X_Schema schema;

	public UxBuilderWizardReplyPayload(X_Schema schema) {
		this.schema = schema;
	}
}
