package rallemex.iccube.builder.model.impl.hierarchy;

/**
 * How the date formats of the data sources are written.
 */
public enum OlapBuilderDataSourceDateTimeFormatKind {
    SimpleDateFormat,
    DateTimeFormatter,
}
