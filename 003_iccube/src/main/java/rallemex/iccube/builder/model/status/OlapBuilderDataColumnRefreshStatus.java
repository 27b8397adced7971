package rallemex.iccube.builder.model.status;

/**
 * What a refresh found for one column (its type or position before and after).
 */
public class OlapBuilderDataColumnRefreshStatus {

    private final String name;

    private OlapBuilderRefreshStatusKind status = OlapBuilderRefreshStatusKind.UNCHANGED;

    private String typeFrom;

    private String typeTo;

    public OlapBuilderDataColumnRefreshStatus(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public OlapBuilderRefreshStatusKind getStatus() {
        return status;
    }

    public void setStatus(OlapBuilderRefreshStatusKind status) {
        this.status = status;
    }

    public String getTypeFrom() {
        return typeFrom;
    }

    public void setTypeFrom(String typeFrom) {
        this.typeFrom = typeFrom;
    }

    public String getTypeTo() {
        return typeTo;
    }

    public void setTypeTo(String typeTo) {
        this.typeTo = typeTo;
    }
}
