package rallemex.iccube.builder.ux.meta.facts.wizard;

public class UxBuilderCreateMeasureGroupWizard {
}
