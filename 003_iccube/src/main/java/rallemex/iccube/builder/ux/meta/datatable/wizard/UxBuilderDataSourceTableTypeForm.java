package rallemex.iccube.builder.ux.meta.datatable.wizard;

import rallemex.common.property.CdProperty;
import rallemex.common.property.CdReadWriteProperty;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * How the tables are created: discovered from the data source (discover type) or created with one
 * of the table types of the data source.
 */
public class UxBuilderDataSourceTableTypeForm {

    public static final CdProperty TABLE_TYPE = new CdReadWriteProperty(UxBuilderDataSourceTableTypeForm.class, "tableType", CdProperty.Access.FIELD);

    private String tableType;

    @Nullable
    private transient String discoverType;

    private transient List<String> createTypes = new ArrayList<>();

    public UxBuilderDataSourceTableTypeForm() {
    }

    public UxBuilderDataSourceTableTypeForm(@Nullable String discoverType, List<String> createTypes) {
        this.discoverType = discoverType;
        this.createTypes = new ArrayList<>(createTypes);
        this.tableType = discoverType != null ? discoverType : createTypes.isEmpty() ? null : createTypes.get(0);
    }

    public String getTableType() {
        return tableType;
    }

    @Nullable
    public String getDiscoverType() {
        return discoverType;
    }

    public List<String> getCreateTypes() {
        return createTypes != null ? createTypes : new ArrayList<>();
    }
}
