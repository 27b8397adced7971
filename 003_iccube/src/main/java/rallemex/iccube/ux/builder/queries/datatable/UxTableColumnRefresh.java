/*
 * Records one column's outcome after a table refresh: its name, the kind of change, the optional
 * source and target types, and a message translated when the record is created.
 */
package rallemex.iccube.ux.builder.queries.datatable;

import rallemex.iccube.ux.builder.queries.datatable.refresh.UxTableRefreshKind;
import rallemex.iccube.ux.processor.UxBabylonService;

import org.jetbrains.annotations.Nullable;

public class UxTableColumnRefresh
{
	private final String               columnName;
	private final String               message;
	private final UxTableRefreshKind   kind;
	@Nullable
	private final String               typeFrom;
	@Nullable
	private final String               typeTo;

	private UxTableColumnRefresh(String columnName, String message, UxTableRefreshKind kind, @Nullable String typeFrom, @Nullable String typeTo)
	{
		this.columnName = columnName;
		this.message = message;
		this.kind = kind;
		this.typeFrom = typeFrom;
		this.typeTo = typeTo;
	}

	/**
	 * The translation key is "refresh_" plus the kind name, e.g. "refresh_COLUMN_UPDATED". Only
	 * COLUMN_UPDATED passes typeFrom and typeTo as arguments to the message.
	 */
	public static UxTableColumnRefresh create(UxBabylonService babylon, String columnName, UxTableRefreshKind kind, @Nullable String typeFrom, @Nullable String typeTo)
	{
		String message = "";
		if (kind == UxTableRefreshKind.COLUMN_UPDATED)
		{
			message = babylon.translate("refresh_" + kind.name(), typeFrom, typeTo);
		}
		else
		{
			message = babylon.translate("refresh_" + kind.name());
		}

		return new UxTableColumnRefresh(columnName, message, kind, typeFrom, typeTo);
	}

	/**
	 * Every kind except COLUMN_UNCHANGED counts as updated.
	 */
	public boolean isUpdated()
	{
		return kind != UxTableRefreshKind.COLUMN_UNCHANGED;
	}
}
