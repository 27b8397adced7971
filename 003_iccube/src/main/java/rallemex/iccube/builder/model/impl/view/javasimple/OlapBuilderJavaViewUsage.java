package rallemex.iccube.builder.model.impl.view.javasimple;

/**
 * Why the Java code of a view is compiled.
 */
public enum OlapBuilderJavaViewUsage {
    SCHEMA_LOAD,
    SCHEMA_BUILDER_VALIDATE,
    SCHEMA_BUILDER_SAVE,
}
