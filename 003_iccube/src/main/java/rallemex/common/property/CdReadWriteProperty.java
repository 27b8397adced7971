package rallemex.common.property;

import java.util.List;

public class CdReadWriteProperty<T> extends CdProperty<T> {
    private static final long serialVersionUID = 3393604813386930713L;

    public CdReadWriteProperty(Class<T> beanClass, String name) {
        this(beanClass, name, Access.FIELD);
    }

    public CdReadWriteProperty(Class<T> beanClass, String name, Access access) {
        super(beanClass, name, access);
    }

    public CdReadWriteProperty(Class<T> beanClass, String name, Access access, List<?> prototypes) {
        super(beanClass, name, access, prototypes);
    }

    @Override
    public boolean isReadOnly() {
        return false;
    }
}
