package rallemex.iccube.builder.ux.meta;

import rallemex.iccube.builder.ux.meta.datasource.UxBuilderDataSourceType;
import rallemex.iccube.builder.ux.meta.datasource.UxBuilderDataSourceTypeGroup;
import rallemex.iccube.builder.ux.meta.dataview.UxBuilderDataViewType;
import rallemex.iccube.builder.ux.meta.dataview.UxBuilderDataViewTypeGroup;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * What the builder screens propose: the data source types and the data view types (by group).
 */
public class UxBuilderMetaInfo {

    private final List<UxBuilderDataSourceTypeGroup> dataSourceTypeGroups;

    private final List<UxBuilderDataViewTypeGroup> dataViewTypeGroups;

    public UxBuilderMetaInfo(List<UxBuilderDataSourceTypeGroup> dataSourceTypeGroups, List<UxBuilderDataViewTypeGroup> dataViewTypeGroups) {
        this.dataSourceTypeGroups = new ArrayList<>(dataSourceTypeGroups);
        this.dataViewTypeGroups = new ArrayList<>(dataViewTypeGroups);
    }

    public List<UxBuilderDataSourceTypeGroup> getDataSourceTypeGroups() {
        return dataSourceTypeGroups;
    }

    public List<UxBuilderDataViewTypeGroup> getDataViewTypeGroups() {
        return dataViewTypeGroups;
    }

    /**
     * The data source type of that id, null when none.
     */
    @Nullable
    public UxBuilderDataSourceType getDataSourceType(String id) {
        for (UxBuilderDataSourceTypeGroup group : dataSourceTypeGroups) {
            for (UxBuilderDataSourceType type : group.getTypes()) {
                if (type.getId().equals(id)) {
                    return type;
                }
            }
        }
        return null;
    }

    /**
     * The data view type of that simple class name, null when none.
     */
    @Nullable
    public UxBuilderDataViewType getDataViewType(String simpleClassName) {
        for (UxBuilderDataViewTypeGroup group : dataViewTypeGroups) {
            for (UxBuilderDataViewType type : group.getTypes()) {
                if (type.getSimpleClassName().equals(simpleClassName)) {
                    return type;
                }
            }
        }
        return null;
    }
}
