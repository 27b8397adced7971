package rallemex.iccube.builder.ux.meta.facts.wizard;

/**
 * How a new measure group is set up by its wizard.
 */
public enum UxBuilderMeasureGroupSetupType {
    MANUAL,
    AUTO,
}
