/*
 * Describes a data view supplied by a plugin, where the fields come from a list of CdProperty
 * objects given at construction rather than being written into the class. Both the persistent id
 * and the localization prefix are the simple name of the view class. addRegularProperties adds the
 * inherited properties, then turns each server property, in list order, into a UI field through
 * setupProperty.
 */
package rallemex.iccube.ux.builder.queries.dataview.modeltypes.plugin;

import rallemex.common.property.CdProperty;
import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.builder.model.impl.view.common.OlapBuilderBaseDataView;
import rallemex.iccube.ux.builder.queries.dataview.modeltypes.UxBuilderAbstractDataViewModelType;
import rallemex.iccube.ux.common.field.UxFieldTypeInfo;
import rallemex.iccube.ux.common.query.UxQueryContext;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Json/UI 'descriptor' for the plugin provided data views
 */
public class UxBuilderPluginDataViewModelType<DV extends OlapBuilderBaseDataView> extends UxBuilderAbstractDataViewModelType<DV> {
	/**
	 * Read on every addRegularProperties call, so an empty list yields only the inherited fields.
	 */
	private final List<CdProperty> serverProperties;

	public UxBuilderPluginDataViewModelType(Class<DV> clazz, List<CdProperty> serverProperties) {
		super(clazz.getSimpleName(), clazz);
		this.serverProperties = serverProperties;
	}

	/**
	 * Matches the persistent id, so two plugin classes with the same simple name share both the id
	 * and the localization prefix.
	 */
	@Override
	protected String getPrefixForLocalization() {
		return getServerModelClass().getSimpleName();
	}

	@Override
	protected void doSetupProperties(UxQueryContext context, @Nullable Object modelOwner, @Nullable DV model) {
		super.doSetupProperties(context, modelOwner, model);
	}

	@Override
	protected void addRegularProperties(UxQueryContext context, @Nullable Object modelOwner, @Nullable DV model) {
		super.addRegularProperties(context, modelOwner, model);

		for (CdProperty serverProperty : serverProperties) {
			setupProperty(context, serverProperty, modelOwner, model);
		}
	}

	private void setupProperty(UxQueryContext context, CdProperty serverProperty, @Nullable Object modelOwner, @Nullable DV model) {
		UxFieldTypeInfo defaults = getDefaultFieldType(context, serverProperty, modelOwner, model);

		// The group falls back to "group.tableProps" when the property's group name is empty. The
		// field type, completion and extra actions come from getDefaultFieldType, and the four
		// flags are the property's editable, visible, read-only and mandatory settings in that
		// order.
		addProperty(context, CdStringUtils.coalesceEmpty(serverProperty.getGroupName(), "group.tableProps"), serverProperty, serverProperty.dependsOn(), defaults.type, defaults.completion, defaults.extraActions,
				serverProperty.isEditableUi(), serverProperty.isVisibleInUi(), serverProperty.isReadOnlyInUi(), serverProperty.isMandatoryInUI());
	}
}
