/*
 * Reply payload that carries one wizard definition, stored as given.
 */
package rallemex.iccube.ux.builder.queries.wizarddef;

import rallemex.iccube.ux.common.reply.payload.UxReplyPayload;

public class UxWizardDefReplyPayload extends UxReplyPayload {

	private final UxWizardDef wizardDef;

	public UxWizardDefReplyPayload(UxWizardDef wizardDef) {
		this.wizardDef = wizardDef;
	}
}
