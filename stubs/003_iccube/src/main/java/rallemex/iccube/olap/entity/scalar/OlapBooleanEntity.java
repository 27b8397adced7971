// Stand-in for the OLAP engine's OlapBooleanEntity: the engine is not part of this build.
package rallemex.iccube.olap.entity.scalar;

public final class OlapBooleanEntity extends OlapScalarEntity {

    private static final OlapBooleanEntity TRUE = new OlapBooleanEntity(true);
    private static final OlapBooleanEntity FALSE = new OlapBooleanEntity(false);

    private final boolean value;

    private OlapBooleanEntity(final boolean value) {
        this.value = value;
    }

    public static OlapBooleanEntity value(final boolean value) {
        return value ? TRUE : FALSE;
    }

    @Override
    public Boolean getValue() {
        return value;
    }
}
