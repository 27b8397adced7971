package rallemex.iccube.builder.model.def;

import rallemex.iccube.builder.datasource.facts.OlapBuilderFacts;

import java.util.List;

/**
 * A cube: its measure groups (facts).
 */
public interface IOlapBuilderCubeDef extends IOlapBuilderNamedDef {

    String getId();

    String getUUID();

    void setName(String name);

    String getDescription();

    List<IOlapBuilderBaseFactsDef> getFacts();

    IOlapBuilderBaseFactsDef getFacts(String measureGroupName);

    void addFact(OlapBuilderFacts<?> facts);

    List<IOlapBuilderCalcMemberDef> getCalcMeasures();
}
