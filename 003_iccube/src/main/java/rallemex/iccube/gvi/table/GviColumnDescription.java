package rallemex.iccube.gvi.table;

/**
 * Column of a GVI data table: its id, value type and label (JSON field names as read by the client).
 */
public class GviColumnDescription {

    private final String id;
    private final String type;
    private final String label;

    /**
     * A text column.
     */
    public GviColumnDescription(String id, String label) {
        this(id, "TEXT", label);
    }

    public GviColumnDescription(String id, String type, String label) {
        this.id = id;
        this.type = type;
        this.label = label;
    }
}
