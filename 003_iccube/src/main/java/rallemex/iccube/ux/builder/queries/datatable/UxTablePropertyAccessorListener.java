/*
 * Adapts the order of column lists between the server table and the UI model. When read from the
 * server, the table's persistent columns or a view's columns are copied and sorted with
 * SORTED_COLUMNS for display. When written back, the UI list is placed again at the server table's
 * own column positions, looked up by column name. Null values and all other properties pass
 * through unchanged. Writing column properties needs the server table given to the constructor.
 */
package rallemex.iccube.ux.builder.queries.datatable;

import rallemex.common.exception.CdError;
import rallemex.common.property.CdProperty;
import rallemex.iccube.builder.model.def.IOlapBuilderDataColumnDef;
import rallemex.iccube.builder.model.def.IOlapBuilderDataTableDef;
import rallemex.iccube.builder.model.impl.table.OlapBuilderBaseDataTable;
import rallemex.iccube.builder.model.impl.view.common.OlapBuilderBaseDataView;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.common.model.UxModelPropertyAccessorListener;
import rallemex.iccube.ux.common.reply.UxErrorCode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class UxTablePropertyAccessorListener implements UxModelPropertyAccessorListener
{
	private final IOlapBuilderDataTableDef table;

	/**
	 * Without a table this listener still handles reads, but writing a column property throws.
	 */
	public UxTablePropertyAccessorListener()
	{
		this(null);
	}

	public UxTablePropertyAccessorListener(@Nullable IOlapBuilderDataTableDef table)
	{
		this.table = table;
	}

	@SuppressWarnings("unchecked")
	@Override
	@Nullable
	public Object afterGetFromServer(CdProperty property, @Nullable Object value)
	{
		if (value == null)
			return null;

		if (property == OlapBuilderBaseDataTable.ALL_PERSISTENT_COLUMNS || property == OlapBuilderBaseDataView.COLUMNS)
		{
			// The list is copied so the server's own list is never reordered in place.
			List<IOlapBuilderDataColumnDef> sortedColumns = new ArrayList<>();
			sortedColumns.addAll((List<IOlapBuilderDataColumnDef>)value);
			sortedColumns.sort(IOlapBuilderDataColumnDef.SORTED_COLUMNS);
			return sortedColumns;
		}

		return value;
	}

	@SuppressWarnings("unchecked")
	@Override
	@Nullable
	public Object beforeSetToServer(CdProperty property, @Nullable Object value)
	{
		if (value == null)
			return null;

		if (property == OlapBuilderBaseDataTable.ALL_PERSISTENT_COLUMNS || property == OlapBuilderBaseDataView.COLUMNS)
		{
			if (table == null)
				throw new RuntimeException("internal error: missing server side table");

			// Example: with positions {a:0, b:1, c:2}, a UI list [c, a, b] fills the array as [a,
			// b, c]. A UI column whose name is not among the table's columns fails with
			// BUILDER_DT_COLUMNS_MISMATCH.
			final Map<String, Integer> columnPositions = table.createAllColumnsPositions();
			final List<IOlapBuilderDataColumnDef> sortedColumnsUI = (List<IOlapBuilderDataColumnDef>)value;
			final IOlapBuilderDataColumnDef[] fixedColumnsUI = new IOlapBuilderDataColumnDef[sortedColumnsUI.size()];
			for (IOlapBuilderDataColumnDef sortedColumnUI : sortedColumnsUI)
			{
				Integer pos = columnPositions.get(sortedColumnUI.getName());
				if (pos == null)
					throw new UxBuilderSchemaServiceException(CdError.create(UxErrorCode.BUILDER_DT_COLUMNS_MISMATCH));
				fixedColumnsUI[pos] = sortedColumnUI;
			}
			// Returned as a new mutable list in server position order.
			return new ArrayList<>(Arrays.asList(fixedColumnsUI /* this also sorts */));
		}

		return value;
	}
}
