package rallemex.iccube.builder.model.def;

/**
 * An entity that uses a data table or a data view (dimension, measure group, view, bridge...).
 */
public interface IOlapBuilderUsedByDef {

    IOlapBuilderUsedByKind getUsedByTag();

    String getName();
}
