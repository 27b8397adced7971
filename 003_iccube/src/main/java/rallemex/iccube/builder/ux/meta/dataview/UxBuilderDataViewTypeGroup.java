package rallemex.iccube.builder.ux.meta.dataview;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of data view types the create data view wizard proposes.
 */
public class UxBuilderDataViewTypeGroup {

    private final UxBuilderDataViewTypeGroupId id;

    private final List<UxBuilderDataViewType> types = new ArrayList<>();

    public UxBuilderDataViewTypeGroup(UxBuilderDataViewTypeGroupId id) {
        this.id = id;
    }

    public UxBuilderDataViewTypeGroupId getId() {
        return id;
    }

    public List<UxBuilderDataViewType> getTypes() {
        return types;
    }

    public UxBuilderDataViewTypeGroup add(Class<?> viewClass) {
        types.add(new UxBuilderDataViewType(viewClass));
        return this;
    }
}
