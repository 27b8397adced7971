package rallemex.iccube.builder.common;

import rallemex.common.property.CdReadProperty;

/**
 * A read-only property whose type (as seen by the UI) is a type marker (e.g.
 * OlapBuilderTypeUIXmlIdentifier) rather than the type of its getter.
 */
public class OlapBuilderMarkedProperty<T> extends CdReadProperty<T> {

    private final Class<?> markerType;

    public OlapBuilderMarkedProperty(Class<T> beanClass, String name, Class<?> markerType) {
        super(beanClass, name, Access.PROPERTY);
        this.markerType = markerType;
    }

    @Override
    public Class<?> getType() {
        return markerType;
    }
}
