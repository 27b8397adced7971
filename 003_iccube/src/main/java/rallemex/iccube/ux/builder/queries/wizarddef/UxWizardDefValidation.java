/*
 * Action result reporting which step is active, the step list and an optional use case title, all
 * stored as given.
 */
package rallemex.iccube.ux.builder.queries.wizarddef;

import rallemex.iccube.ux.UxActionResult;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxWizardDefValidation extends UxActionResult {

	private final int activeStep;
	private final List<UxWizardDefStep> steps;
	@Nullable
	private final String useCaseTitle;

	public UxWizardDefValidation(int activeStep, List<UxWizardDefStep> steps, @Nullable String useCaseTitle) {
		this.activeStep = activeStep;
		this.steps = steps;
		this.useCaseTitle = useCaseTitle;
	}
}
