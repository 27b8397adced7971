package rallemex.iccube.builder.ux.meta.dataview;

import rallemex.iccube.builder.model.def.IOlapBuilderDataViewDef;

import java.lang.reflect.InvocationTargetException;

/**
 * A data view type the create data view wizard proposes (its class).
 */
public class UxBuilderDataViewType {

    private final Class<?> viewClass;

    public UxBuilderDataViewType(Class<?> viewClass) {
        this.viewClass = viewClass;
    }

    public String getSimpleClassName() {
        return viewClass.getSimpleName();
    }

    public Class<?> getViewClass() {
        return viewClass;
    }

    public IOlapBuilderDataViewDef newInstance() throws InstantiationException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        return (IOlapBuilderDataViewDef) viewClass.getDeclaredConstructor().newInstance();
    }
}
