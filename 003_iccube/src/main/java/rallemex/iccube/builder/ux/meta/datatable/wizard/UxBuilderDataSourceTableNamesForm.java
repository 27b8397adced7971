package rallemex.iccube.builder.ux.meta.datatable.wizard;

import rallemex.common.property.CdProperty;
import rallemex.common.property.CdReadWriteProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * The tables discovered in the data source that are added to the schema (by name).
 */
public class UxBuilderDataSourceTableNamesForm {

    public static final CdProperty TABLE_NAMES = new CdReadWriteProperty(UxBuilderDataSourceTableNamesForm.class, "tableNames", CdProperty.Access.FIELD);

    private List<String> tableNames = new ArrayList<>();

    private transient String dataSourceName;

    public UxBuilderDataSourceTableNamesForm() {
    }

    public UxBuilderDataSourceTableNamesForm(String dataSourceName, List<String> tableNames) {
        this.dataSourceName = dataSourceName;
        this.tableNames = new ArrayList<>(tableNames);
    }

    public String getDataSourceName() {
        return dataSourceName;
    }

    public void setDataSourceName(String dataSourceName) {
        this.dataSourceName = dataSourceName;
    }

    public List<String> getTableNames() {
        return tableNames != null ? new ArrayList<>(tableNames) : new ArrayList<>();
    }
}
