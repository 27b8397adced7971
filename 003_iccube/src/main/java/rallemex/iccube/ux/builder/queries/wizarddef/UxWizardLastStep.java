/*
 * Describes a wizard's closing step: a caption, an info text, its actions, and an optional
 * precondition set after construction.
 */
package rallemex.iccube.ux.builder.queries.wizarddef;

import rallemex.iccube.ux.UxSerializable;
import rallemex.iccube.ux.common.action.UxAction;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxWizardLastStep implements UxSerializable {

	private final String caption;
	private final String info;
	private final List<UxAction> actions;
	@Nullable
	private UxAction preCondition;

	public UxWizardLastStep(String caption, String info, UxAction... actions) {
		this.caption = caption;
		this.info = info;
		// Arrays.asList gives a fixed-size list backed by the varargs array; passing no actions
		// yields an empty list.
		this.actions = Arrays.asList(actions);
	}

	/**
	 * Fluent setter that changes this instance and returns it, so it can be chained straight after
	 * the constructor.
	 */
	public UxWizardLastStep withPreCondition(UxAction preCondition) {
		this.preCondition = preCondition;
		return this;
	}
}
