package rallemex.iccube.builder.datasource.spss;

/**
 * How a schema is created from an SPSS file (see OlapBuilderSpssDataSource).
 */
public class OlapBuilderSpssMappersOptions {

    public final boolean clearSchemaOnNew;

    public final boolean createStats;

    public final boolean useVariableAsDimensionName;

    public final String questionGroupVariableSeparator;

    public final String questionGroupLabelSeparator;

    public OlapBuilderSpssMappersOptions(boolean clearSchemaOnNew, boolean createStats, boolean useVariableAsDimensionName,
                                         String questionGroupVariableSeparator, String questionGroupLabelSeparator) {
        this.clearSchemaOnNew = clearSchemaOnNew;
        this.createStats = createStats;
        this.useVariableAsDimensionName = useVariableAsDimensionName;
        this.questionGroupVariableSeparator = questionGroupVariableSeparator;
        this.questionGroupLabelSeparator = questionGroupLabelSeparator;
    }
}
