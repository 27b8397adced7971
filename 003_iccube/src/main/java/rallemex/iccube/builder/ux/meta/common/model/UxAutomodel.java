package rallemex.iccube.builder.ux.meta.common.model;

/**
 * A bean the UI edits without a registered model type: its model type is built from its
 * properties on first use.
 */
public interface UxAutomodel {
}
