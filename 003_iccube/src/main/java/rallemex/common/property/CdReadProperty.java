package rallemex.common.property;

public class CdReadProperty<T> extends CdProperty<T> {
    private static final long serialVersionUID = -2420409787651834424L;

    public CdReadProperty(Class<T> beanClass, String name) {
        this(beanClass, name, Access.FIELD);
    }

    public CdReadProperty(Class<T> beanClass, String name, Access access) {
        super(beanClass, name, access);
    }

    @Override
    public boolean isReadOnly() {
        return true;
    }
}
