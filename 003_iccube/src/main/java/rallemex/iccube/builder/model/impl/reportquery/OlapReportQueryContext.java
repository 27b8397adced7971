package rallemex.iccube.builder.model.impl.reportquery;

public class OlapReportQueryContext {
}
