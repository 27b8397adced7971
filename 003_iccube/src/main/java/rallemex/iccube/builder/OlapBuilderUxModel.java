package rallemex.iccube.builder;

/**
 * A bean of a plugin edited by the builder screens like the schema definitions (its model type
 * is built from its properties).
 */
public interface OlapBuilderUxModel {
}
