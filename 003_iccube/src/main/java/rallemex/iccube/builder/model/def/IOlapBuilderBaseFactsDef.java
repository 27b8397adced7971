package rallemex.iccube.builder.model.def;

import java.util.List;

/**
 * A measure group: the facts table, its measures and its links to the dimensions.
 */
public interface IOlapBuilderBaseFactsDef<M extends IOlapBuilderMeasureDef, L extends IOlapBuilderDataViewLinksDef> extends IOlapBuilderNamedDef, IOlapBuilderUsedByDef {

    String getUUID();

    String getDescription();

    String getCubeName();

    String getMeasureGroupName();

    void setMeasureGroupName(String name);

    String getDataTableId();

    IOlapBuilderTabularDataDef getDataView();

    boolean isNewGeneration();

    List<IOlapBuilderMeasureDef> getMeasures();

    List<IOlapBuilderMeasureDef> getDefinedMeasures();

    IOlapBuilderMeasureDef getDefinedMeasure(String name);

    IOlapBuilderMeasureDef getDefinedMeasureByUUID(String uuid);

    IOlapBuilderMeasureDef createEmptyMeasure();

    void addOrUpdateMeasureForUx(IOlapBuilderMeasureDef measure);

    void removeMeasureForUX(IOlapBuilderMeasureDef measure);
}
