/*
 * Model type for time wizard hierarchies, stored under id "hierarchyTimeWizard". On top of the
 * All-level properties it adds a locale field to the props group. In the advanced group it adds
 * the Excel timeline support choice after the folder name.
 */
package rallemex.iccube.ux.builder.queries.hierarchy.modeltypes;

import rallemex.iccube.builder.model.impl.hierarchy.OlapBuilderExcelTimeLineSupport;
import rallemex.iccube.builder.model.impl.hierarchy.OlapBuilderTimeWizardHierarchy;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.processor.UxBabylonService;

import org.jetbrains.annotations.Nullable;

public class UxBuilderTimeWizardHierarchyModelType extends UxBuilderBaseWithAllHierarchyModelType<OlapBuilderTimeWizardHierarchy>
{
	protected UxBuilderTimeWizardHierarchyModelType()
	{
		super( "hierarchyTimeWizard", OlapBuilderTimeWizardHierarchy.class );
	}

	@Override
	protected void doSetupProperties( UxQueryContext context, @Nullable Object modelOwner, @Nullable OlapBuilderTimeWizardHierarchy model )
	{
		// The advanced hook below runs inside this super call, so the timeline option is
		// registered before the locale field.
		super.doSetupProperties( context, modelOwner, model );

		UxBabylonService babylon = context.getUxBabylonService();
		// The locale field is built from the translation service, unlike the plain string and
		// boolean fields.
		addProperty( context, GROUP_PROPS, OlapBuilderTimeWizardHierarchy.LOCALE, UxFieldTypes.LOCALE( babylon ), true, false, false );
	}

	@Override
	protected void doSetupAdvancedProps( UxQueryContext context, Object modelOwner, @Nullable OlapBuilderTimeWizardHierarchy model )
	{
		// The folder name from the base is added first, then the timeline support choice.
		super.doSetupAdvancedProps( context, modelOwner, model );

		UxBabylonService babylon = context.getUxBabylonService();
		addProperty( context, GROUP_ADVANCED, OlapBuilderTimeWizardHierarchy.EXCEL_TIME_LINE_SUPPORT, UxFieldTypes.ENUM( babylon, OlapBuilderExcelTimeLineSupport.class ), true, false, false );
	}
}
