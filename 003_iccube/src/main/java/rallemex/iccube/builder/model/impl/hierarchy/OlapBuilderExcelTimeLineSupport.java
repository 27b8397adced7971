package rallemex.iccube.builder.model.impl.hierarchy;

/**
 * Whether a date hierarchy is exposed as an Excel time line.
 */
public enum OlapBuilderExcelTimeLineSupport {
    NONE,
    TIMELINE,
}
