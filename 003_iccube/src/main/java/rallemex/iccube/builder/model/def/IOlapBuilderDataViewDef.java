package rallemex.iccube.builder.model.def;

import java.util.List;

/**
 * A data view: tabular data computed from other tables and views.
 */
public interface IOlapBuilderDataViewDef<DV extends IOlapBuilderDataViewDef> extends IOlapBuilderTabularDataDef, IOlapBuilderUsedByDef {

    /**
     * Ids of the tables and views this view reads.
     */
    List<String> getInternalTabularDataIds();

    String getHelpUrl();

    /**
     * A new id (e.g. for a copy).
     */
    void resetId();
}
