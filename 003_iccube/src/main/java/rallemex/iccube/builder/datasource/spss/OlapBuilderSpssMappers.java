package rallemex.iccube.builder.datasource.spss;

import org.jetbrains.annotations.Nullable;

/**
 * A variable of an SPSS file as mapped to the schema: its table (answers), its dimension and its
 * columns, or a measure.
 */
public class OlapBuilderSpssMappers {

    private final String variableName;

    private final String dimensionName;

    private final String tableName;

    @Nullable
    private final String description;

    private final String keyColumnName;

    private final String nameColumnName;

    @Nullable
    private final String intermediateLevelColumnName;

    @Nullable
    private final String measureName;

    private final boolean associatedStats;

    public OlapBuilderSpssMappers(String variableName, String dimensionName, String tableName, @Nullable String description, String keyColumnName,
                                  String nameColumnName, @Nullable String intermediateLevelColumnName, @Nullable String measureName, boolean associatedStats) {
        this.variableName = variableName;
        this.dimensionName = dimensionName;
        this.tableName = tableName;
        this.description = description;
        this.keyColumnName = keyColumnName;
        this.nameColumnName = nameColumnName;
        this.intermediateLevelColumnName = intermediateLevelColumnName;
        this.measureName = measureName;
        this.associatedStats = associatedStats;
    }

    public String getVariableName() {
        return variableName;
    }

    public String getDimensionName() {
        return dimensionName;
    }

    public String getTableName() {
        return tableName;
    }

    @Nullable
    public String getDescription() {
        return description;
    }

    public String getKeyColumnName() {
        return keyColumnName;
    }

    public String getNameColumnName() {
        return nameColumnName;
    }

    @Nullable
    public String getIntermediateLevelColumnName() {
        return intermediateLevelColumnName;
    }

    @Nullable
    public String getMeasureName() {
        return measureName;
    }

    public boolean hasAssociatedStats() {
        return associatedStats;
    }

    /**
     * Adds to the script the statistics member of the variable (on the Stats dimension).
     */
    public void addToMdxScript(StringBuilder script, String hierarchyName, String dimensionName) {
        script.append("CREATE MEMBER [Stats].[Stats].[").append(hierarchyName).append("] AS ")
            .append("Count(NonEmpty([").append(dimensionName).append("].[").append(hierarchyName).append("].members))\n");
    }
}
