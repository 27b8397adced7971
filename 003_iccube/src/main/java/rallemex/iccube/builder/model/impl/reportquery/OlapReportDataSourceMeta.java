package rallemex.iccube.builder.model.impl.reportquery;

/**
 * What the reporting knows of a data source: its type ("jdbc" for the JDBC ones).
 */
public class OlapReportDataSourceMeta {

    private final String type;

    public OlapReportDataSourceMeta(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
