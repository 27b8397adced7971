package rallemex.iccube.builder.model.impl.view.javascript;

/**
 * How the columns of the underlying tables are forwarded by a language view.
 */
public enum OlapBuilderViewForwardedColumnType {
    NONE,
    ALL,
}
