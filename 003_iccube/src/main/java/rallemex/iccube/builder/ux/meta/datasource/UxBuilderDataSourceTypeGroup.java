package rallemex.iccube.builder.ux.meta.datasource;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of data source types the create data source wizard proposes.
 */
public class UxBuilderDataSourceTypeGroup {

    private final UxBuilderDataSourceTypeGroupId id;

    private final List<UxBuilderDataSourceType> types = new ArrayList<>();

    public UxBuilderDataSourceTypeGroup(UxBuilderDataSourceTypeGroupId id) {
        this.id = id;
    }

    public UxBuilderDataSourceTypeGroupId getId() {
        return id;
    }

    public List<UxBuilderDataSourceType> getTypes() {
        return types;
    }

    public UxBuilderDataSourceTypeGroup add(UxBuilderDataSourceType type) {
        types.add(type);
        return this;
    }
}
