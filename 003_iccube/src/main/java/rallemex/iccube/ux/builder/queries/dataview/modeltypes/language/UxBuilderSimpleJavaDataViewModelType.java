/*
 * Model type for simple Java data views, registered as viewJavaSimple. On top of the shared
 * language-view properties, it adds two Java editors in the code group, one for imports and one
 * for code. Each editor gets its own completion kind.
 */
package rallemex.iccube.ux.builder.queries.dataview.modeltypes.language;

import rallemex.iccube.builder.model.impl.view.javasimple.OlapBuilderSimpleJavaDataView;
import rallemex.iccube.ux.builder.code.queries.UxCodeCompletionKind;
import rallemex.iccube.ux.builder.code.queries.UxCodeCompletionQueryMeta;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.field.UxFieldEditorMeta;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.query.UxQueryContext;

import org.jetbrains.annotations.Nullable;

public class UxBuilderSimpleJavaDataViewModelType
        extends UxBuilderBaseLanguageDataViewModelType<OlapBuilderSimpleJavaDataView> {
    protected UxBuilderSimpleJavaDataViewModelType() {
        super("viewJavaSimple", OlapBuilderSimpleJavaDataView.class);
    }

    @Override
    protected void addRegularProperties(UxQueryContext context, @Nullable Object modelOwner,
            @Nullable OlapBuilderSimpleJavaDataView model) {
        // Super runs first, so the shared language-view properties precede both code editors.
        super.addRegularProperties(context, modelOwner, model);

        UxAction importCompletion = UxCodeCompletionQueryMeta.createAction(context,
                UxCodeCompletionKind.JAVA_VIEW_IMPORT);
        // Imports are registered before the code and use JAVA_VIEW_IMPORT completion.
        addProperty(context, GROUP_CODE, OlapBuilderSimpleJavaDataView.IMPORT_STRING, null, UxFieldTypes.JAVA,
                UxFieldEditorMeta.createForPreview(), importCompletion, true, true, false, false);
        UxAction codeCompletion = UxCodeCompletionQueryMeta.createAction(context, UxCodeCompletionKind.JAVA_VIEW_CODE);
        // The code editor uses JAVA_VIEW_CODE completion, the same kind the Java data view uses
        // for its code.
        addProperty(context, GROUP_CODE, OlapBuilderSimpleJavaDataView.JAVA_CODE, null, UxFieldTypes.JAVA,
                UxFieldEditorMeta.createForPreview(), codeCompletion, true, true, false, true);
    }
}
