/*
 * Holds one table's refresh report: a translated caption, the table name and either a list of
 * column changes or a validation error. The first two create overloads build the column form and
 * the error form, while the status-based one keeps only changed columns and returns null when none
 * remain, which lets callers drop untouched tables.
 */
package rallemex.iccube.ux.builder.queries.datatable.refresh;

import rallemex.iccube.builder.model.status.OlapBuilderDataColumnRefreshStatus;
import rallemex.iccube.builder.model.status.OlapBuilderDataTableRefreshStatus;
import rallemex.iccube.builder.model.status.OlapBuilderRefreshStatusKind;
import rallemex.iccube.ux.UxSerializable;
import rallemex.iccube.ux.builder.queries.datatable.UxTableColumnRefresh;
import rallemex.iccube.ux.common.validation.UxValidationMessage;
import rallemex.iccube.ux.processor.UxBabylonService;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxTableRefresh implements UxSerializable {
    private final String statusCaption;  //  static text
    private final String tableName;
    @Nullable
    private final List<UxTableColumnRefresh> columns;
    @Nullable
    private final UxValidationMessage error;

    private UxTableRefresh(String statusCaption,
                           String tableName,
                           @Nullable List<UxTableColumnRefresh> columns,
                           @Nullable UxValidationMessage error) {
        this.statusCaption = statusCaption;
        this.tableName = tableName;
        this.columns = columns;
        this.error = error;
    }

    public static UxTableRefresh create(UxBabylonService babylon, String tableName, List<UxTableColumnRefresh> columns)  {
        return new UxTableRefresh( babylon.translate("refresh_StatusCaption"), tableName, columns, null);
    }

    public static UxTableRefresh create(UxBabylonService babylon, String tableName, UxValidationMessage error)  {
        return new UxTableRefresh( babylon.translate("refresh_StatusCaption"), tableName, null, error);
    }

    @Nullable
    public static UxTableRefresh create(UxBabylonService babylon, OlapBuilderDataTableRefreshStatus status) {
        // A table status of UNCHANGED short-circuits to null without looking at its columns.
        OlapBuilderRefreshStatusKind kind = status.getStatus();
        if (kind == OlapBuilderRefreshStatusKind.UNCHANGED) {
            return null;
        }

        List<UxTableColumnRefresh> columns = new ArrayList<>();
        for (OlapBuilderDataColumnRefreshStatus column : status.getColumns()) {
            if (column.getStatus() != OlapBuilderRefreshStatusKind.UNCHANGED) {
                // Each remaining column status is mapped through UxTableRefreshKind.valueOf, which
                // throws on a value outside its four cases.
                columns.add(UxTableColumnRefresh.create(babylon, column.getName(), UxTableRefreshKind.valueOf(column.getStatus()), column.getTypeFrom(), column.getTypeTo()));
            }
        }

        if (!columns.isEmpty()) {
            return create(babylon, status.getName(), columns);
        }

        return null;
    }

    /**
     * An error counts as an update; otherwise at least one column must report itself updated, so
     * an empty or null column list gives false.
     */
    public boolean isUpdated() {
        if( error != null ) {
            return true;
        }

        if( columns != null ) {
            for (UxTableColumnRefresh column : columns) {
                if (column.isUpdated()) {
                    return true;
                }
            }
        }

        return false;
    }

    public boolean hasError() {
        return error != null;
    }

}
