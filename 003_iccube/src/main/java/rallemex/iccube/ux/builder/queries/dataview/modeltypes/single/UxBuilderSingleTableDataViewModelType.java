/*
 * Adds one editable property, the tabular data source, to data views that read a single table. It
 * sits in the table-properties group as a string field whose completion lists the table names of
 * the current schema. Subclasses such as the sort view add their own properties after calling this
 * one.
 */
package rallemex.iccube.ux.builder.queries.dataview.modeltypes.single;

import rallemex.iccube.builder.model.impl.view.common.OlapBuilderSingleTableDataView;
import rallemex.iccube.ux.admin.queries.completion.UxCompleteQueryMeta;
import rallemex.iccube.ux.admin.queries.completion.UxCompletionType;
import rallemex.iccube.ux.builder.queries.dataview.modeltypes.UxBuilderAbstractDataViewModelType;
import rallemex.iccube.ux.builder.queries.tabulardata.UxTabularDataMetaHelper;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.query.UxQueryContext;

import org.jetbrains.annotations.Nullable;

public abstract class UxBuilderSingleTableDataViewModelType<DV extends OlapBuilderSingleTableDataView> extends UxBuilderAbstractDataViewModelType<DV> {
  protected UxBuilderSingleTableDataViewModelType(String persistentId, Class<DV> serverModelClass) {
    super(persistentId, serverModelClass);
  }

  /**
   * Calls the parent first so the common properties come before the table property. Owner and
   * model may be null and are only forwarded, since the table-name completion needs nothing but
   * the schema name from the context.
   */
  @Override
  protected void addRegularProperties(UxQueryContext context, @Nullable Object modelOwner, @Nullable DV model) {
    super.addRegularProperties(context, modelOwner, model);

    String schemaName = context.getSchemaName();
    addProperty(context,
                "group.tableProps",
                OlapBuilderSingleTableDataView.TABULAR_DATA,
                UxFieldTypes.STRING,
                UxCompleteQueryMeta.createAction(context, UxCompletionType.tableNames, schemaName),
                UxTabularDataMetaHelper.createExtraActions(context),
                true,
                true,
                false,
                true
    );
  }
}
