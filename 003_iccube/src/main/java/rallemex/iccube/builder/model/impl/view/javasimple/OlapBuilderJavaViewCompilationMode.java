package rallemex.iccube.builder.model.impl.view.javasimple;

/**
 * How the Java code of the views is compiled.
 */
public enum OlapBuilderJavaViewCompilationMode {
    DISABLED,
    ENABLED,
}
