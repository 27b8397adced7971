/*
 * Serialisable description of one wizard step. It holds the caption, optional help text and flags
 * controlling optionality, validation and automatic advance. It also holds an optional model with
 * its property filter, optional actions, and editor layout metadata built from two layout flags at
 * construction.
 */
package rallemex.iccube.ux.builder.queries.wizarddef;

import rallemex.iccube.builder.ux.meta.common.model.UxModelPropertyFilter;
import rallemex.iccube.ux.UxSerializable;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.field.UxFieldEditorMeta;
import rallemex.iccube.ux.common.field.UxHelpText;
import rallemex.iccube.ux.common.model.UxModel;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxWizardDefStep implements UxSerializable {
	private final String id;
	private final String caption;

	@Nullable
	private final UxHelpText description;
	private final boolean optional;
	private final boolean validate;
	private final boolean autoNext;

	/**
	 * Derived rather than passed in: the constructor's two layout flags are folded into this one
	 * editor meta value.
	 */
	private final UxFieldEditorMeta modelEditorMeta;
	@Nullable
	private final UxModel model;
	@Nullable
	private final UxModelPropertyFilter modelProps;

	@Nullable
	private final List<UxAction> actions;

	public UxWizardDefStep(String id, String caption, @Nullable UxHelpText description, boolean optional, boolean validate,
		boolean autoNext, boolean modelHideFieldName, boolean modelFullWidth, @Nullable UxModel model, @Nullable UxModelPropertyFilter modelProps, @Nullable List<UxAction> actions) {
		this.id = id;
		this.caption = caption;
		this.description = description;
		this.optional = optional;
		this.validate = validate;
		this.autoNext = autoNext;

		// Argument order differs from the constructor's: create takes full width first and hide
		// field name second, so swapping them changes the layout.
		this.modelEditorMeta = UxFieldEditorMeta.create(modelFullWidth, modelHideFieldName);
		this.model = model;
		this.modelProps = modelProps;

		this.actions = actions;
	}
}
