package rallemex.iccube.builder.model.def;

/**
 * The kind of entity using a table (the names are translated by the UI).
 */
public enum IOlapBuilderUsedByKind {
    dimension,
    facts,
    view,
    bridge,
    colors,
    localization,
}
